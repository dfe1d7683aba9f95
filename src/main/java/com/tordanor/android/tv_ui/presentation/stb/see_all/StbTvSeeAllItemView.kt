/*
 * Shows a focusable tile for the see-all entry of a live TV row. The constructor inflates
 * stb_tv_see_all into the frame. Assigning seeAllItem refreshes the tile's background image and
 * item-count text, which it finds by id among those inflated children.
 */
package com.tordanor.android.tv_ui.presentation.stb.see_all

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.request.RequestOptions
import com.tordanor.android.base_core.domain.tv_core.LiveSeeAllItem
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.tv_ui.R

class StbTvSeeAllItemView : FrameLayout {
    /**
     * Every assignment reloads the background through Glide, including the null assigned on
     * unbind. The count text changes only for a non-null item with a positive itemsInCategory, so
     * a null item or a zero count leaves the previous text in place.
     */
    var seeAllItem: LiveSeeAllItem? = null
        set(value) {
            field = value
            val small = GlideHelper.getMultipleCenterCropTransforamtion(10)
            val options = RequestOptions.bitmapTransform(small)
            val context = context
            val url = getResIdFromAttribute(context, R.attr.tv_live_see_all)
            GlideApp.with(context)
                .load(url)
                .apply(options)
                .into(findViewById<AppCompatImageView>(R.id.vSeeAllBG))

            if (value != null) {
                if (value.itemsInCategory > 0) {
                    findViewById<AppCompatTextView>(R.id.vStbSeeAllItemCountTextView).text = context.getString(R.string.atb_seeall_item_count, value.itemsInCategory)
                }
            }
        }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Inflation has to come before any seeAllItem assignment, because the setter looks up
        // vSeeAllBG and the count view by id.
        View.inflate(context, R.layout.stb_tv_see_all, this)

        isFocusable = true
        isFocusableInTouchMode = true
    }
}
