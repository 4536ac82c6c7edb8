/*
 * Base for centered, frameless dialog fragments: subclasses supply the content view, its layout
 * parameters and whether the root fills the screen. onCreateView inflates the dialog_center root,
 * asks the subclass for the child and adds it. onStart centers the dialog window. onStop drops the
 * child reference, so getChildView() returns null once the fragment has stopped.
 */
package com.galtarel.jssq.utils.view;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.galtarel.jssq.R;

public abstract class DialogCenter extends DialogFragment{
      
	  private ViewGroup view;
	  protected abstract boolean fullscreen();
	  protected abstract View createChildView();
	  protected abstract ViewGroup.LayoutParams getChildLayoutParams();
	  private View childView;
	  public DialogCenter(){
	          setStyle(DialogFragment.STYLE_NO_FRAME, R.style.fragment_dialog);
	  }
	  @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	          view = (ViewGroup)inflater.inflate(R.layout.dialog_center, container, false);
	          if (fullscreen()) {
	                  setFullscreen(view);
	          }
	          childView = createChildView();
	          // Parameters come from the subclass first, then from the child's own, and finally
	          // wrap_content on both axes.
	          ViewGroup.LayoutParams layoutParams= getChildLayoutParams();
	          if(layoutParams == null){
	        	  layoutParams = childView.getLayoutParams();
	        	  if(layoutParams==null){
	        		  layoutParams = generateDefaultLayoutParams();
	        	  }
	          }
	          view.addView(childView, layoutParams);
	          setCancelable(true);
	          
	          return view;
	  }
	  protected ViewGroup.LayoutParams generateDefaultLayoutParams(){
		  return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	  }
	  protected View getChildView(){
		  return childView;
	  }
	  @Override
	  public void onStart() {
	          super.onStart();
	          if (getDialog() != null) {
	                  WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
	                  params.gravity = Gravity.CENTER;
	                  getDialog().getWindow().setAttributes(params);
	          }
	  }
	  
	  @Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onStop() {
		super.onStop();
		childView =null;
	}
	@Override
	 public void onActivityCreated(Bundle arg0) {
	             // With no dialog, as when the fragment is embedded in a layout, showsDialog is
	             // turned off before the base call so the base class does not try to attach the
	             // view to a dialog.
	             if (getDialog() == null) {
	                     setShowsDialog(false);
	             }
	             super.onActivityCreated(arg0);
	 }
	  private void setFullscreen(ViewGroup view){
	          // Gives fullscreen subclasses a root that matches its parent on both axes, with no
	          // padding or margin around the child.
	          ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	          view.setPadding(0, 0, 0, 0);
	          params.setMargins(0, 0, 0, 0);
	          view.setLayoutParams(params);
	  }
}
