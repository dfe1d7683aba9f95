/*
 * Builds and fills one row of the category list: create inflates the item layout and attaches the
 * shared click listener once, and bind puts the category's display name and a text color list on
 * the row.
 */
package com.tordanor.android.tv_ui.presentation.mobile.category

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.showedName
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.base_ui.views_fabric.getTextColorStateListSelectedUnselected
import com.tordanor.android.tv_ui.R

class MobileTvCategoryViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

    companion object {
        fun create(parent: ViewGroup, painter: ViewsFabric.BaseMobViewPainter, categoryClickListener: View.OnClickListener): MobileTvCategoryViewHolder {
            // bind casts this root view to AppCompatTextView, so the layout's root must be one;
            // attachToRoot is false because RecyclerView adds the view itself.
            val viewHolder = MobileTvCategoryViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.mobile_tv_category_item, parent, false))
            viewHolder.itemView.setOnClickListener(categoryClickListener)
            return viewHolder
        }
    }

    fun bind(category: TvCategory?) {
        // A null category leaves the recycled view's previous text and color in place.
        if (category != null) {
            // The first parameter of showedName keeps its default value
            (view as AppCompatTextView).text = category.showedName(
                    allCategoryName = view.context.getString(R.string.all_category_caption),
                    otherCategoryName = this@MobileTvCategoryViewHolder.view.context.getString(R.string.others_category_caption),
                    featuredCarouselTVCategoryName = this@MobileTvCategoryViewHolder.view.context.getString(R.string.featured_carousel_tv_channels_caption)
            )
            // The accent and header text theme colors are combined into one color list, so the
            // shown text color depends on view state such as the selection the adapter clears on
            // detach.
            view.setTextColor(getTextColorStateListSelectedUnselected(
                    view.context.getColorFromAttr(R.attr.custom_theme_accent_color),
                    view.context.getColorFromAttr(R.attr.custom_theme_header_text_color))
            )
        }
    }
}
