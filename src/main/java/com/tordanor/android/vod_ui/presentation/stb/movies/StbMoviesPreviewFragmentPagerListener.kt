/*
 * Ties an animation to ViewPager2's fake drag: the pager enters fake-drag mode when the animation
 * starts and leaves it when it ends, while cancel and repeat do nothing.
 */
package com.tordanor.android.vod_ui.presentation.stb.movies

import android.animation.Animator

import androidx.viewpager2.widget.ViewPager2

internal class StbMoviesPreviewFragmentPagerListener(private val pager: ViewPager2) : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) {
        pager.beginFakeDrag()
    }

    override fun onAnimationEnd(animation: Animator) {
        pager.endFakeDrag()
    }

    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}

}
