/*
 * Shows one category name in a mobile EPG category row. create inflates the row without attaching
 * it to the parent, because RecyclerView attaches it itself, and puts the adapter's shared click
 * listener on the whole row; bind then sets the text and color for each category.
 */
package com.tordanor.android.epg_ui.presentation.mobile.category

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
import com.tordanor.android.epg_ui.R

class MobileEpgCategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    internal val categoryNameView: AppCompatTextView = view.findViewById(R.id.mobile_epg_category_name)

    /**
     * A null category leaves the view untouched, so a recycled row keeps its previous text.
     */
    fun bind(category: TvCategory?) {
        category?.let { item ->
            // the first parameter of showedName keeps its default value
            categoryNameView.text = item.showedName(
                allCategoryName = categoryNameView.context.getString(R.string.all_category_caption),
                otherCategoryName = categoryNameView.context.getString(R.string.others_category_caption),
                featuredCarouselTVCategoryName = categoryNameView.context.getString(R.string.mobile_featured_carousel_epg_categories_caption)
            )
            // The color state list is built from the theme accent and header text colors, so the
            // text color follows the row's selected state, which the adapter clears when a row
            // detaches.
            categoryNameView?.setTextColor(
                getTextColorStateListSelectedUnselected(
                    getColorFromAttr(categoryNameView.context, R.attr.custom_theme_accent_color),
                    getColorFromAttr(
                        categoryNameView.context,
                        R.attr.custom_theme_header_text_color
                    )
                )
            )
        }
    }

    companion object {
        fun create(
            parent: ViewGroup,
            viewFabric: ViewsFabric,
            categoryClickListener: View.OnClickListener
        ): MobileEpgCategoryViewHolder {
            return MobileEpgCategoryViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.mobile_epg_category_item, parent, false)
            ).apply {
                itemView.setOnClickListener(categoryClickListener)
            }
        }

        /**
         * Appends the count in parentheses with no space: "News" and 5 give "News(5)", and a null
         * name becomes the text "null" through String?.plus.
         */
        fun replaceToNameWithCount(name: String?, count: Int): String {
            return name.plus("(").plus(count).plus(")")
        }
    }
}
