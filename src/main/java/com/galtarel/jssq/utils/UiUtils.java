/*
 * Shows Android toasts, MaterialDialogs dialogs and pickers, and runs a count-down. It also
 * watches the soft keyboard, animates views and converts dp to pixels. The progress dialog, the
 * input dialog and the count-down each live in one static field. Every show or start call first
 * dismisses or cancels the current one, so at most one of each exists, and the hide and cancel
 * methods reach them through these fields. List pickers pass the chosen item's position to the
 * caller's callback.
 */
package com.galtarel.jssq.utils;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Calendar;

import cn.finalteam.rxgalleryfinal.RxGalleryFinal;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultSubscriber;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent;

/**
 * Toasts and dialogs. Keeps one current progress dialog, one input dialog and one count-down.
 */
public class UiUtils {
    /**
     * Null when no progress dialog is shown; setDialogText and hideDialog act on whatever is here.
     */
    private static MaterialDialog progressDialog;
    private static MaterialDialog inputDialog;
    private static CountDownTimer countDownTimer;

    public static void Toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Same short toast as Toast under a lower-case name.
     */
    public static void toast(Context context, String msg) {
        Toast(context, msg);
    }

    /**
     * A new dialog replaces the current one. cancelable sets whether back/outside touch cancels it.
     */
    public static void showIndeterminateProgressDialog(Context context, String title, String content, boolean cancelable) {
        // Dismissed before the field is overwritten; otherwise the old dialog would stay on screen
        // with nothing left to close it.
        hideDialog();
        // progress(true, 0) makes the bar indeterminate.
        progressDialog = new MaterialDialog.Builder(context)
                .title(title)
                .content(content)
                .progress(true, 0)
                .cancelable(cancelable)
                .show();
    }

    /**
     * Does nothing when no progress dialog is showing.
     */
    public static void setDialogText(String text) {
        if (progressDialog != null) {
            progressDialog.setContent(text);
        }
    }

    public static void hideDialog() {
        progressDialog = dismiss(progressDialog);
    }

    /**
     * The input must be 1 to maxLength characters long and may not be empty. The callback receives
     * the text when it is confirmed.
     */
    public static void showInputDialog(Context context, String title, int inputType, int maxLength, String prefill, MaterialDialog.InputCallback callback) {
        hideInputDialog();
        inputDialog = new MaterialDialog.Builder(context)
                .title(title)
                .inputType(inputType)
                .inputRange(1, maxLength)
                .input("请输入", prefill, false, callback)
                .positiveText("确定")
                .negativeText("取消")
                .show();
    }

    public static void hideInputDialog() {
        inputDialog = dismiss(inputDialog);
    }

    /**
     * Always returns null so callers can clear their field in the same assignment. Exceptions from
     * dismiss are only printed.
     */
    private static MaterialDialog dismiss(MaterialDialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            // the window may already be gone with its activity
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A one-item list, so the callback always gets position 0.
     */
    public static void chooseDelete(Context context, MaterialDialog.ListCallback callback) {
        showList(context, callback, "删除");
    }

    public static void chooseEdit(Context context, MaterialDialog.ListCallback callback) {
        showList(context, callback, "编辑");
    }

    /**
     * 0 renames, 1 deletes.
     */
    public static void choosePptEditDialog(Context context, MaterialDialog.ListCallback callback) {
        showList(context, callback, "重命名", "删除");
    }

    /**
     * The position is the sex value: 0 女, 1 男.
     */
    public static void chooseSexDialog(Context context, MaterialDialog.ListCallback callback) {
        showList(context, callback, "女", "男");
    }

    public static void chooseLogin(Context context, MaterialDialog.ListCallback callback) {
        new MaterialDialog.Builder(context).title("您还未登录").items("去登录").itemsCallback(callback).show();
    }

    /**
     * The callback's position is the index in items, in the order given.
     */
    private static void showList(Context context, MaterialDialog.ListCallback callback, String... items) {
        new MaterialDialog.Builder(context).items(items).itemsCallback(callback).show();
    }

    /**
     * Lets the user pick a single image. chooseImages allows up to maxSize.
     */
    public static void chooseHeader(Activity activity, RxBusResultSubscriber<ImageRadioResultEvent> subscriber) {
        RxGalleryFinal.with(activity).image().radio().subscribe(subscriber).openGallery();
    }

    public static void chooseImages(Context context, int maxSize, RxBusResultSubscriber<ImageMultipleResultEvent> subscriber) {
        RxGalleryFinal.with(context).image().multiple().maxSize(maxSize).subscribe(subscriber).openGallery();
    }

    /**
     * Opens on today's date.
     */
    public static void showDatePickerDialog(Context context, DatePickerDialog.OnDateSetListener listener) {
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH counts from 0, as DatePickerDialog expects.
        new DatePickerDialog(context, listener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Ticks once a second. A new count-down cancels the running one.
     */
    public static void countDown(int seconds, final OnCountDownListener listener) {
        cancelCountDown();
        // seconds * 1000L is computed as a long. For example, 60 gives a 60000 ms timer ticking
        // every 1000 ms, and onTick gets the milliseconds still left.
        countDownTimer = new CountDownTimer(seconds * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                listener.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                listener.onFinish();
            }
        }.start();
    }

    public static void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // Cleared so a second cancel does nothing.
            countDownTimer = null;
        }
    }

    public interface OnCountDownListener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }

    /**
     * Reports the keyboard height whenever the keyboard shows or hides. The keyboard counts as
     * shown when it covers more than a quarter of the window.
     */
    public static void observeSoftKeyboard(Activity activity, final OnSoftKeyboardChangeListener listener) {
        final View decorView = activity.getWindow().getDecorView();
        // A global layout pass runs whenever the window is laid out again, which happens when the
        // keyboard opens or closes.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts false, so the first report only comes once the keyboard appears.
            boolean lastVisible;

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int rootHeight = decorView.getRootView().getHeight();
                // Worked example: with a 1920 px root view and a visible frame ending at 1200, the
                // height is 720. That is more than 1920 / 4 = 480, so it counts as visible. A
                // frame ending at 1800 gives 120, which is treated as bars rather than a keyboard.
                int keyboardHeight = rootHeight - rect.bottom;
                boolean visible = keyboardHeight > rootHeight / 4;
                // The listener is called only when visibility flips, not on every layout pass.
                if (visible != lastVisible) {
                    lastVisible = visible;
                    listener.onSoftKeyBoardChange(keyboardHeight, visible);
                }
            }
        });
    }

    public interface OnSoftKeyboardChangeListener {
        void onSoftKeyBoardChange(int softKeyboardHeight, boolean visible);
    }

    public static void slideView(View view, String property, float from, float to) {
        // property names the float property to animate, such as "translationY". The animation runs
        // from from to to over 300 ms.
        ObjectAnimator.ofFloat(view, property, from, to).setDuration(300).start();
    }

    public static float convertDpToPixel(float dp, Context context) {
        // Multiplies by the display density; at density 2, 16 dp gives 32 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
