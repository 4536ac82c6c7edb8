/*
 * Full-width selection dialog anchored to the bottom of the screen, built on dialog_select_layout
 * with one or two buttons plus a cancel button. Constructors or setButtonText() pick the
 * two-button setup (init) or the one-button setup (initOneButton, which hides btn_two). Both route
 * clicks to onClick, which forwards them to the OnButtonClickListener and then dismisses the
 * dialog.
 */
package com.galtarel.jssq.utils.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.galtarel.jssq.R;

public class DialogChoose extends Dialog implements View.OnClickListener{

	public static final int WHITE_STYLE = R.style.DialogWhiteStyle;
	private TextView one,two;
	private OnButtonClickListener onButtonClickListener;
	private String buttonOneText, buttonTwoText;
	@Deprecated
	public DialogChoose(Context context) {
		super(context,WHITE_STYLE);
		init();
		one.setText(buttonOneText);
		two.setText(buttonTwoText);
	}
	public DialogChoose(Context context,String buttonOne,String buttonTwo) {
		super(context,WHITE_STYLE);
		init();
		one.setText(buttonOne);
		two.setText(buttonTwo);
	}
	public DialogChoose(Context context,String buttonName) {
		super(context,WHITE_STYLE);
		initOneButton();
		one.setText(buttonName);
	}
	/**
	 * Inflates no layout, so the button fields stay null until setButtonText() is called.
	 */
	public DialogChoose(Context context, int theme) {
		super(context, theme);
	}
	
	/**
	 * One string selects the one-button layout; two or more select the two-button layout and any
	 * extra strings are ignored. At least one string is needed because s[0] is read.
	 */
	public void setButtonText(String... s){
		if(s.length<=1){
			initOneButton();
			one.setText(s[0]);
		}else{
			init();
			one.setText(s[0]);
			two.setText(s[1]);
		}
	}
	
	/**设置text字体颜色*/
	public void setButtonTextColorResource(int color){
		if(one!=null)
			one.setTextColor(color);
		if(two!=null)
			two.setTextColor(color);
	}
	
	/**设置button背景*/
	public void setButtonBackgroundResource(int buttonId, int resource){
		// Only ids 1 and 2 are handled; any other value does nothing.
		switch(buttonId){
		case 1:
			one.setBackgroundResource(resource);
			break;
		case 2:
			two.setBackgroundResource(resource);
			break;
		}
	}
	
	/**
	 * Only stores the text in fields; no view is updated by this call.
	 */
	public void setText(int buttonID, String text){
		if(buttonID == 1){
			buttonOneText = text;
		}else if(buttonID == 2){
			buttonTwoText = text;
		}
	}

	public void setOnButtonClickListener(OnButtonClickListener listener){
		this.onButtonClickListener = listener;
	}
	
	public interface OnButtonClickListener{
		void onButtonOneClick();
		void onButtonTwoClick();
		void cancel();
	}
	
	/**
	 * A listener must be set before any tap, because it is called without a null check. Every
	 * click, including cancel, ends with dismiss().
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_one:
			onButtonClickListener.onButtonOneClick();
			break;
		case R.id.btn_two:
			onButtonClickListener.onButtonTwoClick();
			break;
		case R.id.btn_cancel:
			onButtonClickListener.cancel();
			break;
		}
		dismiss();
	}

	public OnButtonClickListener getOnButtonClickListener() {
		return onButtonClickListener;
	}
	
	
	
	private void init(){
		setContentView(R.layout.dialog_select_layout);
		Window dialogWindow = getWindow();
        dialogWindow.setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		dialogWindow.setGravity(Gravity.BOTTOM);
		setCanceledOnTouchOutside(true);
		one = (TextView) findViewById(R.id.btn_one);
		two = (TextView) findViewById(R.id.btn_two);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		one.setOnClickListener(this);
		two.setOnClickListener(this);
		
	}
	
	/**
	 * Hides btn_two and assigns neither the two field nor a click listener for it.
	 */
	private void initOneButton(){
		setContentView(R.layout.dialog_select_layout);
		Window dialogWindow = getWindow();
        dialogWindow.setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		dialogWindow.setGravity(Gravity.BOTTOM);
		setCanceledOnTouchOutside(true);
		one = (TextView) findViewById(R.id.btn_one);
		findViewById(R.id.btn_two).setVisibility(View.GONE);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		one.setOnClickListener(this);
	}

}
