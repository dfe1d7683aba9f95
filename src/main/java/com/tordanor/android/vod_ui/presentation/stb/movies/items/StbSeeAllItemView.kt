/*
 * Focusable card view for the see-all entry in an STB movie row, built from the
 * stb_see_all_item_view layout.
 */
package com.tordanor.android.vod_ui.presentation.stb.movies.items

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.request.RequestOptions
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.vod_core.entity.VodSeeAllItem
import com.tordanor.android.vod_ui.R

class StbSeeAllItemView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Every assignment, null included, loads the fixed bg_see_all drawable into vSeeAllBG through
     * Glide with the helper's transformation. The item itself is only stored.
     */
    var seeAllItem: VodSeeAllItem? = null
        set(value) {
            field = value

            val options = RequestOptions.bitmapTransform(GlideHelper.getMultipleCenterCropTransforamtion(10))
            GlideApp.with(context)
                    .load(R.drawable.bg_see_all)
                    .apply(options)
                    .into(findViewById<AppCompatImageView>(R.id.vSeeAllBG))
        }

    init {
        // The layout is inflated first so the setter's findViewById call can find vSeeAllBG.
        View.inflate(context, R.layout.stb_see_all_item_view, this)

        isFocusable = true
        isFocusableInTouchMode = true
    }
}
