/*
 * Binds one featured movie card: its name, favorite and watched marks, a rounded gradient overlay,
 * a poster loaded at the card's measured size, and a geo-block overlay for movies blocked by ACL.
 * bind accepts any Vod, but only a Movie supplies the marks, the poster link and the block state;
 * for other Vods only the name text is filled in. Poster loading and overlay resizing run inside
 * view.post, so they read the poster's size after layout. updateBlockedSize is called on its own
 * and makes the block overlay as tall as the poster.
 */
package com.tordanor.android.vod_ui.presentation.mobile.movies.holders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_core.domain.movie.Vod
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.common.helpers.ScaleTransformation
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.vod_ui.R

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class MobileFCMoviesHolder(private val view: View, isFCEnable: Boolean) : RecyclerView.ViewHolder(view) {
    companion object {
        fun create(parent: ViewGroup, isFCEnable: Boolean): MobileFCMoviesHolder {
            val layoutInflater = LayoutInflater.from(parent.context).inflate(R.layout.mobile_vod_feature_item, parent, false)
            return MobileFCMoviesHolder(layoutInflater, isFCEnable)
        }
    }

    private val tvShowPoster: AppCompatImageView = view.findViewById(R.id.mobile_vod_feature_poster)
    private val tvShowPosterGradient: AppCompatImageView = view.findViewById(R.id.mobile_vod_feature_bg)
    private val tvShowName: AppCompatTextView = view.findViewById(R.id.mobile_vod_feature_name_view)
    private val favoriteView: AppCompatImageView = view.findViewById(R.id.mobile_vod_feature_favorite)
    private val typeCategoryTypeTV: AppCompatTextView = view.findViewById(R.id.mobile_vod_feature_view)
    private val vodWatchedMark: AppCompatTextView = view.findViewById(R.id.mobile_vod_item_watched_mark)
    /**
     * Resolved once per holder from the current theme and passed to GlideHelper.loadImage as its
     * error image.
     */
    private val errorImageResId: Int = view.context.getResIdFromAttribute(R.attr.tv_no_logo_vod_horizontal)
    private val blockedView: ViewGroup = view.findViewById(R.id.mobile_content_block_view)
    private val blockedViewHeader: TextView = blockedView.findViewById(R.id.textView)

    /**
     * Replaced with a new target around the poster on every bind. The posted load reads this field
     * when it runs, so it uses whichever target is current at that moment.
     */
    private var target: DrawableImageViewTarget? = null

    fun bind(vod: Vod?) {
        (vod as? Movie).let { movie ->
            tvShowName.text = vod?.name
            // Falls back to an empty name so the block message can still be formatted when vod or
            // its name is null.
            blockedViewHeader.text = view.context.getString(R.string.geo_content_blocked_error_with_name, vod?.name ?: "")
            target = DrawableImageViewTarget(tvShowPoster)
            favoriteView.visibility = if (movie?.isFavorite == true) View.VISIBLE else View.GONE
            vodWatchedMark.visibility = if (movie?.watched == true) View.VISIBLE else View.GONE

            // Fills the size placeholder in the URL template. If the movie or its URL is null, the
            // link stays null.
            val imageHorizontalLink = movie?.imageHorizontalUrl?.replace("{{size}}", "800x542")

            GlideApp.with(tvShowPosterGradient)
                .load(R.drawable.mobile_tv_show_info_gradient_selector)
                .apply(RequestOptions.bitmapTransform(RoundedCornersTransformation(tvShowPoster.context.resources.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_10px_10dp), 0, RoundedCornersTransformation.CornerType.ALL)))
                .into(tvShowPosterGradient)

            // Posted so that the poster has been laid out and the scale transformation gets its
            // real width and height instead of pre-layout values.
            view.post {
                val posterTransformation = MultiTransformation(ScaleTransformation(tvShowPoster.width, tvShowPoster.height),
                    RoundedCornersTransformation(tvShowPoster.context.resources.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_10px_10dp), 0, RoundedCornersTransformation.CornerType.ALL))

                GlideHelper.loadImage(target, imageHorizontalLink, false, RequestOptions.bitmapTransform(posterTransformation), errorImageResId,
                    RequestOptions.bitmapTransform(posterTransformation), "170x100", "53x31", null)
            }

            // Both branches set the visibility on every bind, so a recycled holder never keeps the
            // previous movie's block overlay.
            if (movie?.isBlockedByAcl == true) {
                blockedView.visibility = View.VISIBLE
            } else {
                blockedView.visibility = View.GONE
            }
        }
    }

    /**
     * Posted so the poster already has its laid-out height. If the overlay has no layout params
     * yet, nothing changes.
     */
    fun updateBlockedSize() {
        view.post {
            val layoutParams = blockedView.layoutParams
            if (layoutParams != null) {
                layoutParams.height = tvShowPoster.height
                blockedView.layoutParams = layoutParams
            }
        }
    }
}
