package com.tordanor.android.epg_ui.presentation.stb.category

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.showedName
import com.tordanor.android.epg_ui.R

/**
 * Shows one category name and sends its click on as a switch event. create inflates the item
 * layout and attaches the adapter's key listener once per holder. bind sets the id, the text and
 * the click handler for each category.
 */
class StbEpgCategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    companion object {
        fun create(parent: ViewGroup, categoryKeyListener: View.OnKeyListener): StbEpgCategoryViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.stb_epg_category_item, parent, false)
            val holder = StbEpgCategoryViewHolder(view)
            holder.categoryNameView.setOnKeyListener(categoryKeyListener)
            return holder
        }

        /**
         * For name "News" and count 5 the result is "News(5)". A null name is written by the
         * template as "null(5)".
         */
        fun replaceToNameWithCount(name: String?, count: Int): String {
            return "${name}($count)"
        }
    }

    val categoryNameView = view.findViewById<AppCompatTextView>(R.id.stb_epg_category_name)
    /**
     * Stays -1 until bind gets a non-null category.
     */
    var categoryId = -1

    fun bind(category: TvCategory?, listener: StbEpgCategoryAdapter.CategoryEventListener) {
        // With a null category nothing is updated, so the holder keeps the text, id and click
        // handler of its last bind.
        category?.let {
            categoryId = it.id
            categoryNameView.text = it.showedName(
                null,
                categoryNameView.context.getString(R.string.all_category_caption),
                categoryNameView.context.getString(R.string.others_category_caption),
                categoryNameView.context.getString(R.string.featured_carousel_tv_channels_caption)
            )
            // The view is marked selected before the listener switches to the clicked category.
            categoryNameView.setOnClickListener { clickedView ->
                clickedView.isSelected = true
                listener.switch(category)
            }
        }
    }
}
