/*
 * Builds a vertical layout in code: an EditText that takes the spare height above a right-aligned
 * counter label. A TextWatcher rewrites the label after every edit. setHintAndMaxCount installs a
 * LengthFilter and stores the limit the label shows, so until it is called the field has no limit
 * and the label reads "n/0".
 */
package com.galtarel.jssq.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Text input with a hint, a length limit and a "count/max" label below it.
 */
public class InputView extends LinearLayout {
    private EditText et_input;
    private TextView tv_count;
    /**
     * Used only for the label text; the real limit is the LengthFilter.
     */
    private int maxCount;

    public InputView(Context context) {
        this(context, null);
    }

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        et_input = new EditText(context);
        et_input.setGravity(Gravity.TOP | Gravity.START);
        et_input.setBackgroundColor(Color.TRANSPARENT);
        et_input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        et_input.setTextColor(0xFF333333);
        et_input.setHintTextColor(0xFF999999);
        // Height 0 with weight 1 gives the field all the height the label does not use.
        addView(et_input, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        tv_count = new TextView(context);
        tv_count.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tv_count.setTextColor(0xFF999999);
        tv_count.setGravity(Gravity.END);
        addView(tv_count, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        et_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Also runs for text set by setText, so the label stays in step with the field.
                showCount();
            }
        });
    }

    public void setHintAndMaxCount(String hint, int maxCount) {
        setHintAndMaxCount(hint, maxCount, false);
    }

    /**
     * singleLine keeps the text on one line (nickname).
     */
    public void setHintAndMaxCount(String hint, int maxCount, boolean singleLine) {
        this.maxCount = maxCount;
        et_input.setHint(hint);
        // Replaces any filters already on the field. Input past the limit is cut: with max 10 and
        // 8 chars, a 5-char paste keeps 2.
        et_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxCount)});
        et_input.setSingleLine(singleLine);
        // A new hint or limit fires no text change, so the label is refreshed here.
        showCount();
    }

    /**
     * null clears the text. The cursor goes to the end.
     */
    public void setText(String text) {
        et_input.setText(text == null ? "" : text);
        // Runs after setText, so the length is that of the new text.
        et_input.setSelection(et_input.getText().length());
    }

    public String getText() {
        return et_input.getText().toString();
    }

    private void showCount() {
        // Counts UTF-16 chars, the same unit the LengthFilter counts.
        tv_count.setText(et_input.getText().length() + "/" + maxCount);
    }
}
