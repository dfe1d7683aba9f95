/*
 * Binds a continue-watching card for a Vod that may be a Movie, a TvShowDashboardEpisode or any
 * other Vod. bind first reduces the item to a common set of values: image URL, size strings,
 * duration and saved position in milliseconds, and blocked and favorite flags. From these it draws
 * the favorite marker, the progress bar and its time text, the image through GlideHelper, the name
 * and the blocked overlay. Other Vod types get neutral values: no image, no progress, not blocked
 * and not favorite. The only state kept between binds is isPlaceholderByDefault, and each bind
 * overwrites it.
 */
package com.tordanor.android.mainscreen_ui.presentation.mobile.rows

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.RequestOptions.bitmapTransform
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_core.domain.movie.Vod
import com.tordanor.android.base_core.domain.tv_show.TvShowDashboardEpisode
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.mainscreen_ui.R

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class MobileMainRowsVodContinueWatchingHolder(private val view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Each bind sets this to whether the chosen image URL was null or empty.
     */
    private var isPlaceholderByDefault = false
    private val bgView = view.findViewById<ImageView>(R.id.mobile_main_rows_vod_continue_watching_image)
    private val nameView = view.findViewById<TextView>(R.id.mobile_main_rows_vod_continue_watching_name_view)
    private val progressView = view.findViewById<ProgressBar>(R.id.mobile_main_rows_vod_continue_watching_progress_bar_view)
    private val timeView = view.findViewById<TextView>(R.id.mobile_main_rows_vod_continue_watching_time_view)
    private var favoriteView = view.findViewById<AppCompatImageView>(R.id.mobile_main_rows_vod_continue_watching_favorite_view)

    /**
     * Theme fallback image, resolved once and passed to GlideHelper as the error image.
     */
    private val defaultImage: Int? = view.context.getResIdFromAttribute(R.attr.tv_no_logo_vod_horizontal)
    var target = DrawableImageViewTarget(bgView)
    /**
     * Built once per holder from GlideHelper's transformation with the card radius, rounding only
     * the TOP corners; the same options are passed twice to every image load.
     */
    private var requestOptionsMovie = bitmapTransform(GlideHelper.getMultipleCenterCropResizeTransformation(itemView.context.resources.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_10px_10dp), RoundedCornersTransformation.CornerType.TOP))

    private val blockedViewHeader: TextView
    private val blockedView: ViewGroup

    /**
     * blockedViewHeader is looked up inside blockedView, so blockedView must be assigned first.
     */
    init {
        blockedView = view.findViewById(R.id.mobile_content_block_view)
        blockedViewHeader = this.blockedView.findViewById(R.id.textView)
    }

    fun bind(item: Vod) {
        val image: String?
        val duration: Long
        val currentPosition: Long
        val sizeW: String?
        val sizeH: String?
        val isContentBlocked: Boolean
        val isFavorite: Boolean

        // Filled on every bind so the text is ready if the overlay is shown; a null name formats
        // as empty.
        this.blockedViewHeader.text = view.context.getString(R.string.geo_content_blocked_error_with_name, item.name ?: "")

        // Each branch assigns every local declared above exactly once, which lets them stay vals.
        if (item is Movie) {
            // Only movies pass size strings to the image load; the other branches pass null for
            // both.
            sizeW = "235x332"
            sizeH = "137x193"
            // The length is a time string converted to milliseconds. A missing length gives 0, which
            // hides the progress bar and clears the time text.
            duration = item.length?.let { DateFormatUtils.getMillisFromVideoTimeString(it) } ?: 0
            // -1 marks a missing saved position and makes the progress check below fall into the
            // empty branch.
            currentPosition = item.latestPosition ?: -1
            isContentBlocked = item.isBlockedByAcl
            isFavorite = item.isFavorite
            image = item.img
        } else if (item is TvShowDashboardEpisode) {
            sizeW = null
            sizeH = null
            // Falls back in order: episode landscape, episode background, show landscape, then
            // show background; if all four are missing the result is null.
            image = item.episode.landscapeImageUrl ?: (item.episode.backgroundImageUrl ?: (item.tvShow?.landscapeImageUrl ?: item.tvShow?.backgroundImageUrl))
            duration = item.episode.length?.let { DateFormatUtils.getMillisFromVideoTimeString(it) } ?: 0
            currentPosition = item.episode.latestPosition ?: -1
            // A missing show counts as neither blocked nor favorite.
            isContentBlocked = item.tvShow?.isBlockedByAcl ?: false
            isFavorite = item.tvShow?.isFavorite ?: false
        } else {
            sizeW = null
            sizeH = null
            image = null
            duration = 0
            // Even with position 0, a duration of 0 still takes the empty-progress branch, because
            // the check below needs a positive duration.
            currentPosition = 0
            isContentBlocked = false
            isFavorite = false
        }

        favoriteView.visibility = if (isFavorite) View.VISIBLE else View.GONE

        // Progress is shown only when a position and a length are known. For example, position
        // 1,800,000 ms of duration 7,200,000 ms gives 1800000 / 7200000 * 100 = 25.
        if (duration > 0L && currentPosition != -1L) {
            progressView.max = 100
            progressView.progress = (currentPosition.toFloat() / duration.toFloat() * 100).toInt()
            // Both values use the same time format, joined by " - " and followed by a trailing
            // space.
            timeView.text = "${DateFormatUtils.formVideoTimeString(currentPosition)} - ${DateFormatUtils.formVideoTimeString(duration)} "
        } else {
            // A max of 0 leaves the bar empty for items without a saved position or length.
            progressView.max = 0
            progressView.progress = 0
            timeView.text = ""
        }

        // A null URL and an empty string both count as placeholder.
        isPlaceholderByDefault = (image == null || image.isEmpty())
        GlideHelper.loadImage(target, image, false, requestOptionsMovie, defaultImage!!, requestOptionsMovie, sizeW, sizeH)
        nameView.text = item.name
        // Set in both directions on each bind, so a reused holder drops the previous item's
        // overlay. Unlike the TV show holder, the name stays visible here.
        if (isContentBlocked) blockedView.visibility = View.VISIBLE else blockedView.visibility = View.GONE
    }

    companion object {
        fun create(parent: ViewGroup): MobileMainRowsVodContinueWatchingHolder {
            return MobileMainRowsVodContinueWatchingHolder(LayoutInflater.from(parent.context).inflate(R.layout.mobile_main_rows_vod_continue_watching_layout, parent, false))
        }
    }
}
