/*
 * Presents season cards for a Leanback row in one of two layouts, chosen once by isPlayerType.
 * onCreateViewHolder inflates the card, makes it focusable, attaches the key listener and focus
 * logging, and in player mode lets the painter style the release date text. onBindViewHolder
 * stores the season in the ViewHolder and fills its texts. Each time a card is attached, the
 * isSeasonSelected callback decides its hovered look and whether the selected mark is shown, and
 * each time it is detached that look is cleared.
 */
package com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.leanback.widget.Presenter

import com.tordanor.android.base_core.domain.tv_show.TvShowSeason
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.common.ProportionalScreenLayout
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.vod_ui.R

class StbTvShowSeasonItemPresenter(
        var vodItemKeyListener: View.OnKeyListener,
        var painter: ViewsFabric.BaseStbViewPainter,
        var isSeasonSelected: (viewHolder: Presenter.ViewHolder) -> Boolean,
        private val isPlayerType: Boolean = false
) : Presenter() {

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val cardWidget = if (isPlayerType) LayoutInflater.from(parent.context)
                .inflate(R.layout.stb_tv_show_player_season_item, parent, false)
        else LayoutInflater.from(parent.context)
                .inflate(R.layout.stb_tv_show_season_item, parent, false)

        cardWidget.isFocusable = true
        // The holder gets the same flag, so bind picks format strings that match the layout
        // inflated above.
        val viewHolder = ViewHolder(cardWidget, isPlayerType)
        val containerView = cardWidget.findViewById<ProportionalScreenLayout>(R.id.stb_tv_show_season_item_main_container)

        if (isPlayerType)
            viewHolder.releaseDate?.let { painter.tvShowCardPainterReleaseDateText(it) }

        cardWidget.setOnKeyListener(vodItemKeyListener)

        cardWidget.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // Both logs read the season from the holder at the moment focus changes, so they
                // name whatever was last bound.
                SPlog.d("TvShowSeason getFocus", viewHolder.tvShowSeason?.name!!)
            } else {
                SPlog.d("TvShowSeason loseFocus", viewHolder.tvShowSeason?.name!!)
            }
        }


        return viewHolder
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder?, tvShowSeason: Any?) {
        viewHolder as ViewHolder
        // The item is cast to a nullable season, so a null item is accepted. bind then stores null
        // but leaves the previous texts on screen.
        viewHolder.bind(tvShowSeason as TvShowSeason?)
    }


    /**
     * The selection is asked again on every attach, so a recycled card shows the current selection
     * rather than the state it had before.
     */
    override fun onViewAttachedToWindow(holder: Presenter.ViewHolder?) {
        (holder as? ViewHolder)?.setHoveredState(isSeasonSelected.invoke(holder))
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: Presenter.ViewHolder?) {
        (holder as? ViewHolder)?.setHoveredState(false)
        super.onViewDetachedFromWindow(holder)
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder?) {
    }

    class ViewHolder(view: View, private val isPlayerType: Boolean) : Presenter.ViewHolder(view) {
        var tvShowSeason: TvShowSeason? = null

        private var selectedMark: View? = null
        var nameView: AppCompatTextView? = null
        var releaseDate: AppCompatTextView? = null

        init {
            nameView = view.findViewById(R.id.stb_tv_show_season_item_name)
            releaseDate = view.findViewById(R.id.stb_tv_show_season_release_date_view)
            selectedMark = view.findViewById(R.id.selected_mark)
        }

        fun bind(item: TvShowSeason?) {
            tvShowSeason = item

            if (item != null) {
                if (isPlayerType) {
                    // In player mode the header holds displayNumber and name, and a separate line
                    // shows the year, for example 2019 formatted as the string "2019". Otherwise
                    // one header holds both the number and the year.
                    nameView?.text = view.context.getString(R.string.stb_tv_show_season_header, item.displayNumber, item.name)
                    releaseDate?.text = view.context.getString(R.string.stb_release_date, "${item.year}")
                } else {
                    nameView?.text = view.context.getString(R.string.stb_tv_show_season_preview_header, item.displayNumber, "${item.year}")
                }
            }
        }

        /**
         * The hovered flag goes to the card and to both texts so each can react to it. The mark
         * uses GONE, so it takes no space while unselected.
         */
        fun setHoveredState(isHovered: Boolean) {
            view?.isHovered = isHovered
            nameView?.isHovered = isHovered
            releaseDate?.isHovered = isHovered
            if (isHovered) selectedMark?.visibility = View.VISIBLE
            else selectedMark?.visibility = View.GONE
        }
    }
}
