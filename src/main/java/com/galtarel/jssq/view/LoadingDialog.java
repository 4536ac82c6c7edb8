/*
 * Builds its whole content in code: a padded vertical column with a spinner above the message, on
 * a translucent dark box with rounded corners. The window background is made transparent so only
 * that box shows. A touch outside does not close it; close() dismisses only while it is showing.
 */
package com.galtarel.jssq.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small dark box with a spinner and a message, shown while a request runs.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, String message) {
        super(context);
        // Must run before setContentView, which fixes the window's features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        // 20dp padding around the box; half of it separates the spinner from the message.
        int pad = (int) (20 * density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(8 * density);
        layout.setBackgroundDrawable(bg);
        layout.addView(new ProgressBar(context));
        TextView tv_message = new TextView(context);
        tv_message.setText(message);
        tv_message.setTextColor(Color.WHITE);
        tv_message.setPadding(0, pad / 2, 0, 0);
        layout.addView(tv_message);
        setContentView(layout);
        if (getWindow() != null) {
            // Without this, the default window background would frame the rounded box.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Only outside touches are blocked; the back key can still cancel the dialog.
        setCanceledOnTouchOutside(false);
    }

    public void close() {
        // Lets callers call close() whether or not the dialog was shown.
        if (isShowing()) {
            dismiss();
        }
    }
}
