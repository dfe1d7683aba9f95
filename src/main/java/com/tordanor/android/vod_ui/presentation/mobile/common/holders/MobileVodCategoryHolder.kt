/*
 * Builds the list cell for one VOD subcategory: a rounded background picture with the item's name
 * drawn on it. The companion factory inflates the layout without attaching it to the parent. The
 * constructor builds the Glide corner transform once, so every bind reuses it. bind picks a
 * background drawable from a resource array indexed by the item's id. It loads that drawable
 * through Glide and sets the name text.
 */
package com.tordanor.android.vod_ui.presentation.mobile.common.holders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.tordanor.android.base_core.domain.movie.Vod
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.vod_ui.R

class MobileVodCategoryHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val textView: AppCompatTextView? = itemView.findViewById(R.id.movie_category_name)
    private val imageView: ImageView? = itemView.findViewById(R.id.child_imageView)
    private var requestOptions: RequestOptions

    init {
        // The corner radius comes from a dimension resource. The `!!` turns a missing context or
        // resources into an immediate exception.
        val corners = itemView.context
            ?.resources
            ?.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_10px_10dp)!!
        requestOptions = RequestOptions.bitmapTransform(GlideHelper.getMultipleCenterCropTransforamtion(corners))
    }

    fun bind(item: Vod) {
        val array = itemView.context
            .resources
            .obtainTypedArray(R.array.mobile_vod_sub_categories_bg)
        // Wrapping the id by the array length cycles backgrounds deterministically. For example,
        // id 10 with 4 entries uses entry 2. If that entry holds no resource id, mobile_card_1 is
        // used instead.
        val imageResource = array.getResourceId(item.id % array.length(), R.drawable.mobile_card_1)

        if (imageView != null) {
            GlideApp
                .with(imageView)
                .load(imageResource)
                .apply(requestOptions)
                .into(imageView)
        }

        textView?.text = item.name
        // The TypedArray must be recycled once read. imageResource was already extracted, so
        // recycling here is harmless.
        array.recycle()
    }

    companion object {
        fun create(parent: ViewGroup): MobileVodCategoryHolder {
            val view: View = LayoutInflater.from(parent.context)
                .inflate(
                    R.layout.movie_child_recycler_subcategory,
                    parent,
                    false
                )
            return MobileVodCategoryHolder(view)
        }
    }
}
