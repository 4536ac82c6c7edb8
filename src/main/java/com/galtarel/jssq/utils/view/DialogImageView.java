/*
 * Fragment dialog that shows one image, given as a drawable, a bitmap or a url-backed loading
 * layout, optionally with a caption and tap and long-press handlers. Callers set content through
 * the chained with* methods before showing. createChildView then builds the child,
 * getChildLayoutParams sizes it, and DialogCenter places it. A long press can offer to save a
 * snapshot of the shown layout to a file and register it with the media store. When the view is
 * destroyed, bitmaps are recycled by default and the held views and inputs are cleared.
 */
package com.galtarel.jssq.utils.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtarel.jssq.App;
import com.galtarel.jssq.R;
import com.galtarel.jssq.utils.CommonString;
import com.galtarel.jssq.utils.PackageInfoTool;
import com.galtarel.jssq.utils.UiUtils;
import com.galtarel.jssq.utils.file.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;

public class DialogImageView extends DialogCenter implements CommonString{
	/**
	 * MaxSize and MinSize are these fractions of the screen size; MaxDrawableSize is the full
	 * screen.
	 */
	private static final float MaxScale = 0.8f;
	private static final float MinScale = 0.4f;
	private static int[] MaxDrawableSize;
	private static int[] MaxSize;
	private static int[] MinSize;
	/**
	 * The static size arrays are recomputed on each construction, so all instances share the
	 * latest screen size. For example, a 1080x1920 screen gives MaxSize 864x1536 and MinSize
	 * 432x768.
	 */
	public DialogImageView() {
		Point p = PackageInfoTool.getScreenSize();
		MaxSize = new int[]{(int)(p.x * MaxScale), (int)(p.y * MaxScale)};
		MinSize = new int[]{(int)(p.x * MinScale), (int)(p.y * MinScale)};
		MaxDrawableSize = new int[]{p.x, p.y};
	}
	private RelativeLayout container;
	private Drawable mDrawable;
	private Bitmap mBitmap;
	private String mUrl;
	private int[] mSize;
	private View.OnLongClickListener onLongClickListener;
	private View.OnClickListener onClickListener;
	private ImageView mImageView;
	private Runnable runnable;
	private String mText;
	private boolean recycle = true;
	private boolean scaleable = false;
	private boolean mFullsreen = false;
	public DialogImageView withDrawable(Drawable d){
		mDrawable = d;
		return this;
	}
	/**
	 * Clamps each axis to MaxSize by writing into the caller's array. For example, {1000, 500} on
	 * a 1080x1920 screen becomes {864, 500}.
	 */
	public DialogImageView withSize(int[] size){
		mSize = size;
		if(mSize[0]>MaxSize[0]){
			mSize[0] = MaxSize[0];
		}
		if(mSize[1]>MaxSize[1]){
			mSize[1] = MaxSize[1];
		}
	
		return this;
	}
	
	public DialogImageView withScaleable(boolean b){
		scaleable = b;
		return this;
	}
	public DialogImageView withFullScreen(boolean fullScreen){
		mFullsreen = fullScreen;
		return this;
	}
	public DialogImageView withText(String text){
		mText = text;
		return this;
	}
	/**
	 * Scales the bitmap to fit MaxSize while keeping its aspect ratio. For example, take a
	 * 1000x2000 bitmap with MaxSize 864x1536: width clamps to 864, giving height 1728, which still
	 * exceeds 1536. Height then becomes 1536 and width 1536*0.5 = 768, for a result of 768x1536. A
	 * bitmap already inside MaxSize keeps its size.
	 */
	public DialogImageView withBitmap(Bitmap b){
		int width = b.getWidth();
		int height = b.getHeight();
		float ratio = (float)width/height;
		int tw = width,th = height;
		if(width > MaxSize[0]){
			width = MaxSize[0];
			tw =	width;
			th = (int)(width/ratio);
		}
		if(th > MaxSize[1]){
			if(height > MaxSize[1]){
				height = MaxSize[1];
				th = height;
				tw = (int)(height*ratio);
			}
		}
		mBitmap = Bitmap.createScaledBitmap(b, tw, th, false);
		return this;
	}
	public DialogImageView withUrl(String url){
		mUrl = url;
		return this;
	}
	public void setRecycleImageWhenStop(boolean recycle){
		this.recycle = recycle;
	}
	
