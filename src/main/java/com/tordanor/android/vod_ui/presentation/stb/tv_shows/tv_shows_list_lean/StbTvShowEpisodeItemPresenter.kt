/*
 * Leanback presenter that builds and fills episode cards for a TV show, using one of two layouts
 * chosen by isPlayerType. onCreateViewHolder inflates the card, tints its text views through the
 * painter and sets the shared key listener. The ViewHolder looks up its views and format strings
 * once, and bind fills them from a TvShowEpisode and loads the poster with Glide. Hover state is
 * not stored per item: it is recomputed through isEpisodeSelected on attach and cleared on detach.
 * seasonPosterUrl is read at each bind, so changing it only affects cards bound afterwards.
 */
package com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.leanback.widget.Presenter

import com.bumptech.glide.request.RequestOptions
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.tv_show.TvShowEpisode
import com.tordanor.android.base_ui.common.ProportionalScreenLayout
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.vod_ui.R

class StbTvShowEpisodeItemPresenter(
    var vodItemKeyListener: View.OnKeyListener,
    var painter: ViewsFabric.BaseStbViewPainter,
    var isEpisodeSelected: ((Presenter.ViewHolder?) -> Boolean)?,
    private val isPlayerType: Boolean = false,
    var seasonPosterUrl: String? = null
) : Presenter() {

    /**
     * Holders of another type are ignored; the item must be a TvShowEpisode or null, or the cast
     * throws.
     */
    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder?, item: Any?) {
        (viewHolder as? ViewHolder)?.bind(item as TvShowEpisode?, seasonPosterUrl)
    }

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        // The layout and the ViewHolder's formats and corner radius are chosen by the same flag,
        // so they always match.
        val view = if (isPlayerType) {
            LayoutInflater.from(parent.context)
                .inflate(R.layout.stb_tv_show_player_episode_item, parent, false)
        } else {
            LayoutInflater.from(parent.context)
                .inflate(R.layout.stb_tv_show_episode_item, parent, false)
        }
        // The card must be focusable so D-pad focus can land on it, because the key listener set
        // below only receives keys while the card has focus.
        view.isFocusable = true
        val viewHolder = ViewHolder(view, isPlayerType)
        val containerView =
            view.findViewById<ProportionalScreenLayout>(R.id.stb_tv_show_episodes_item_main_container)
        // In the player layout the name view keeps its layout colour, while the other text views
        // are tinted in both layouts.
        if (!isPlayerType) {
            viewHolder.nameView?.let { painter.paintTextColorHoveredUnfocusMainInButtons(it) }
        }
        viewHolder.lengthView?.let { painter.paintTextColorHoveredUnfocusMainInButtons(it) }
        viewHolder.resolutionView?.let { painter.paintTextColorHoveredUnfocusMainInButtons(it) }
        viewHolder.releaseView?.let { painter.tvShowEpisodeCardPainterSecondaryText(it) }

        // One listener instance is shared by every card this presenter creates, so it must tell
        // cards apart by the View it is given.
        view.setOnKeyListener(vodItemKeyListener)

        return viewHolder
    }

    override fun onViewAttachedToWindow(holder: Presenter.ViewHolder?) {
        // Without a callback every card attaches un-hovered.
        val isHovered = isEpisodeSelected?.invoke(holder) ?: false

        // Each text view is set on its own, as well as the card itself.
        holder?.view?.isHovered = isHovered
        (holder as? ViewHolder)?.nameView?.isHovered = isHovered
        (holder as? ViewHolder)?.lengthView?.isHovered = isHovered
        (holder as? ViewHolder)?.resolutionView?.isHovered = isHovered
        (holder as? ViewHolder)?.releaseView?.isHovered = isHovered

        super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: Presenter.ViewHolder?) {
        // Clearing the flag on detach means a recycled view starts un-hovered until the next
        // attach recomputes it.
        holder?.view?.isHovered = false
        (holder as? ViewHolder)?.nameView?.isHovered = false
        (holder as? ViewHolder)?.lengthView?.isHovered = false
        (holder as? ViewHolder)?.resolutionView?.isHovered = false
        (holder as? ViewHolder)?.releaseView?.isHovered = false
        super.onViewDetachedFromWindow(holder)
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder?) {
    }

    /**
     * Holds view references and format strings that are looked up once per inflated view, so bind
     * does no lookups.
     */
    class ViewHolder(view: View, private val isPlayerType: Boolean = false) :
        Presenter.ViewHolder(view) {
        val noLogo = R.drawable.ic_tv_shows_preview_episode_no_logo_land
        /**
         * These are nullable because a layout may lack an id; every use is a safe call, so a
         * missing view is simply skipped.
         */
        var nameView: AppCompatTextView?
        var lengthView: AppCompatTextView?
        var resolutionView: AppCompatTextView?
        var releaseView: AppCompatTextView?
        var posterView: AppCompatImageView?
        var vodWatchedMark: AppCompatTextView?
        val nameStringFormat: String
        val releaseStringFormat: String
        val resolutionStringFormat: String
        val lengthStringFormat: String
        val requestOption: RequestOptions

        init {
            nameView = view.findViewById(R.id.stb_tv_show_episode_item_name)
            lengthView = view.findViewById(R.id.stb_tv_show_episode_lenght_view)
            resolutionView = view.findViewById(R.id.stb_tv_show_episode_resolution_view)
            releaseView = view.findViewById(R.id.stb_tv_show_episode_release_date_view)
            posterView = view.findViewById(R.id.tv_show_episode_poster)
            vodWatchedMark = view.findViewById(R.id.stb_vod_item_watched_mark)
            nameStringFormat = view.context.resources.getString(R.string.stb_tv_show_episode)
            // The center-crop transformation uses the card corner radius in the player layout and
            // 0 otherwise.
            requestOption = RequestOptions.bitmapTransform(
                GlideHelper.getMultipleCenterCropTransforamtion(
                    if (isPlayerType) view.context?.resources?.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_10px_10dp)!! else 0
                )
            )
            // Each format string comes in a list variant and a player variant, chosen the same way
            // as the layout.
            lengthStringFormat = if (!isPlayerType) {
                view.context.resources.getString(R.string.stb_tv_show_length)
            } else {
                view.context.resources.getString(R.string.stb_tv_show_player_length)
            }
            resolutionStringFormat = if (!isPlayerType) {
                view.context.resources.getString(R.string.stb_tv_show_resolution)
            } else {
                view.context.resources.getString(R.string.stb_tv_show_player_resolution)
            }
            releaseStringFormat = if (!isPlayerType) {
                view.context.resources.getString(R.string.stb_tv_show_release)
            } else {
                view.context.resources.getString(R.string.stb_tv_show_player_release)
            }
        }

        fun bind(item: TvShowEpisode?, additionalUrl: String?) {
            // A null item leaves every view showing the previous bind's content, since
            // onUnbindViewHolder clears nothing.
            item?.apply {
                // The name format receives displayNumber first and then name.
                nameView?.text = String.format(nameStringFormat, displayNumber, name)
                // A null watched flag counts as not watched, and GONE also frees the mark's space.
                vodWatchedMark?.visibility = if (watched == true) View.VISIBLE else View.GONE
                lengthView?.text = String.format(lengthStringFormat, length)
                resolutionView?.text = String.format(resolutionStringFormat, resolution)
                releaseView?.text = String.format(
                    releaseStringFormat,
                    releaseTime?.let {
                        // releaseTime is in seconds and is turned into milliseconds, for example
                        // 1600000000 becomes 1600000000000. A null releaseTime is passed to the
                        // format as a null argument.
                        DateFormatUtils.formatMillisToDayShortMonthYear(it.toInt() * 1000L)
                    })

                posterView?.apply {
                    val requstManager = GlideApp.with(this)
                    landscapeImageUrl?.let { imageUrl ->
                        // the season poster, if any, is loaded as the thumbnail of the episode image
                        GlideHelper.formRequest(
                            requstManager,
                            imageUrl,
                            requestOption,
                            additionalUrl?.let {
                                // The season-poster request has no thumbnail of its own and uses
                                // the same noLogo error drawable.
                                GlideHelper.formRequest(
                                    requstManager,
                                    additionalUrl,
                                    requestOption,
                                    null,
                                    noLogo,
                                    null
                                )
                            },
                            noLogo,
                            null
                        ).into(posterView!!)
                    } ?: let {
                        // Without an episode image the season poster is loaded directly. If that
                        // URL is also null, Glide fails the load and shows noLogo.
                        requstManager
                            .load(additionalUrl)
                            .apply(requestOption)
                            .error(noLogo)
                            .into(posterView!!)
                    }
                }
            }
        }
    }
}
