/*
 * Binds one TV show episode into a mobile list row: its name, a numbered label, a line combining
 * release date and length, a watched marker, and a poster under a gradient overlay. The companion
 * create inflates the row layout and gives the holder the season poster URL, which it keeps for
 * every later bind. bind accepts a null episode, in which case the texts are blank or formatted
 * from nulls. The gradient and the poster share one rounded center-crop transformation so that
 * their corners line up.
 */
package com.tordanor.android.vod_ui.presentation.mobile.tv_show.holders

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.tv_show.TvShowEpisode
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.vod_ui.R
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class MobileTvShowEpisodeHolder(view: View, posterUrl: String?) : RecyclerView.ViewHolder(view) {

    private val episodeNameView = view.findViewById<AppCompatTextView>(R.id.mob_tv_show_episode_name)
    private val episodeNumberView = view.findViewById<AppCompatTextView>(R.id.tv_show_episode_number)
    private val episodeDateTimeView = view.findViewById<AppCompatTextView>(R.id.mob_tv_show_episode_date_time)
    private val episodePosterView: AppCompatImageView? = view.findViewById<AppCompatImageView>(R.id.mobile_tv_show_poster)
    private val watchedLabel = view.findViewById<AppCompatImageView>(R.id.mobile_tv_show_episode_watched_label)
    private val episodePosterGradientView: AppCompatImageView = view.findViewById<AppCompatImageView>(R.id.mobile_tv_episode_show_item_bg)
    /**
     * Passed unchanged as the last argument of GlideHelper.loadImage on every bind, so every
     * episode bound by this holder shares it.
     */
    private var seasonPosterUrl: String? = posterUrl

    fun bind(item: TvShowEpisode?) {
        episodeNameView.text = item?.name
        episodeNumberView.text = itemView.context.getString(R.string.mobile_tv_show_preview_episode_number, item?.displayNumber)
        // Multiplies releaseTime by 1000 before formatting, so 1700000000 is passed as
        // 1700000000000; a null item or null time passes null instead.
        val releaseTime = DateFormatUtils.getReleaseTime(item?.releaseTime?.times(1000L))
        // Length is formatted with the localized minute and hour tags and without seconds.
        val vodLength = DateFormatUtils.formServerVodLengthToDoganStyle(item?.length, minutesTag = itemView.context.getString(R.string.stb_vod_length_minutes_tag), hourTag = itemView.context.getString(R.string.stb_vod_length_hour_tag), isWithSeconds = false)

        episodeDateTimeView.text = itemView.context.getString(R.string.mobile_tv_show_preview_date_time, releaseTime, vodLength)
        // A null item or a null watched flag counts as not watched, and the marker is removed from
        // layout.
        watchedLabel.visibility = if (item?.watched == true) View.VISIBLE else View.GONE
        val radius = itemView.context.resources.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_10px_10dp)
        // Center-crops first and then rounds all four corners with the resource radius and a zero
        // margin, so the rounding falls on the cropped edges.
        val roundedCorners = MultiTransformation<Bitmap>(CenterCrop(), RoundedCornersTransformation(radius, 0, RoundedCornersTransformation.CornerType.ALL))
        GlideApp.with(episodePosterGradientView).load(R.drawable.mobile_tv_show_info_gradient_selector).apply(RequestOptions.bitmapTransform(roundedCorners)).into(episodePosterGradientView)
        // The poster view is nullable, so a layout without it gets only the gradient; the same
        // rounded options go into both option arguments.
        if (episodePosterView != null) {
            val options = RequestOptions.bitmapTransform(roundedCorners)
            GlideHelper.loadImage(
                DrawableImageViewTarget(episodePosterView),
                item?.portraitImageUrl,
                false,
                requestOptions = options,
                errorResId = R.drawable.no_logo_vod_mobile,
                options,
                null,
                null,
                null,
                seasonPosterUrl,
            )
        }
    }

    companion object {
        fun create(
            parent: ViewGroup,
            painter: ViewsFabric.BaseMobViewPainter,
            posterUrl: String?,
        ): MobileTvShowEpisodeHolder {
            // attachToRoot is false because RecyclerView attaches the row itself, while parent
            // still supplies the layout params.
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.mob_tv_show_episode_item, parent, false)
            return MobileTvShowEpisodeHolder(view, posterUrl)
        }
    }
}
