/*
 * Shows one season tab in a mobile list and copies the row's selected state onto its inner views.
 * bind applies the selection state first and then sets the season's display number, which leaves
 * the text empty for a null season. setupSelectedTextView reads itemView.isSelected at the time it
 * is called, so it reflects whatever selection the row holds at that moment.
 */
package com.tordanor.android.vod_ui.presentation.mobile.tv_show.holders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_core.domain.tv_show.TvShowSeason
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.vod_ui.R

class MobileTvShowSeasonHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val seasonNameView = view.findViewById<AppCompatTextView>(R.id.mob_tv_show_season_name)
    private val seasonSelectorView = view.findViewById<AppCompatImageView>(R.id.mobile_tv_show_season_selector)

    fun bind(item: TvShowSeason?) {
        setupSelectedTextView()
        seasonNameView.text = item?.displayNumber
    }

    /**
     * The selector and the name take the row's selected state; the name is held to one line only
     * while selected and may wrap otherwise.
     */
    fun setupSelectedTextView() {
        seasonSelectorView.isSelected = itemView.isSelected
        seasonNameView.isSelected = itemView.isSelected
        seasonNameView.isSingleLine = itemView.isSelected
    }

    companion object {
        fun create(
            parent: ViewGroup,
            painter: ViewsFabric.BaseMobViewPainter,
        ): MobileTvShowSeasonHolder {
            // Inflated without attaching, because RecyclerView adds the row itself.
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.mob_tv_show_season_item, parent, false)
            return MobileTvShowSeasonHolder(view)
        }
    }
}
