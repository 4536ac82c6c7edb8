/*
 * Shows an image in a centered dialog, taken from a Drawable, a Bitmap or a URL-style layout with
 * a loading indicator, optionally with text under it and listeners that close the dialog or save a
 * snapshot. Callers chain the with... setters before the dialog creates its view. createChildView
 * then picks the source in the order drawable, bitmap, URL, and wraps the image in a white
 * RelativeLayout sized by getChildLayoutParams. Size limits live in static arrays that every
 * constructor recomputes from the screen size, so all instances share the latest values.
 * onDestroyView recycles bitmaps when enabled and clears the per-show state.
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

import com.galtarel.jssq.R;
import com.galtarel.jssq.utils.CommonString;
import com.galtarel.jssq.utils.PackageInfoTool;
import com.galtarel.jssq.utils.UiUtils;
import com.galtarel.jssq.utils.file.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 默认图片最大尺寸为屏幕的0.8
 * 
 */
public class DialogShareImageView extends DialogCenter implements CommonString {
	/**
	 * Pixel sizes as {width, height}. MaxSize is 80% of the screen and caps withSize and
	 * withBitmap, MinSize is 40%, and MaxDrawableSize is the whole screen, used for fullscreen.
	 */
	private static int[] MaxSize, MinSize, MaxDrawableSize;
	private static final float MaxScale = 0.8f, MinScale = 0.4f;

	/**
	 * Requested {width, height}, already clamped to MaxSize; null means no fixed size.
	 */
	private int[] mSize;

	/**
	 * When true, onDestroyView recycles mBitmap and the bitmap of a BitmapDrawable.
	 */
	private boolean recycle = true;
	private Bitmap mBitmap;
	private String mUrl;
	private boolean scaleable = false, mFullsreen = false;
	/**
	 * Root view returned by createChildView; the long-click save snapshots it, so the saved image
	 * also includes the text.
	 */
	private RelativeLayout container;
	private ImageView mImageView;
	private Runnable runnable;
	private Drawable mDrawable;
	private String mText;

	private View.OnLongClickListener onLongClickListener;
	private View.OnClickListener onClickListener;

	/**
	 * The screen size is read at construction; for a 1080x1920 screen, MaxSize becomes {864, 1536}
	 * and MinSize {432, 768}.
	 */
	public DialogShareImageView() {
		Point p = PackageInfoTool.getScreenSize();
		MaxSize = new int[] { (int) (p.x * MaxScale), (int) (p.y * MaxScale) };
		MinSize = new int[] { (int) (p.x * MinScale), (int) (p.y * MinScale) };
		MaxDrawableSize = new int[] { p.x, p.y };
	}

	/**
	 * 设置加载的Drawable对象,适用于获取本地图片
	 * 
	 * @param drawable
	 * @return
	 */
	public DialogShareImageView withDrawable(Drawable drawable) {
		mDrawable = drawable;
		return this;
	}

	/**
	 * 设置图片尺寸
	 * 
	 * @param size
	 *            长度为2的数组分别为:{width,height}
	 * @return
	 */
	public DialogShareImageView withSize(int[] size) {
		// The caller's array is kept and clamped in place, so the caller sees the change. Each
		// side is capped on its own, so on a 1080x1920 screen {1000, 500} becomes {864, 500}, and
		// the ratio is not kept.
		mSize = size;
		if (mSize[0] > MaxSize[0]) {
			mSize[0] = MaxSize[0];
		}
		if (mSize[1] > MaxSize[1]) {
			mSize[1] = MaxSize[1];
		}
		return this;
	}

	/**
	 * 是否支持缩放
	 * 
	 * @param b
	 * @return
	 */
	public DialogShareImageView withScaleable(boolean b) {
		scaleable = b;
		return this;
	}

	/**
	 * 是否是全屏
	 * 
	 * @param b
	 * @return
	 */
	public DialogShareImageView withFullScreen(boolean b) {
		this.mFullsreen = b;
		return this;
	}

	/**
	 * 图片下方显示的文字
	 * 
	 * @param string
	 * @return
	 */
	public DialogShareImageView withText(String string) {
		mText = string;
		return this;
	}

