// Stand-in for jzxiang pickerview's TimePickerDialog (library not served): a bottom dialog with year/month/day/hour/minute wheels built in code; "sure" reports the picked millis.
package com.jzxiang.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.Calendar;
import java.util.Locale;

public class TimePickerDialog extends DialogFragment {
    private OnDateSetListener callBack;
    private String cancelText = "取消";
    private String sureText = "确定";
    private String titleText = "选择时间";
    private String yearText = "年";
    private String monthText = "月";
    private String dayText = "日";
    private String hourText = "时";
    private String minuteText = "分";
    private boolean cyclic = true;
    private long minMillseconds;       // 0: from 1970
    private long maxMillseconds;       // 0: up to 100 years after the current time
    private long currentMillseconds;   // 0: now
    private int themeColor = 0xFFD0011B;
    private Type type = Type.ALL;
    private int wheelNormalColor = 0xFF999999;
    private int wheelSelectorColor = 0xFF333333;
    private int wheelTextSize = 12;

    private Wheel year, month, day, hour, minute;
    private Calendar min, max;
    private int fixedYear;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context ctx = getActivity();
        long cur = currentMillseconds != 0 ? currentMillseconds : System.currentTimeMillis();
        min = Calendar.getInstance();
        min.setTimeInMillis(minMillseconds);
        max = Calendar.getInstance();
        if (maxMillseconds != 0) {
            max.setTimeInMillis(maxMillseconds);
        } else {
            max.setTimeInMillis(cur);
            max.add(Calendar.YEAR, 100);
        }
        cur = Math.max(min.getTimeInMillis(), Math.min(cur, max.getTimeInMillis()));
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(cur);
        fixedYear = c.get(Calendar.YEAR);

        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(ctx);
        bar.setBackgroundColor(themeColor);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView tvCancel = barText(ctx, cancelText, 14);
        TextView tvTitle = barText(ctx, titleText, 16);
        tvTitle.setGravity(Gravity.CENTER);
        TextView tvSure = barText(ctx, sureText, 14);
        bar.addView(tvCancel);
        bar.addView(tvTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(tvSure);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(ctx, 48)));
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) callBack.onDateSet(TimePickerDialog.this, getCurrentMillSeconds());
                dismiss();
            }
        });

        LinearLayout wheels = new LinearLayout(ctx);
        wheels.setPadding(dp(ctx, 8), dp(ctx, 8), dp(ctx, 8), dp(ctx, 8));
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Runnable onChange = new Runnable() {
            @Override
            public void run() {
                updateRanges();
            }
        };
        // Only Type.ALL adds a year wheel, and every other type gets the same month, day, hour and
        // minute wheels; the pickerview library instead picks the columns by type, so
        // YEAR_MONTH_DAY, for example, shows no hour or minute wheel there.
        if (type == Type.ALL) {
            year = addWheel(wheels, yearText, onChange, c.get(Calendar.YEAR));
        }
        month = addWheel(wheels, monthText, onChange, c.get(Calendar.MONTH) + 1);
        day = addWheel(wheels, dayText, onChange, c.get(Calendar.DAY_OF_MONTH));
        hour = addWheel(wheels, hourText, onChange, c.get(Calendar.HOUR_OF_DAY));
        minute = addWheel(wheels, minuteText, onChange, c.get(Calendar.MINUTE));
        updateRanges();

        Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() != null ? getDialog().getWindow() : null;
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
    }

    private Wheel addWheel(LinearLayout parent, String unit, Runnable onChange, int value) {
        Wheel wheel = new Wheel(parent.getContext(), unit, cyclic, wheelNormalColor, wheelSelectorColor,
                wheelTextSize, onChange);
        wheel.value = value;
        parent.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    // Each column's range depends on the columns before it and on the min/max times.
    private void updateRanges() {
        if (year != null) year.setRange(min.get(Calendar.YEAR), max.get(Calendar.YEAR));
        int y = year != null ? year.value : fixedYear;
        boolean atMin = y == min.get(Calendar.YEAR);
        boolean atMax = y == max.get(Calendar.YEAR);
        month.setRange(atMin ? min.get(Calendar.MONTH) + 1 : 1, atMax ? max.get(Calendar.MONTH) + 1 : 12);
        atMin &= month.value == min.get(Calendar.MONTH) + 1;
        atMax &= month.value == max.get(Calendar.MONTH) + 1;
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(y, month.value - 1, 1);
        int days = first.getActualMaximum(Calendar.DAY_OF_MONTH);
        day.setRange(atMin ? min.get(Calendar.DAY_OF_MONTH) : 1, atMax ? max.get(Calendar.DAY_OF_MONTH) : days);
        atMin &= day.value == min.get(Calendar.DAY_OF_MONTH);
        atMax &= day.value == max.get(Calendar.DAY_OF_MONTH);
        hour.setRange(atMin ? min.get(Calendar.HOUR_OF_DAY) : 0, atMax ? max.get(Calendar.HOUR_OF_DAY) : 23);
        atMin &= hour.value == min.get(Calendar.HOUR_OF_DAY);
        atMax &= hour.value == max.get(Calendar.HOUR_OF_DAY);
        minute.setRange(atMin ? min.get(Calendar.MINUTE) : 0, atMax ? max.get(Calendar.MINUTE) : 59);
    }

    private long getCurrentMillSeconds() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year != null ? year.value : fixedYear, month.value - 1, day.value, hour.value, minute.value, 0);
        return c.getTimeInMillis();
    }

    private TextView barText(Context ctx, String text, int sp) {
        TextView tv = new TextView(ctx);
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setPadding(dp(ctx, 16), 0, dp(ctx, 16), 0);
        return tv;
    }

    private static int dp(Context ctx, float dp) {
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** One column: the value in the middle, its neighbours above and below; drag or tap a neighbour to change it. */
    private static class Wheel extends LinearLayout {
        private final TextView[] rows = new TextView[3];
        private final String unit;
        private final boolean cyclic;
        private final Runnable onChange;
        private final int touchSlop;
        private float downY, lastY, drag;
        private boolean dragged;
        int value, min, max;

        Wheel(Context ctx, String unit, boolean cyclic, int normalColor, int selectorColor, int textSize,
              Runnable onChange) {
            super(ctx);
            setOrientation(VERTICAL);
            this.unit = unit;
            this.cyclic = cyclic;
            this.onChange = onChange;
            touchSlop = ViewConfiguration.get(ctx).getScaledTouchSlop();
            for (int i = 0; i < 3; i++) {
                TextView tv = new TextView(ctx);
                tv.setGravity(Gravity.CENTER);
                tv.setSingleLine();
                tv.setTextColor(i == 1 ? selectorColor : normalColor);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, i == 1 ? textSize * 1.3f : textSize);
                tv.setPadding(0, dp(ctx, 10), 0, dp(ctx, 10));
                rows[i] = tv;
                addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }

        void setRange(int min, int max) {
            this.min = min;
            this.max = max;
            value = Math.max(min, Math.min(value, max));
            refresh();
        }

        private void step(int delta) {
            int v = value + delta;
            if (v > max) {
                if (!cyclic) return;
                v = min;
            } else if (v < min) {
                if (!cyclic) return;
                v = max;
            }
            value = v;
            refresh();
            onChange.run();
        }

        private void refresh() {
            boolean wrap = cyclic && max > min;
            rows[0].setText(value > min ? label(value - 1) : wrap ? label(max) : "");
            rows[1].setText(label(value));
            rows[2].setText(value < max ? label(value + 1) : wrap ? label(min) : "");
        }

        private String label(int v) {
            return String.format(Locale.getDefault(), "%02d", v) + unit;
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downY = lastY = e.getY();
                    drag = 0;
                    dragged = false;
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    drag += e.getY() - lastY;
                    lastY = e.getY();
                    if (Math.abs(e.getY() - downY) > touchSlop) dragged = true;
                    int rowHeight = Math.max(rows[1].getHeight(), 1);
                    while (drag >= rowHeight) {
                        drag -= rowHeight;
                        step(-1);
                    }
                    while (drag <= -rowHeight) {
                        drag += rowHeight;
                        step(1);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (!dragged) {
                        if (e.getY() < getHeight() / 3f) {
                            step(-1);
                        } else if (e.getY() > getHeight() * 2 / 3f) {
                            step(1);
                        }
                        performClick();
                    }
                    return true;
                default:
                    return super.onTouchEvent(e);
            }
        }

        @Override
        public boolean performClick() {
            return super.performClick();
        }
    }

    public static class Builder {
        private final TimePickerDialog dialog = new TimePickerDialog();

        public Builder setCallBack(OnDateSetListener listener) {
            dialog.callBack = listener;
            return this;
        }

        public Builder setCancelStringId(String left) {
            dialog.cancelText = left;
            return this;
        }

        public Builder setSureStringId(String right) {
            dialog.sureText = right;
            return this;
        }

        public Builder setTitleStringId(String title) {
            dialog.titleText = title;
            return this;
        }

        public Builder setYearText(String year) {
            dialog.yearText = year;
            return this;
        }

        public Builder setMonthText(String month) {
            dialog.monthText = month;
            return this;
        }

        public Builder setDayText(String day) {
            dialog.dayText = day;
            return this;
        }

        public Builder setHourText(String hour) {
            dialog.hourText = hour;
            return this;
        }

        public Builder setMinuteText(String minute) {
            dialog.minuteText = minute;
            return this;
        }

        public Builder setCyclic(boolean cyclic) {
            dialog.cyclic = cyclic;
            return this;
        }

        public Builder setMinMillseconds(long millseconds) {
            dialog.minMillseconds = millseconds;
            return this;
        }

        public Builder setMaxMillseconds(long millseconds) {
            dialog.maxMillseconds = millseconds;
            return this;
        }

        public Builder setCurrentMillseconds(long millseconds) {
            dialog.currentMillseconds = millseconds;
            return this;
        }

        public Builder setThemeColor(int color) {
            dialog.themeColor = color;
            return this;
        }

        public Builder setType(Type type) {
            dialog.type = type;
            return this;
        }

        public Builder setWheelItemTextNormalColor(int color) {
            dialog.wheelNormalColor = color;
            return this;
        }

        public Builder setWheelItemTextSelectorColor(int color) {
            dialog.wheelSelectorColor = color;
            return this;
        }

        public Builder setWheelItemTextSize(int size) {
            dialog.wheelTextSize = size;
            return this;
        }

        public TimePickerDialog build() {
            return dialog;
        }
    }
}
