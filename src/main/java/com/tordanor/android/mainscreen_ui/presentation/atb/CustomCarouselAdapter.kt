/*
 * Holds the item list and feature map behind a carousel and controls an auto-scroll task posted on
 * a handler. Subclasses supply the handler, the runnable, its interval and the two auto-scroll
 * flags; startTask posts the runnable and removeActiveRunnable cancels it. Items are looked up by
 * carousel position, falling back to the first item, and feature lists are chosen by a banner
 * content type name.
 */
package com.tordanor.android.mainscreen_ui.presentation.atb

import android.os.Handler
import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.domain.media.BannersType
import com.tordanor.android.base_ui.custom_carousel.BaseMotionCarousel

abstract class CustomCarouselAdapter<T> : BaseMotionCarousel.Adapter {

    abstract var isAutoScrollEnable: Boolean
    abstract var isAutoScrollBlocked: Boolean
    abstract var interval: Long

    abstract var runnable: Runnable
    abstract var handler: Handler

    internal val items: MutableList<T> = mutableListOf()
    internal var features: Map<SourceDataType, List<BaseNameEntity>?>? = null

    fun removeActiveRunnable() {
        handler.removeCallbacks(runnable)
    }

    fun getItemByCarouselPosition(index: Int): T? {
        // An empty list yields null; any index past the last returns the first item, e.g. index 3
        // with 3 items returns items[0].
        return if(items.isEmpty()) null else if (index > items.lastIndex) items.first() else items[index]
    }

    fun startTask() {
        // Auto-scroll needs at least two items. Pending posts of the runnable are removed first,
        // so repeated calls leave one pending post rather than several.
        if (items.size > 1 && isAutoScrollEnable && !isAutoScrollBlocked) {
            removeActiveRunnable()
            handler.postDelayed(runnable, interval)
        }
    }


    fun setItems(items: List<T>) {
        // The list is refilled in place rather than reassigned, so the same MutableList instance
        // stays in use.
        this.items.clear()
        this.items.addAll(items)
    }

    fun setFeatures(mapFeatures: Map<SourceDataType,
            List<BaseNameEntity>?>) {
        features = mapFeatures
    }

    fun getFeaturesByItem(content: String?): List<BaseNameEntity>? {
        // Unrecognised or null content gives an empty list, while a recognised type gives null if
        // setFeatures was never called or the map has no entry for it.
        return when {
            content == BannersType.VOD.name || content == BannersType.VOD_CATEGORY.name || content == BannersType.VOD_SUBCATEGORY.name -> {
                features?.get(SourceDataType.FeaturedMoviesType)
            }
            content == BannersType.TV_SHOW.name || content == BannersType.TV_SHOW_CATEGORY.name
                    || content == BannersType.TV_SHOW_SUBCATEGORY.name -> {
                features?.get(SourceDataType.FeaturedTvShowType)
            }
            content == BannersType.TV_CHANNEL.name || content == BannersType.TV_CATEGORY.name -> {
                features?.get(SourceDataType.FeaturedTvType)
            }
            else -> {
                emptyList()
            }
        }
    }
}