	/**
	 * 根据Bitmap构建图片
	 * 
	 * @param b
	 *            Bitmap图片,若图片尺寸大于屏幕的80%,则进行缩放
	 * @return
	 */
	public DialogShareImageView withBitmap(Bitmap b) {
		int w = b.getWidth();
		int h = b.getHeight();
		// Keeps the aspect ratio, capping width first and then height. On a 1080x1920 screen, a
		// 2000x1000 bitmap gives 864x432, while a 500x3000 bitmap skips the width step and gives
		// 256x1536.
		float sacle = (float) w / h;
		int nw = w, nh = h;
		if (w > MaxSize[0]) {
			nw = MaxSize[0];
			nh = (int) (nw / sacle);
		}

		if (nh > MaxSize[1]) {
			if (h > MaxSize[1]) {
				nh = MaxSize[1];
				nw = (int) (nh * sacle);
			}
		}
		// Scaling happens once here, with filtering off; this scaled copy is the bitmap
		// onDestroyView may recycle.
		mBitmap = Bitmap.createScaledBitmap(b, nw, nh, false);
		return this;
	}

	/**
	 * 设置图片URL
	 * 
	 * @param url
	 * @return
	 */
	public DialogShareImageView withUrl(String url) {
		mUrl = url;
		return this;
	}

	/**
	 * 设置是否回收Bitmap对象
	 * 
	 * @param enable
	 */
	public void setRecycleImageWhenStop(boolean enable) {
		recycle = enable;
	}

	/**
	 * 设置长按监听器
	 * 
	 * @param listener
	 */
	public void setImageLongClickListener(View.OnLongClickListener listener) {
		onLongClickListener = listener;
	}

	/**
	 * 设置点击监听器
	 * 
	 * @param clickLitener
	 */
	public void setImageClickListener(ClickLitener clickLitener) {
		onClickListener = clickLitener;
	}

	/**
	 * 设置长按图片保存
	 * 
	 * @param fileName
	 *            保存图片文件名称
	 */
	public void setImageLongClickSave(String fileName) {
		// A long press opens a confirm dialog that saves the container snapshot under fileName.
		setImageLongClickListener(new LongClickListener(fileName));
	}

	public void setImageClickListener() {
		setImageClickListener(new ClickLitener());
	}

	@Override
	protected View createChildView() {
		// Sources are tried in this order, so a drawable wins over a bitmap and a URL. A drawable
		// always gets a MatrixImageView; a bitmap gets one only when scaleable is set.
		if (mDrawable != null) {
			mImageView = new MatrixImageView(getActivity(), null);
			mImageView.setImageDrawable(mDrawable);
		} else if (mBitmap != null) {
			if (scaleable) {
				mImageView = new MatrixImageView(getActivity(), null);
			} else {
				mImageView = new ImageView(getActivity());
			}
			mImageView.setImageBitmap(mBitmap);
		} else if (mUrl != null) {
			ViewGroup layout = (ViewGroup) LayoutInflater.from(getActivity())
					.inflate(R.layout.dialog_image, null);
			// The loading layout is a square whose side is the maximum width. This path returns
			// early, so the text, the white container and the container listeners are not applied;
			// the layout itself is the container that long-click save snapshots.
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(MaxSize[0], MaxSize[0]);
			layout.setLayoutParams(layoutParams);
			mImageView = (ImageView) layout.findViewById(R.id.image);
			final LoadingView loadingView = (LoadingView) layout.findViewById(R.id.loading);
			// Making the loading view visible starts its animation; the setBitmap runnable hides
			// it again and shows mBitmap.
			loadingView.setVisibility(View.VISIBLE);
			ImageView ivClose = (ImageView) layout.findViewById(R.id.iv_close);
			ivClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

			// In this path the listeners go only on the image, not on the layout.
			if (this.onLongClickListener != null) {
				mImageView.setOnLongClickListener(onLongClickListener);
			}
			if (this.onClickListener != null) {
				mImageView.setOnClickListener(onClickListener);
			}

			container = (RelativeLayout) layout;
			return layout;
		}
		// One of drawable, bitmap or URL must be set before the view is created, because only
		// those branches assign mImageView.
		mImageView.setBackgroundColor(Color.WHITE);
		container = new RelativeLayout(getActivity());
		container.setBackgroundColor(getResources().getColor(R.color.white));
		// Without fullscreen or withSize the image wraps its content.
		ViewGroup.LayoutParams childParam = getChildLayoutParams();
		RelativeLayout.LayoutParams imageParam = new RelativeLayout.LayoutParams(
				childParam != null ? childParam : generateDefaultLayoutParams());
		imageParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		// The 600 top margin here and the 250 bottom margin of the text are raw pixels, not dp, so
		// the layout shifts with screen density.
		imageParam.setMargins(0, 600, 0, 0);
		container.addView(mImageView, imageParam);
		if (this.mText != null) {
			TextView txtNumber = new TextView(getActivity());
			txtNumber.setText(mText);
			txtNumber.setTextColor(Color.BLACK);
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			param.addRule(RelativeLayout.CENTER_HORIZONTAL);
			param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			param.setMargins(0, 0, 0, 250);
			container.addView(txtNumber, param);
		}

		// Listeners go on both the image and the container, so a touch on the white area around
		// the image also triggers them.
		if (this.onLongClickListener != null) {
			mImageView.setOnLongClickListener(onLongClickListener);
			container.setOnLongClickListener(onLongClickListener);
		}
		if (this.onClickListener != null) {
			mImageView.setOnClickListener(onClickListener);
			container.setOnClickListener(onClickListener);
		}
		return container;
	}

