/*
 * Builds and fills one category row. create inflates the row, makes it focusable, attaches the
 * adapter's shared click and key listeners and applies the painter's text colours once per view.
 * bind then sets the label and the chevron for each category. Every access casts the row root to
 * TextAndImageView, so the layout must use that view as its root.
 */
package com.tordanor.android.vod_ui.presentation.stb.movies.category

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_ui.common.TextAndImageView
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.vod_core.movies.entity.MovieCategory
import com.tordanor.android.vod_core.showedName
import com.tordanor.android.vod_ui.R

class StbCategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    companion object {
        fun create(parent: ViewGroup,
                   painter: ViewsFabric.BaseStbViewPainter,
                   categoryClickListener: View.OnClickListener,
                   categoryKeyListener: View.OnKeyListener): StbCategoryViewHolder {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.stb_category_item, parent, false)
            val holder = StbCategoryViewHolder(view)
            (holder.itemView as TextAndImageView).isFocusable = true
            (holder.itemView as TextAndImageView).setOnClickListener(categoryClickListener)
            (holder.itemView as TextAndImageView).setOnKeyListener(categoryKeyListener)
            // Painting runs once when the view is created, not on every bind, so the colours stay
            // in place across rebinds.
            painter.paintTextColorHoveredUnFocusSelectedInButtonsSecondaryMainText((holder.itemView as TextAndImageView).mTextView as TextView)
            return holder
        }
    }

    fun bind(category: MovieCategory?) {
        // A null category leaves the text and image from the row's previous bind unchanged.
        category?.let {
            (itemView as TextAndImageView).text = it.showedName(
                    null,
                    (itemView as TextAndImageView).context.getString(R.string.all_category_caption),
                    (itemView as TextAndImageView).context.getString(R.string.last_added_caption),
                    (itemView as TextAndImageView).context.getString(R.string.featured_carousel_movies_caption),
            )
            val subCategories = it.subCategories
            // A null subcategory list and an empty one both remove the chevron, so a reused row
            // never keeps one from an earlier category.
            if (subCategories == null || subCategories.isEmpty()) {
                (itemView as TextAndImageView).rightImage = null
            } else {
                // A new selector drawable is loaded from resources on each bind that needs the
                // chevron.
                val image = (itemView as TextAndImageView).context.getDrawable(R.drawable.stb_ic_chevron_right_selector)
                (itemView as TextAndImageView).rightImage = image
            }
        }
    }
}
