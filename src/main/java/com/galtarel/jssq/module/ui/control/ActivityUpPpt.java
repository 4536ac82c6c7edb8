/*
 * Offers three ways to upload a presentation: one tile opens the search screen and finishes this
 * one, and the other two show a dialog playing an animated GIF decoded from a raw resource.
 * PlayGifTask posts itself on the ImageView's message queue. Each run hands the current frame to a
 * Handler and reschedules itself after that frame's delay, looping until stopTask removes it and
 * recycles the frame bitmaps.
 */
package com.galtarel.jssq.module.ui.control;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galtarel.jssq.R;
import com.galtarel.jssq.module.base.BaseActivity;
import com.galtarel.jssq.utils.file.CommonUtil;
import com.galtarel.jssq.utils.file.GifHelper;

import java.io.InputStream;

public class ActivityUpPpt extends BaseActivity implements View.OnClickListener {
  RelativeLayout rl_bd, rl_pc, rl_other;// 搜索BD
  private View inflate;
  /**
   * Frames of the most recently decoded GIF, replaced each time a dialog opens.
   */
  GifHelper.GifFrame[] frames;
  /**
   * Task animating the most recently opened dialog.
   */
  private PlayGifTask mGifTask;

  @Override
  protected int setLayoutId() {
    return R.layout.activity_upload_ppt3;
  }

  @Override
  protected void findView() {
    rl_bd = (RelativeLayout) findViewById(R.id.rl_sc_bd);
    rl_pc = (RelativeLayout) findViewById(R.id.rl_sc_pc);
    rl_other = (RelativeLayout) findViewById(R.id.rl_sc_other);
  }

  @Override
  protected void initView() {
    rl_bd.setOnClickListener(this);
    rl_pc.setOnClickListener(this);
    rl_other.setOnClickListener(this);
    tv_center.setText("上传");

  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.rl_sc_bd:
        Intent intent = new Intent(this, SearchPptActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
        break;
      case R.id.rl_sc_pc:
        Dialog dialogShare = new Dialog(this, R.style.myDialog);
        inflate = LayoutInflater.from(this).inflate(R.layout.layout_dialog_gif, null);
        ImageView gifView = (ImageView) inflate.findViewById(R.id.gifView);
        InputStream fis = getResources().openRawResource(R.raw.icon_up_pc1);
        // Decodes the whole GIF into bitmap frames up front; each frame carries its display delay,
        // used as milliseconds by postDelayed.
        frames = CommonUtil.getGif(fis);

        mGifTask = new PlayGifTask(gifView, frames);
        mGifTask.startTask();
        dialogShare.setContentView(inflate);
        Window dialogWindow = dialogShare.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setAttributes(lp);
        dialogShare.show();
        break;
      case R.id.rl_sc_other:
        Dialog dialogShare1 = new Dialog(this, R.style.myDialog);
        inflate = LayoutInflater.from(this).inflate(R.layout.layout_dialog_gif_other, null);
        ImageView gifView1 = (ImageView) inflate.findViewById(R.id.gifView);
        InputStream fis1 = getResources().openRawResource(R.raw.icon_up_ppt_other);
        frames = CommonUtil.getGif(fis1);
        mGifTask = new PlayGifTask(gifView1, frames);
        mGifTask.startTask();
        dialogShare1.setContentView(inflate);
        Window dialogWindow1 = dialogShare1.getWindow();
        dialogWindow1.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp1 = dialogWindow1.getAttributes();
        dialogWindow1.setAttributes(lp1);
        dialogShare1.show();
        break;
      default:
        break;
    }
  }

  /**
   * Runnable that plays the frames in an endless loop on the view's thread.
   */
  private class PlayGifTask implements Runnable {
    ImageView iv;
    GifHelper.GifFrame[] frames;
    int framelen;
    int frameIndex = 0;
    int oncePlayTime = 0;

    public PlayGifTask(ImageView iv, GifHelper.GifFrame[] frames) {
      this.iv = iv;
      this.frames = frames;
      framelen = frames.length;

      for (int n = 0; n < framelen; n++) {
        // oncePlayTime is the length of one loop; for example, three frames of 100 ms give 300 ms.
        // It is only logged.
        oncePlayTime += frames[n].delay;
      }
      Log.d("msg", "playTime= " + oncePlayTime);
    }

    @Override
    public void run() {
      // A recycled frame is not shown, but its delay is still waited out and the index still
      // advances.
      if (!frames[frameIndex].image.isRecycled()) {
        Message m = Message.obtain(messageHandler, 1, frames[frameIndex].image);
        m.sendToTarget();
      }
      // The post-increment schedules with the current frame's delay before moving on, and the
      // modulo then wraps the index; with 4 frames, index 3 becomes 4 and then 0.
      iv.postDelayed(this, frames[frameIndex++].delay);
      frameIndex %= framelen;
    }

    public void startTask() {
      iv.post(this);
    }

    /**
     * Cancels the pending run and recycles every frame bitmap. Because iv and frames are both
     * cleared, the task cannot be started again.
     */
    public void stopTask() {
      if (iv != null) {
        iv.removeCallbacks(this);
      }

      iv = null;

      if (frames != null) {
        for (GifHelper.GifFrame f : frames) {
          if (f.image != null && !f.image.isRecycled()) {
            f.image.recycle();
            f.image = null;
          }
        }
        frames = null;
      }
    }

    /**
     * Created on the thread that builds the task, here the UI thread from onClick; message 1
     * carries the bitmap to show.
     */
    Handler messageHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
          case 1:
            iv.setImageBitmap((Bitmap) msg.obj);
            break;
          default:
            break;
        }
      }
    };

  }
}