	public void setImageLongClickListener(View.OnLongClickListener listener){
		onLongClickListener = listener;
	}
	
	public void setImageClickListener(ClickLitener clickLitener){
		onClickListener = clickLitener;
	}
	public void setImageLongClickSave(String filename){
		setImageLongClickListener(new LongClickListener(filename));
	}
	
	public void setImageClickListener(){
		setImageClickListener(new ClickLitener());
	}
	/**
	 * Chooses the source in the order drawable, bitmap, url; one of them must be set, or
	 * mImageView stays null before it is used. A drawable always gets a MatrixImageView; a bitmap
	 * gets one only when scaleable is set.
	 */
	@Override
	protected View createChildView() {
		ViewGroup view;
		if(mDrawable!=null){
			mImageView = new MatrixImageView(getActivity(),null);
			mImageView.setImageDrawable(mDrawable);
		}else if(mBitmap!=null){
			if(scaleable){
				mImageView = new MatrixImageView(getActivity(),null);
			}else{
				mImageView = new ImageView(getActivity());
			}
			mImageView.setImageBitmap(mBitmap);
		}else{
			if(mUrl!=null){
				view = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_image, null);
				// The url layout is a square with MaxSize[0] on each side. It is returned without
				// the caption, the white background or the container-level click handlers.
				ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(MaxSize[0], MaxSize[0]);
				view.setLayoutParams(layoutParams);
				mImageView = (ImageView) view.findViewById(R.id.image);
				LoadingView loadingView =  (LoadingView) view.findViewById(R.id.loading);
				loadingView.setVisibility(View.VISIBLE);
				if(onLongClickListener!=null){
					mImageView.setOnLongClickListener(onLongClickListener);
				}
				if(onClickListener!=null){
					mImageView.setOnClickListener(onClickListener);
				}
				// Long-click save snapshots this layout.
				container = (RelativeLayout) view;
				return view;
			}
		}
		mImageView.setBackgroundColor(Color.WHITE);
		container = new RelativeLayout(getActivity());
		container.setBackgroundColor(getResources().getColor(R.color.white));
		// Without fullscreen or withSize the image wraps its content.
		ViewGroup.LayoutParams param = getChildLayoutParams();
		RelativeLayout.LayoutParams imageParam = new RelativeLayout.LayoutParams(param != null ? param : generateDefaultLayoutParams());
		imageParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		// These margins are raw pixel values, not density-scaled.
		imageParam.setMargins(0, 600, 0, 0);
		container.addView(mImageView, imageParam);
		if(mText!=null){
			TextView textView =  new TextView(getActivity());
			textView.setText(mText);
			textView.setTextColor(Color.BLACK);
			RelativeLayout.LayoutParams textParam =  new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			textParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
			textParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			textParam.setMargins(0, 0, 0, 250);
			container.addView(textView, textParam);
		}
		// Handlers go on both the image and the container, so taps inside the dialog but outside
		// the image also trigger them.
		if(onLongClickListener!=null){
			mImageView.setOnLongClickListener(onLongClickListener);
			container.setOnLongClickListener(onLongClickListener);
		}
		if(onClickListener!=null){
			mImageView.setOnClickListener(onClickListener);
			container.setOnClickListener(onClickListener);
		}
		return container;
	}

	@Override
	protected ViewGroup.LayoutParams getChildLayoutParams() {
		if(mFullsreen){
			return new ViewGroup.LayoutParams(MaxDrawableSize[0], MaxDrawableSize[1]);
		}else{
			if(mSize!=null)
				return new ViewGroup.LayoutParams(mSize[0], mSize[1]);
		}
		return null;
	}

	@Override
	protected boolean fullscreen() {
		return mFullsreen;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Recycling is on by default and also covers a passed-in BitmapDrawable, so that drawable
		// cannot be reused once the dialog closes unless setRecycleImageWhenStop(false) is called.
		if(recycle){
			if(mBitmap!=null){
				mBitmap.recycle();
				mBitmap = null;
			}
		}
		if(recycle){
			if(mDrawable!=null){
				if(mDrawable instanceof BitmapDrawable){
					Bitmap b = ((BitmapDrawable)mDrawable).getBitmap();
					if(b!=null){
						b.recycle();
					}
				}
			}
		}
		// mUrl and mSize are cleared here, so a url or size must be set again before this instance
		// is shown again.
		container = null;
		mUrl = null;
		mSize = null;
		mImageView = null;
		runnable =null;
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Makes the application's floating layout visible again if it exists and is hidden.
		if(App.getInstance().getFloatLayout()!=null&&(App.getInstance().getFloatLayout().getVisibility()!=View.VISIBLE)){
			App.getInstance().getFloatLayout().setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Hides the loading indicator and shows mBitmap. It relies on R.id.loading and R.id.image,
	 * which only the url layout inflated from dialog_image carries. It touches views, so it must
	 * run on the UI thread while getChildView() is still non-null.
	 */
	private final Runnable setBitmap = new Runnable() {
		public void run() {
			getChildView().findViewById(R.id.loading).setVisibility(View.GONE);
			ImageView iv = ((ImageView)getChildView().findViewById(R.id.image));
			iv.setImageBitmap(mBitmap);
		}
	};

	/**
	 * Closes the image dialog on any tap.
	 */
	private class ClickLitener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			DialogImageView.this.dismiss();
		}
	};
	
	private class LongClickListener implements View.OnLongClickListener{
		private String filePath;

		public LongClickListener(String path){
			this.filePath = path;
		}

		@Override
		public boolean onLongClick(View v) {
			// Offers a single save button; the snapshot is taken from container, the view that
			// createChildView returned.
			DialogChoose dialogChoose = new DialogChoose(getActivity(), getString(R.string.save_image_local));
			dialogChoose.setOnButtonClickListener(new DialogChoose.OnButtonClickListener() {
				@Override
				public void onButtonOneClick() {
					container.setDrawingCacheEnabled(true);//允许当前窗口保存缓存信息，这样getDrawingCache()方法才返回一个Bitmap
					FileUtils.getInstance(getActivity()).saveImage(container.getDrawingCache(), filePath, new FileUtils.FileSaveListener() {
						@Override
						public void saveProgress(int progress) {
							dismiss();
						}
						@Override
						public void saveSuccess(final String path) {
							// Toasts are posted through runOnUiThread so they run on the UI thread
							// whichever thread delivers this callback.
							getActivity().runOnUiThread(new Runnable(){
								public void run() {
									UiUtils.toast(getActivity(), getString(R.string.save_success) + " " + path);
								}});
							container.setDrawingCacheEnabled(false);
							// Inserts the saved file into the media store and broadcasts a scan
							// request for its uri so gallery apps list it. A missing file is only
							// logged.
							File file = new File(path);
							try {
								String fileName= file.getName();
								MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), file.getAbsolutePath(), fileName, null);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
							Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
							Uri uri = Uri.fromFile(file);
							intent.setData(uri);
							getActivity().sendBroadcast(intent);
							dismiss();
						}
						@Override
						public void saveFail(String errorInfo) {
							getActivity().runOnUiThread(new Runnable(){
								public void run() {
									UiUtils.toast(getActivity(), "保存失败");
								}});
							// container may already be null here if the view was destroyed while
							// saving.
							if(container!=null)container.setDrawingCacheEnabled(false);
						}
					});
				}
				@Override
				public void onButtonTwoClick() {
				}
				@Override
				public void cancel() {
				}
			});
			dialogChoose.show();
			return true;
		}
	}
}
