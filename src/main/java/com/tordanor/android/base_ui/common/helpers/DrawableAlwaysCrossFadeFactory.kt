/*
 * A Glide transition factory that returns one shared 400 ms drawable cross-fade for every load,
 * whatever the data source and whether the resource is the first.
 */
package com.tordanor.android.base_ui.common.helpers

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.request.transition.DrawableCrossFadeTransition
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.request.transition.TransitionFactory

class DrawableAlwaysCrossFadeFactory : TransitionFactory<Drawable> {
    /**
     * Built once and reused by every request; true turns on fading out the previous drawable.
     */
    private val resourceTransition = DrawableCrossFadeTransition(400, true)

    override fun build(dataSource: DataSource, isFirstResource: Boolean): Transition<Drawable> {
        return resourceTransition
    }
}
