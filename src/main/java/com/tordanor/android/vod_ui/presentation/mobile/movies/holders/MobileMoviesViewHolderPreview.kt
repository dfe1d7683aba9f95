/*
 * A RecyclerView view holder that fills a movie preview card from a nullable Movie. Caption, year,
 * resolution, age rating and description are each shown with the movie's value or hidden when it
 * is missing. bind also sets the watched mark and favorite icon, then starts a Glide poster load
 * whose listener decides whether the poster caption stays visible. isPlaceholderByDefault and
 * isBlockedItem are written at the start of bind and read by that listener, so they must be set
 * before the load begins. create inflates the card layout using the context of the parent's own
 * parent.
 */
package com.tordanor.android.vod_ui.presentation.mobile.movies.holders

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.target.Target
import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_ui.common.EllipsizeTextView
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.vod_ui.R

class MobileMoviesViewHolderPreview(view: View) : RecyclerView.ViewHolder(view) {
    var itemPoster: AppCompatImageView = view.findViewById(R.id.mobile_vod_item_poster_preview)
    /**
     * Typed nullable because the layout may not contain this view; setUpFavoriteViewState then
     * does nothing.
     */
    private var favoriteView: AppCompatImageView? = view.findViewById(R.id.mobile_vod_item_poster_caption_favorite_view)
    private var vodWatchedMark: AppCompatTextView = view.findViewById(R.id.mobile_vod_item_watched_mark)
    /**
     * True when the movie has no image URL, including when the movie itself is null; the listener
     * reads it to keep the caption visible.
     */
    var isPlaceholderByDefault: Boolean = false

    private var blockedView: ViewGroup = view.findViewById(R.id.mobile_content_block_view)
    private var blockedViewHeader: TextView = blockedView.findViewById(R.id.textView)
    /**
     * Lets the listener leave caption visibility alone, so the blocked branch of bind controls it.
     */
    private var isBlockedItem: Boolean = false

