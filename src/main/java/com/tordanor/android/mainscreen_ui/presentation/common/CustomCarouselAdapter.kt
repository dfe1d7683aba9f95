/*
 * Holds the items and feature lists behind a ConstraintLayout Carousel and schedules its
 * auto-scroll. Subclasses supply the handler, runnable, delay and enable flag. startTask posts the
 * runnable once after that delay, and removeActiveRunnable cancels a pending post.
 */
package com.tordanor.android.mainscreen_ui.presentation.common

import android.os.Handler
import androidx.constraintlayout.helper.widget.Carousel
import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.domain.media.BannersType

abstract class CustomCarouselAdapter<T : Any> : Carousel.Adapter {
    internal val items = mutableListOf<T>()
    internal var features: Map<SourceDataType, List<BaseNameEntity>>? = null

    fun removeActiveRunnable() {
        handler.removeCallbacks(runnable)
    }

    /**
     * An index past the end wraps to the first item. With 3 items, pos 3 gives items[0], and an
     * empty list gives null.
     */
    fun getItemByCarouselPosition(pos: Int): T? {
        if (items.isEmpty()) {
            return null
        }

        return if (pos > items.lastIndex) return items.first() else items.get(pos)
    }

    fun startTask() {
        // A single item has nothing to scroll to, so no post is made.
        if (items.size > 1 && isAutoScrollEnable) {
            handler.postDelayed(runnable, interval)
        }
    }

    abstract var handler: Handler
    abstract var runnable: Runnable
    abstract var interval: Long
    abstract var isAutoScrollEnable: Boolean

    fun setItems(items: List<T>) {
        this.items.clear()
        this.items.addAll(items)
    }

    fun setFeatures(mapFeatures: Map<SourceDataType, List<BaseNameEntity>>) {
        features = mapFeatures
    }

    /**
     * A content name outside the listed banner types gives an empty list. A listed name gives null
     * until setFeatures has been called.
     */
    fun getFeaturesByItem(content: String): List<BaseNameEntity>? {
        val result = if (content == BannersType.VOD.name || content == BannersType.VOD_CATEGORY.name || content == BannersType.VOD_SUBCATEGORY.name) {
            features?.get(SourceDataType.FeaturedMoviesType)
        } else if (content == BannersType.TV_SHOW.name || content == BannersType.TV_SHOW_CATEGORY.name || content == BannersType.TV_SHOW_SUBCATEGORY.name) {
            features?.get(SourceDataType.FeaturedTvShowType)
        } else if (content == BannersType.TV_CHANNEL.name || content == BannersType.TV_CATEGORY.name) {
            features?.get(SourceDataType.FeaturedTvType)
        } else {
            listOf()
        }

        return result
    }
}
