/*
 * Animator listener that responds only when an animation ends, calling the fragment's
 * crutchToRequestFocusForUnNormalCase; the start, repeat and cancel callbacks do nothing.
 */
package com.tordanor.android.vod_ui.presentation.stb.tv_shows.preview

import android.animation.Animator

internal class StbTvShowPreviewFragmentTransitionListener(private val fragment: StbTvShowPreviewFragment) : Animator.AnimatorListener {

    override fun onAnimationRepeat(animation: Animator) = Unit

    override fun onAnimationEnd(animation: Animator) {
        fragment.crutchToRequestFocusForUnNormalCase()
    }

    override fun onAnimationCancel(animation: Animator) = Unit

    override fun onAnimationStart(animation: Animator) = Unit
}
