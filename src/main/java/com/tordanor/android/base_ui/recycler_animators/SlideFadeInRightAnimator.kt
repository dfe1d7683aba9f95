/*
 * Animates RecyclerView items so they slide in from the right while fading in, and slide back out
 * to the right while fading out. The base class supplies the durations, interpolator, delays and
 * listeners. Before an add, the item is pushed a quarter of the root view's width to the right and
 * made transparent, and animateAddImpl then brings it back to zero offset and full opacity.
 */
package com.tordanor.android.base_ui.recycler_animators

import android.view.animation.Interpolator

import androidx.recyclerview.widget.RecyclerView

open class SlideFadeInRightAnimator : BaseItemAnimator {
    constructor() {}
    constructor(interpolator: Interpolator) {
        this.interpolator = interpolator
    }

    protected override fun preAnimateAddImpl(holder: RecyclerView.ViewHolder) {
        // The offset is 25% of the root view's width, so a 1080 px root gives 270 px. The remove
        // animation moves toward the same offset.
        holder.itemView.setTranslationX(holder.itemView.getRootView().getWidth() * 0.25f)
        holder.itemView.setAlpha(0f)
    }

    protected override fun animateRemoveImpl(holder: RecyclerView.ViewHolder) {
        val animation = holder.itemView.animate()
            .translationX(holder.itemView.getRootView().getWidth() * 0.25f)
            .alpha(0f)
            .setDuration(removeDuration)
            .setInterpolator(interpolator)
            .setListener(DefaultRemoveAnimatorListener(holder))
            .setStartDelay(getRemoveDelay(holder))
        animation.start()
    }

    protected override fun animateAddImpl(holder: RecyclerView.ViewHolder) {
        val animation = holder.itemView.animate()
            .translationX(0f)
            .alpha(1f)
            .setDuration(addDuration)
            .setInterpolator(interpolator)
            .setListener(DefaultAddAnimatorListener(holder))
            .setStartDelay(getAddDelay(holder))
        animation.start()
    }
}
