/*
 * Image view that plays a loading animation while visible. By default it holds a loading drawable
 * at 20x20 dp and starts hidden. setVisibility attaches the animation on VISIBLE and clears it on
 * every other state, so callers control the animation just by showing or hiding the view.
 */
package com.galtarel.jssq.utils.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.galtarel.jssq.R;
import com.galtarel.jssq.utils.UiUtils;

/**
 * Loading动画的View
 * 
 * 
 */
public class LoadingView extends ImageView {
    private Animation animation;
    private boolean defaultDrawable = false;

    /**
     * This constructor skips init, so no animation is loaded, no default drawable is set and the
     * view does not start hidden.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The default drawable is used only when the layout gave none, and only then is the size
     * fixed.
     */
    private void init() {
        animation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_anim);
        if (getDrawable() == null) {
            setImageResource(R.drawable.loading);
            defaultDrawable = true;
        }
        setVisibility(View.GONE);
    }

    public void setAnim(Animation anim) {
        this.animation = anim;
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A 20 dp square for the default drawable; a custom drawable is measured normally.
        if (defaultDrawable) {

            setMeasuredDimension(
                    (int)UiUtils.convertDpToPixel(20, getContext()),
                    (int)UiUtils.convertDpToPixel(20, getContext()));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Runs on every visibility change, including the GONE set in init, so hiding always clears
        // the animation.
        if (visibility == View.VISIBLE) {
            setAnimation(animation);
        } else {
            clearAnimation();
        }
    }
}
