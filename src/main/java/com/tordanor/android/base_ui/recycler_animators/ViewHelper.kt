/*
 * Resets a view's alpha, scale, translation and rotation, centres its pivot on its measured size,
 * and clears its animator's interpolator and start delay.
 */
package com.tordanor.android.base_ui.recycler_animators

import android.view.View

object ViewHelper {
    @JvmStatic
    fun clear(v: View) {
        v.setAlpha(1f)
        v.setScaleY(1f)
        v.setScaleX(1f)
        v.setTranslationY(0f)
        v.setTranslationX(0f)
        v.setRotation(0f)
        v.setRotationY(0f)
        v.setRotationX(0f)
        v.setPivotY(v.getMeasuredHeight() / 2f)
        v.setPivotX(v.getMeasuredWidth() / 2f)
        v.animate().setInterpolator(null).startDelay = 0
    }
}
