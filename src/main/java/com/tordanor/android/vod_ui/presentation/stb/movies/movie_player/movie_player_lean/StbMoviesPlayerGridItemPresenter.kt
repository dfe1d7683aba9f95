/*
 * Presents Movie items as focusable cards in the player's Leanback grid. Each card shows the name,
 * a formatted length with age rating, or a geo-blocked notice. onCreateViewHolder builds and
 * styles each card and attaches the shared key listener, and onBindViewHolder fills it through
 * ViewHolder.bind. Hover highlighting comes from the checkIsVodSelected callback each time a card
 * is attached to the window and is cleared on detach. A recycled card's highlight is therefore
 * recomputed every time it is shown.
 */
package com.tordanor.android.vod_ui.presentation.stb.movies.movie_player.movie_player_lean

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.leanback.widget.Presenter

import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.vod_ui.R

class StbMoviesPlayerGridItemPresenter(
    private val vodItemKeyListener: View.OnKeyListener,
    private val painter: ViewsFabric.BaseStbViewPainter,
    private val checkIsVodSelected: (Presenter.ViewHolder) -> Boolean,
    var isSingleRow: Boolean = false
) : Presenter() {

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.stb_vod_player_grid_item, parent, false).apply {
                isFocusable = true
                // In single-row mode the parent's own layout params are changed: the top margin is
                // set to 0, the bottom to stb_15px_dp, and left and right are kept. The parent
                // must carry LinearLayout.LayoutParams or the cast throws.
                if (isSingleRow) {
                    val params = parent.layoutParams as LinearLayout.LayoutParams
                    params.setMargins(params.leftMargin, 0, params.rightMargin, parent.resources.getDimension(R.dimen.stb_15px_dp).toInt())
                }
            }
        ).apply {
            // Text styling is applied once per holder here, not on every bind.
            painter.paintTextColorHoveredUnfocusMainInButtons(this.nameView)
            painter.paintTextColorHoveredUnfocusMainInButtons(this.lengthRateView)
            this.view.setOnKeyListener(vodItemKeyListener)
        }
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder?, vod: Any?) {
        (viewHolder as ViewHolder).bind(vod as Movie)
    }

    override fun onViewDetachedFromWindow(holder: Presenter.ViewHolder?) {
        super.onViewDetachedFromWindow(holder)

        // Resets hover on the card and both text views so a detached card does not carry its
        // highlight until the next attach recomputes it.
        holder?.view?.isHovered = false
        (holder as? ViewHolder)?.nameView?.isHovered = false
        (holder as? ViewHolder)?.lengthRateView?.isHovered = false
    }

    override fun onViewAttachedToWindow(holder: Presenter.ViewHolder?) {
        super.onViewAttachedToWindow(holder)

        // The holder must be non-null here. The same selection result goes to the card and both
        // text views so they highlight together.
        val isSelected = checkIsVodSelected.invoke(holder!!)
        holder.view?.isHovered = isSelected
        (holder as? ViewHolder)?.nameView?.isHovered = isSelected
        (holder as? ViewHolder)?.lengthRateView?.isHovered = isSelected
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder?) {
    }

    class ViewHolder(view: View) : Presenter.ViewHolder(view) {
        var movie: Movie? = null
        var mainContentView: ViewGroup = view.findViewById(R.id.stb_vod_player_grid_item_main_content)
        var nameView: TextView = view.findViewById(R.id.stb_vod_player_item_name)
        var lengthRateView: TextView = view.findViewById(R.id.stb_vod_player_item_length_and_rate)
        var blockedView: View = view.findViewById(R.id.player_content_blocked_view)
        var blockedContentView: TextView = view.findViewById(R.id.stb_content_blocked_geo_header)

        /**
         * A null movie clears both texts and takes the non-blocked branch, which shows the empty
         * main content.
         */
        fun bind(vodNew: Movie?) {
            if (vodNew != null) {
                nameView.text = vodNew.name
                // Length is formatted with localized hour, minute and second tags; a null age
                // rating is passed as an empty string.
                lengthRateView.text = view.context.getString(
                    R.string.atb_tv_show_length_rate,
                    DateFormatUtils.formServerVodLengthToDoganStyle(
                        vodNew.length,
                        this.lengthRateView.context.getString(R.string.stb_vod_length_hour_tag),
                        this.lengthRateView.context.getString(R.string.stb_vod_length_minutes_tag),
                        this.lengthRateView.context.getString(R.string.stb_vod_length_seconds),
                        true
                    ),
                    vodNew.ageRating ?: ""
                )
            } else {
                lengthRateView.text = ""
                nameView.text = ""
            }

            if (vodNew?.isBlockedByAcl == true) {
                blockedContentView.text = view.context.getString(R.string.geo_content_blocked_error_with_name, vodNew?.name ?: "")
                // INVISIBLE keeps the main content's layout space while the movie is blocked; the
                // other branch uses GONE for the blocked view, which frees its space.
                mainContentView.visibility = View.INVISIBLE
                blockedView.visibility = View.VISIBLE
            } else {
                blockedView.visibility = View.GONE
                mainContentView.visibility = View.VISIBLE
            }
        }

    }
}
