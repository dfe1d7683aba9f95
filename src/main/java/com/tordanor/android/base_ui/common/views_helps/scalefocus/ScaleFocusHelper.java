/*
 * Scales and lifts a view while it has focus or selection, and reverses both when it loses them.
 * init reads scale factors, animation duration and two elevations from the ScaleFocusLayout
 * attributes and builds a scale-up and a scale-down ObjectAnimator on the view. onFocusChanged and
 * onSelected are each gated by their bit in scaleType, and each starts one animator and sets the
 * elevation. The view field must be set by init or initHelperWithElevationOnly before any other
 * method runs.
 */
package com.tordanor.android.base_ui.common.views_helps.scalefocus;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.tordanor.android.base_ui.R;

public class ScaleFocusHelper {

    private static final int DEFAULT_ANIMATION_DURATION = 300;

    /**
     * Defaults to both flags set (value 3), so focus and selection both scale the view unless the
     * layout attribute overrides it.
     */
    private int scaleType = DEFAULT_SCALE_TYPE_VALUE;
    // scaleType is a bit mask of the two flags below
    private static final int SCALE_TYPE_SELECT = 1;
    private static final int SCALE_TYPE_FOCUS = 2;
    private static final int DEFAULT_SCALE_TYPE_VALUE = SCALE_TYPE_SELECT | SCALE_TYPE_FOCUS;

    private int animationDuration = DEFAULT_ANIMATION_DURATION;
    
    private float focusElevation;
    private float selectionElevation;

    private ObjectAnimator scaleUpAnimator;
    private ObjectAnimator scaleDownAnimator;

    private View view;

    /**
     * Registered only on the scale-up animator, so a growing view is brought in front of its
     * siblings and draws over them.
     */
    private Animator.AnimatorListener scaleListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            Log.d("ScaleFrame", "bringToFront");
            view.bringToFront();
        }
        @Override
        public void onAnimationEnd(Animator animation) {
        }
        @Override
        public void onAnimationCancel(Animator animation) {
        }
        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    public void init(Context context, View v, AttributeSet attrs, int defStyleAttrs, int defStyleRes) {
        this.view = v;
        TypedArray typedArr = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ScaleFocusLayout, defStyleAttrs, defStyleRes);
        try {
            scaleType = typedArr.getInteger(R.styleable.ScaleFocusLayout_scaleType, DEFAULT_SCALE_TYPE_VALUE);
            typedArr.getFloat(R.styleable.ScaleFocusLayout_scaleUp, 1);
            typedArr.getFloat(R.styleable.ScaleFocusLayout_scaleDown, 1);
            final float scaleUp = typedArr.getFloat(R.styleable.ScaleFocusLayout_scaleUp, 1);
            final float scaleDown = typedArr.getFloat(R.styleable.ScaleFocusLayout_scaleDown, 1);
            // Per-axis values default to 0, which the private setScaleValue replaces with the
            // common scaleUp or scaleDown.
            final float scaleUpX = typedArr.getFloat(R.styleable.ScaleFocusLayout_scaleUpX, 0);
            final float scaleUpY = typedArr.getFloat(R.styleable.ScaleFocusLayout_scaleUpY, 0);
            final float scaleDownX = typedArr.getFloat(R.styleable.ScaleFocusLayout_scaleDownX, 0);
            final float scaleDownY = typedArr.getFloat(R.styleable.ScaleFocusLayout_scaleDownY, 0);
            // Read before setScaleValue below because each animator takes its duration when it is
            // built; later changes to animationDuration don't reach existing animators.
            animationDuration = typedArr.getInteger(R.styleable.ScaleFocusLayout_scaleAnimDuration, 300);
            focusElevation = typedArr.getDimension(R.styleable.ScaleFocusLayout_focusElevation, 0);
            selectionElevation = typedArr.getDimension(R.styleable.ScaleFocusLayout_selectionElevation, 0);
            setScaleValue(scaleUp, scaleDown, scaleUpX, scaleUpY, scaleDownX, scaleDownY);
        } finally {
            typedArr.recycle();
        }
    }

    /**
     * Builds no animators, so the null checks in onFocusChanged and onSelected skip scaling and
     * only the elevation changes.
     */
    public void initHelperWithElevationOnly(Context context, View v, AttributeSet attrs, int defStyleAttrs, int defStyleRes) {
        this.view = v;
        TypedArray typedArr = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ScaleFocusLayout, defStyleAttrs, defStyleRes);
        try {
            focusElevation = typedArr.getDimension(R.styleable.ScaleFocusLayout_focusElevation, 0);
            selectionElevation = typedArr.getDimension(R.styleable.ScaleFocusLayout_selectionElevation, 0);
        } finally {
            typedArr.recycle();
        }
    }

    public void setScaleValue(float up, float down) {
        setScaleValue(up, down, 0f, 0f, 0f, 0f);
    }

    /**
     * Any zero factor becomes 1 here, so upX 1.2 with upY 0 scales the width to 1.2 and leaves the
     * height unchanged. Calling this again replaces both animators.
     */
    public void setScaleValue(float upX, float upY, float downX, float downY) {
        scaleDownAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", (downX == 0) ? 1 : downX),
                PropertyValuesHolder.ofFloat("scaleY", (downY == 0) ? 1 : downY))
                .setDuration(animationDuration);

        scaleUpAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", (upX == 0) ? 1 : upX),
                PropertyValuesHolder.ofFloat("scaleY", (upY == 0) ? 1 : upY))
                .setDuration(animationDuration);

        scaleUpAnimator.addListener(scaleListener);
        // Runs the scale-down animation at once, so the view settles at its resting scale as soon
        // as the values are set.
        scaleDownAnimator.start();
    }

    // per-axis values fall back to the common up/down scale when zero
    private void setScaleValue(float up, float down, float upX, float upY, float downX, float downY) {
        upX = (upX != 0) ? upX : up;
        downX = (downX == 0) ? down : downX;
        upY = (upY == 0) ? up : upY;
        downY = (downY != 0) ? downY : down;
        setScaleValue(upX, upY, downX, downY);
    }

    public void onFocusChanged(boolean hasFocus) {
        // OR-ing the flag leaves scaleType unchanged only when that bit is already set; with
        // scaleType 1 (selection only), 1 | 2 is 3, so focus changes are ignored.
        if ((scaleType | SCALE_TYPE_FOCUS) == scaleType) {
            if (hasFocus) {
                if (scaleUpAnimator != null) {
                    scaleUpAnimator.start();
                }
                // Gaining focus lifts the view by focusElevation; losing it sets the elevation to
                // 0 whatever the selection state.
                riseView(focusElevation);
            } else {
                if (scaleDownAnimator != null) {
                    scaleDownAnimator.start();
                }
                riseView(0);
            }
        }
    }

    public void onSelected(boolean isSelect) {
        if ((scaleType | SCALE_TYPE_SELECT) == scaleType) {
            if (isSelect) {
                if (scaleUpAnimator != null) {
                    scaleUpAnimator.start();
                }
                riseView(selectionElevation);
            } else {
                if (scaleDownAnimator != null) {
                    scaleDownAnimator.start();
                }
                riseView(0);
            }
        }
    }

    /**
     * Sets elevation and translationZ to the same value; below API 21 the call changes nothing.
     */
    private void riseView(float elevation) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setElevation(elevation);
            view.setTranslationZ(elevation);
            view.invalidate();
        }
    }
}
