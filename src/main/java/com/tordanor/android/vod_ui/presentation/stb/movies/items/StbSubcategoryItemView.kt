/*
 * Focusable card view for one VOD category. Setting movieCategory picks a background drawable from
 * the vod_sub_categories_bg array by category id and loads it with Glide. For a non-null value it
 * also sets the caption: movie and TV show categories get their name from showedName with
 * string-resource captions, and other categories show their plain name.
 */
package com.tordanor.android.vod_ui.presentation.stb.movies.items

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.request.RequestOptions
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.vod_core.showedName
import com.tordanor.android.vod_core.entity.VodCategory
import com.tordanor.android.vod_core.movies.entity.MovieCategory
import com.tordanor.android.vod_core.tv_show.entity.TvShowCategory
import com.tordanor.android.vod_ui.R

class StbSubcategoryItemView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var movieCategory: VodCategory? = null
        set(value) {
            field = value
            val options = RequestOptions.bitmapTransform(GlideHelper.getMultipleCenterCropTransforamtion(5))

            // The typed array is read once for the index and recycled before any image loads.
            // cards1 is the fallback when the chosen slot holds no resource.
            val bgResourceArray = context.resources.obtainTypedArray(R.array.vod_sub_categories_bg)
            var bgCustomResource = R.drawable.cards1

            // Background is picked from the array by category id
            val categoryIndex = if (value == null) 0 else value.id % bgResourceArray.length()

            // For id 7 and an array of 5 entries, the index is 7 % 5 = 2. A null value always
            // takes slot 0.
            bgCustomResource = bgResourceArray.getResourceId(categoryIndex, bgCustomResource)
            bgResourceArray.recycle()

            if (value != null) {
                // The caption is written only for a non-null value, so clearing the category keeps
                // the previous text while the background still reloads.
                findViewById<AppCompatTextView>(R.id.vStbCategoryTextView).text = when (value) {
                    is MovieCategory -> value.showedName(
                            allCategoryName = context.getString(R.string.all_category_caption),
                            lastAddedCategoryName = context.getString(R.string.last_added_caption),
                            featuredCarouselMoviesName = context.getString(R.string.featured_carousel_movies_caption))
                    is TvShowCategory -> value.showedName(
                            lastAddedCategoryName = context.getString(R.string.last_added_caption),
                            featuredCarouselMoviesName = context.getString(R.string.carousel_featured_tv_shows_header),
                            allCategoryName = context.getString(R.string.all_tv_shows_header))
                    else -> value.name
                }

                GlideHelper.easyLoadImage(findViewById<AppCompatImageView>(R.id.vStbCategoryBGImageView), bgCustomResource, options)
            } else {
                GlideHelper.easyLoadImage(findViewById<AppCompatImageView>(R.id.vStbCategoryBGImageView), bgCustomResource, options)
            }
        }

    init {
        // The layout must be inflated before the setter runs, because the setter looks up the
        // caption and image views by id.
        View.inflate(context, R.layout.stb_category_item_view, this)

        isFocusable = true
        isFocusableInTouchMode = true
    }
}
