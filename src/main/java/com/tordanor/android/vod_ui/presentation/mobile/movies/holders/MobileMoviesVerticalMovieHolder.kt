/*
 * Acts as the view holder for one vertical movie card: name, poster, favourite icon, watched mark,
 * or a blocked-content overlay in their place. `bind` picks between the blocked and normal
 * layouts. On the normal path it posts the poster load so that it runs once the view has a size.
 * The shared `listener` then decides whether the name text stays visible. It reads
 * `isBlockedByAcl` and `isPlaceholderByDefault`, which `bind` sets before the load starts, so both
 * flags must be assigned first.
 */
package com.tordanor.android.vod_ui.presentation.mobile.movies.holders

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.target.Target
import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.vod_ui.R

class MobileMoviesVerticalMovieHolder(private var view: View) : RecyclerView.ViewHolder(view) {

    private val textView = itemView.findViewById<AppCompatTextView>(R.id.mobile_vod_default_vertical_item_name)
    private val imageView = itemView.findViewById<ImageView>(R.id.mobile_vod_default_vertical_item_image)
    private var favoriteView = view.findViewById<AppCompatImageView>(R.id.mobile_vod_default_vertical_item_favorite)
    /**
     * This is a resource id resolved from a theme attribute, null only when there is no context;
     * `loadImage` dereferences it with `!!`.
     */
    private val defaultImage = itemView.context?.let { getResIdFromAttribute(it, R.attr.custom_theme_vod_logo) }
    private var vodWatchedMark: AppCompatTextView = view.findViewById(R.id.mobile_vod_item_watched_mark)
    var target = DrawableImageViewTarget(imageView)
    /**
     * The resize size is the view's size at construction, and again at each load once the view is
     * laid out, less 4dp on each axis.
     */
    private var requestOptionsMovie = formRequestOptionsForViewSize()

    /**
     * Takes the corner radius from a dimension, then height and width (in that order) each less
     * 4dp. For a 240x340 px view with 4dp = 8 px, this gives height 332 and width 232. Before
     * layout, both sizes are zero, so the results are negative.
     */
    private fun formRequestOptionsForViewSize(): RequestOptions =
        GlideHelper.getRequestOptionsCropCenterWithCornerAndResizingImgToViewSize(
            itemView.context?.resources?.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_10px_10dp)!!,
            view.height - view.context.resources.getDimensionPixelSize(R.dimen.margin_4dp),
            view.width - view.context.resources.getDimensionPixelSize(R.dimen.margin_4dp)
        )
    /**
     * True when the bound item has no image URL; the success callback uses it to keep the name
     * visible.
     */
    private var isPlaceholderByDefault: Boolean = false

    private val blockedView: ViewGroup = view.findViewById(R.id.mobile_content_block_view)
    private val blockedViewHeader: TextView = blockedView.findViewById(R.id.textView)
    /**
     * Copied from the item so the asynchronous Glide callbacks can check it after `bind` has
     * returned.
     */
    private var isBlockedByAcl: Boolean = false

    fun bind(
        item: Movie,
        isCanBeFavorite: Boolean
    ) {
        isBlockedByAcl = item.isBlockedByAcl

        // In the blocked branch no image is requested, and the name label is made invisible rather
        // than gone. The overlay text gets the item name, or an empty string when the name is
        // null.
        if (isBlockedByAcl) {
            vodWatchedMark.visibility = View.GONE
            favoriteView.visibility = View.GONE
            blockedViewHeader.text = view.context.getString(R.string.geo_content_blocked_error_with_name, item.name ?: "")
            textView?.visibility = View.INVISIBLE
            blockedView.visibility = View.VISIBLE
        } else {
            blockedView.visibility = View.GONE
            vodWatchedMark.visibility = if (item.watched) View.VISIBLE else View.GONE
            // This must be set before `loadImage`, because the listener reads it when the request
            // completes.
            isPlaceholderByDefault = item.img.isNullOrEmpty()
            // The favourite icon appears only when the item is a favourite and the caller allows
            // favourites.
            favoriteView.visibility = if (item.isFavorite && isCanBeFavorite) View.VISIBLE else View.GONE
            loadImage(item.img)
            textView?.text = item.name
        }
    }

    private fun loadImage(pictureUrl: String?) {
        // `post` defers the request until after layout, so `formRequestOptionsForViewSize` sees
        // the measured width and height.
        view.post {
            requestOptionsMovie = formRequestOptionsForViewSize().error(defaultImage!!)
            GlideHelper.loadImage(target, pictureUrl, false, requestOptionsMovie, defaultImage!!, requestOptionsMovie, "235x332", "137x193", listener)
        }
    }

    private val listener = object : RequestListener<Drawable> {
        // On failure the name is shown unless the item is blocked; returning false leaves Glide's
        // normal error handling in place.
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
            if (!isBlockedByAcl) {
                textView?.visibility = View.VISIBLE
            }
            return false
        }

        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
            // On success the name stays visible only when the item had no URL and is not blocked;
            // otherwise the poster replaces it.
            if (isPlaceholderByDefault && !isBlockedByAcl) {
                textView?.visibility = View.VISIBLE
            } else {
                textView?.visibility = View.INVISIBLE
            }
            return false
        }
    }

    companion object {
        fun create(
            parent: ViewGroup
        ): MobileMoviesVerticalMovieHolder {
            // The card is inflated with `attachToRoot` false, since RecyclerView attaches holder
            // views itself.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.mobile_vod_child_recycler_default_item, parent, false)
            return MobileMoviesVerticalMovieHolder(view)
        }
    }
}
