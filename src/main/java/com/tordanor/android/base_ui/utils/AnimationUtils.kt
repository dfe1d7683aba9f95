/*
 * Animates a view's layout height from its current height to a target with a decelerating
 * ValueAnimator, fading alpha along with the height. The caller's listener receives the animator's
 * start and end callbacks.
 */
package com.tordanor.android.base_ui.utils

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.DecelerateInterpolator

fun View.expand(duration: Int, targetHeight: Int, animationListener: Animator.AnimatorListener) {
    val startHeight = this.height
    // Made visible before the animator starts so the growth shows from the first frame.
    visibility = View.VISIBLE
    val animator = ValueAnimator.ofInt(startHeight, targetHeight)
    animator.addListener(animationListener)
    animator.addUpdateListener { valueAnimator ->
        this.layoutParams.height = valueAnimator.animatedValue as Int
        // Alpha follows progress toward the target: growing to 200 px, a height of 100 gives alpha
        // 0.5.
        this.alpha = (valueAnimator.animatedValue as Int).toFloat() / targetHeight
        this.requestLayout()
    }
    animator.interpolator = DecelerateInterpolator()
    animator.duration = duration.toLong()
    animator.start()
}

fun View.collapse(duration: Int, targetHeight: Int, animationListener: Animator.AnimatorListener) {
    val startHeight = this.height
    val animator = ValueAnimator.ofInt(startHeight, targetHeight)
    animator.interpolator = DecelerateInterpolator()
    animator.addUpdateListener { valueAnimator ->
        this.layoutParams.height = valueAnimator.animatedValue as Int
        // Alpha is measured against the start height: collapsing from 200 px, a height of 50 gives
        // alpha 0.25.
        this.alpha = (valueAnimator.animatedValue as Int).toFloat() / startHeight
        this.requestLayout()
    }
    animator.addListener(animationListener)
    animator.interpolator = DecelerateInterpolator()
    animator.duration = duration.toLong()
    animator.start()
}