	@Override
	protected ViewGroup.LayoutParams getChildLayoutParams() {
		ViewGroup.LayoutParams params = null;
		// Fullscreen wins over withSize and uses the full screen size. Returning null makes
		// createChildView fall back to default params.
		if (mFullsreen) {
			params = new ViewGroup.LayoutParams(MaxDrawableSize[0], MaxDrawableSize[1]);
		} else if (mSize != null) {
			params = new ViewGroup.LayoutParams(mSize[0], mSize[1]);
		}
		return params;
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

		// A recycled bitmap cannot be drawn again, so call setRecycleImageWhenStop(false) when the
		// caller still needs the bitmap after the dialog closes.
		if (recycle && mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
		if (recycle && mDrawable != null && mDrawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) mDrawable).getBitmap();
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
		// The URL and size are cleared, so they must be set again before the dialog is shown after
		// it closes.
		container = null;
		mUrl = null;
		mSize = null;
		mImageView = null;
		runnable = null;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private class ClickLitener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Any tap on the image or container closes the dialog.
			dismiss();
		}

	}

	private class LongClickListener implements View.OnLongClickListener {

		private String filePath;

		public LongClickListener(String filePath) {
			this.filePath = filePath;
		}

		@Override
		public boolean onLongClick(View v) {
			// Asks for confirmation first; only button one saves, while button two and cancel do
			// nothing.
			DialogChoose dialog = new DialogChoose(getActivity(),
					getString(R.string.save_image_local));
			dialog.setOnButtonClickListener(new DialogChoose.OnButtonClickListener() {

				@Override
				public void onButtonTwoClick() {
				}

				@Override
				public void onButtonOneClick() {
					// The drawing cache turns the whole container, image and text together, into
					// the bitmap that is saved; both callbacks switch it off again.
					container.setDrawingCacheEnabled(true);
					FileUtils.getInstance(getActivity()).saveImage(container.getDrawingCache(),
							filePath, new FileUtils.FileSaveListener() {

								@Override
								public void saveProgress(int i) {
								}

								@Override
								public void saveSuccess(final String filePaths) {
									// The toast is posted to the UI thread so it works whichever
									// thread FileUtils calls back on.
									getActivity().runOnUiThread(new Runnable() {

										@Override
										public void run() {
											UiUtils.toast(getActivity(),
													getString(R.string.save_success) + " "
															+ filePaths);
										}
									});
									container.setDrawingCacheEnabled(false);
									final File file = new File(filePaths);
									try {
										String nameString = file.getName();
										// Inserting into MediaStore and broadcasting a media scan
										// make the saved file visible to other apps. If the file
										// is missing, only the trace is printed and the scan is
										// still sent.
										MediaStore.Images.Media.insertImage(getActivity()
												.getContentResolver(), file.getAbsolutePath(),
												nameString, null);
									} catch (FileNotFoundException e) {
										e.printStackTrace();
									}
									final Intent intent = new Intent(
											Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
									final Uri uri = Uri.fromFile(file);
									intent.setData(uri);
									getActivity().sendBroadcast(intent);

									// The dialog closes only after a successful save; on failure
									// it stays open.
									dismiss();
								}

								@Override
								public void saveFail(String errorInfo) {
									getActivity().runOnUiThread(new Runnable() {

										@Override
										public void run() {
											UiUtils.toast(getActivity(), "保存失败");
										}

									});
									if (container != null)
										container.setDrawingCacheEnabled(false);
								}
							});
				}

				@Override
				public void cancel() {
				}
			});
			dialog.show();
			// Returning true consumes the long press, so the click listener, which dismisses, does
			// not also fire.
			return true;
		}

	}

	/**
	 * Works only on the URL layout, which has the loading and image ids. It touches views, so it
	 * must run on the UI thread after mBitmap is set.
	 */
	private final Runnable setBitmap = new Runnable() {
		@Override
		public void run() {
			View loading = getChildView().findViewById(R.id.loading);
			loading.setVisibility(View.GONE);
			ImageView imageView = (ImageView) getChildView().findViewById(R.id.image);
			imageView.setImageBitmap(mBitmap);
		}
	};

}