    fun bind(movie: Movie?) {
        // Both flags are assigned first, because the listener attached to the load below reads
        // them.
        isPlaceholderByDefault = movie?.img.isNullOrEmpty()
        isBlockedItem = movie?.isBlockedByAcl == true

        vodWatchedMark.visibility = if (movie?.watched == true) View.VISIBLE else View.GONE

        // The name fills both the list caption and the poster caption; a null or empty name hides
        // both.
        if (!movie?.name.isNullOrEmpty()) {
            itemView.findViewById<AppCompatTextView>(R.id.mobile_vod_preview_caption_preview_list).text = movie?.name
            itemView.findViewById<TextView>(R.id.mobile_vod_item_poster_caption_preview).text = movie?.name

            itemView.findViewById<AppCompatTextView>(R.id.mobile_vod_preview_caption_preview_list).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.mobile_vod_item_poster_caption_preview).visibility = View.VISIBLE
        } else {
            itemView.findViewById<AppCompatTextView>(R.id.mobile_vod_preview_caption_preview_list).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.mobile_vod_item_poster_caption_preview).visibility = View.GONE
        }

        // A null movie or null year counts as 0 and hides the row; a year of 2015 is shown as
        // "2015".
        if ((movie?.year ?: 0) == 0) {
            itemView.findViewById<AppCompatTextView>(R.id.mobile_vod_preview_year_preview_list).visibility = View.GONE
        } else {
            itemView.findViewById<AppCompatTextView>(R.id.mobile_vod_preview_year_preview_list).text = movie?.year.toString()
            itemView.findViewById<AppCompatTextView>(R.id.mobile_vod_preview_year_preview_list).visibility = View.VISIBLE
        }

        if (movie?.resolution.isNullOrEmpty()) {
            itemView.findViewById<AppCompatTextView>(R.id.mobile_vod_preview_resolution_preview_list).visibility = View.GONE
        } else {
            itemView.findViewById<AppCompatTextView>(R.id.mobile_vod_preview_resolution_preview_list).text = movie?.resolution
            itemView.findViewById<AppCompatTextView>(R.id.mobile_vod_preview_resolution_preview_list).visibility = View.VISIBLE
        }

        if (movie?.ageRating.isNullOrEmpty()) {
            itemView.findViewById<AppCompatTextView>(R.id.mobile_vod_preview_rate_preview_list).visibility = View.GONE
        } else {
            itemView.findViewById<AppCompatTextView>(R.id.mobile_vod_preview_rate_preview_list).text = movie?.ageRating
            itemView.findViewById<AppCompatTextView>(R.id.mobile_vod_preview_rate_preview_list).visibility = View.VISIBLE
        }

        if (movie?.description.isNullOrEmpty()) {
            itemView.findViewById<EllipsizeTextView>(R.id.mobile_vod_preview_description_preview_list).visibility = View.GONE
        } else {
            itemView.findViewById<EllipsizeTextView>(R.id.mobile_vod_preview_description_preview_list).text = movie?.description
            itemView.findViewById<EllipsizeTextView>(R.id.mobile_vod_preview_description_preview_list).visibility = View.VISIBLE
        }

        favoriteView?.let { setUpFavoriteViewState(movie?.isFavorite == true) }

        val target = DrawableImageViewTarget(itemPoster)
        // The corner radius comes from a dimension resource; the !! throws if the context or its
        // resources are null.
        val requestOptions710 = GlideHelper.getRequestOptionsCropCenterWithCornerAndResizingImgToNormal(itemView.context?.resources?.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_10px_10dp)!!)

        // The placeholder drawable id is resolved from the current theme's custom_theme_vod_logo
        // attribute.
        val placeHolderId = (itemView.context?.run {
            getResIdFromAttribute(this, R.attr.custom_theme_vod_logo)
        })!!

        // requestListener is passed so that caption visibility follows whether the poster load
        // succeeds or fails.
        GlideHelper.loadImage(target, movie?.img, false, requestOptions710, placeHolderId, requestOptions710, "235x332", "137x193",
                requestListener)

        // For blocked items, caption and poster become INVISIBLE, which keeps their layout space.
        // The block view is then shown, naming the movie or using an empty name. Otherwise the
        // caption is left to the name check above and to the listener.
        if (movie?.isBlockedByAcl == true) {
            itemView.findViewById<TextView>(R.id.mobile_vod_item_poster_caption_preview).visibility = View.INVISIBLE
            itemPoster.visibility = View.INVISIBLE
            blockedViewHeader.text = itemView.context.getString(R.string.geo_content_blocked_error_with_name, movie.name ?: "")
            blockedView.visibility = View.VISIBLE
        } else {
            blockedView.visibility = View.GONE
            itemPoster.visibility = View.VISIBLE
        }
    }

    /**
     * Public so a caller can toggle the favorite icon without rebinding the whole card.
     */
    fun setUpFavoriteViewState(favorite: Boolean) {
        favoriteView?.apply {
            visibility = if (favorite)
                View.VISIBLE
            else View.GONE
        }
    }

    // Shows the poster caption when no poster image is available
    private var requestListener: RequestListener<Drawable> = object : RequestListener<Drawable> {
        // On failure the caption is shown so the card still names the movie. Returning false lets
        // Glide continue its own handling of the target.
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
            if (isBlockedItem) return false
            itemView.findViewById<TextView>(R.id.mobile_vod_item_poster_caption_preview).visibility = View.VISIBLE
            return false
        }

        // When there is no image URL the caption is kept; when there is one, it is hidden so the
        // loaded poster is not covered. Returning false lets Glide set the drawable itself.
        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
            if (isBlockedItem) return false
            if (isPlaceholderByDefault) {
                itemView.findViewById<TextView>(R.id.mobile_vod_item_poster_caption_preview).visibility = View.VISIBLE
            } else {
                itemView.findViewById<TextView>(R.id.mobile_vod_item_poster_caption_preview).visibility = View.GONE
            }
            return false
        }
    }

    companion object {

        fun create(parent: ViewGroup): MobileMoviesViewHolderPreview {
            // The cast throws ClassCastException unless the parent's parent is a ConstraintLayout.
            // attachToRoot is false because RecyclerView attaches item views itself.
            val view = LayoutInflater.from((parent.parent as ConstraintLayout).context)
                    .inflate(R.layout.mobile_movies_list_item_preview, parent, false)
            return MobileMoviesViewHolderPreview(view)
        }
    }
}
