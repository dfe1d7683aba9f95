/*
 * Binds a Movie or TvShow to one poster cell of a RecyclerView row. bind reads the item's image
 * URL, favourite, watched and ACL flags, then either shows a blocked overlay or loads the poster
 * through GlideHelper. The fields isBlockedByAcl and isPlaceholderByDefault are set in bind and
 * read later by the Glide listener callbacks, so bind must set them before loadImage starts the
 * request. The listener decides whether the name text stays visible over the finished image.
 * create inflates the layout and schedules a sync of the overlay width to the poster width.
 */
package com.tordanor.android.mainscreen_ui.presentation.mobile.rows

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
import com.tordanor.android.base_core.domain.movie.Vod
import com.tordanor.android.base_core.domain.tv_show.TvShow
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.mainscreen_ui.R

/**
 * isCanBeFavorite gates the favourite icon: the icon shows only when both this flag and the item's
 * own favourite flag are true.
 */
class MobileMainRowsVodImageHolder(private var view: View, private val isCanBeFavorite: Boolean) :
        RecyclerView.ViewHolder(view) {

    /**
     * Nullable, so every use goes through a safe call and a missing name view is simply skipped.
     */
    private val textView: AppCompatTextView? = itemView.findViewById(R.id.mobile_main_rows_vod_name)
    private val imageView: ImageView = itemView.findViewById(R.id.mobile_main_rows_vod_image)
    private var favoriteView: AppCompatImageView = view.findViewById(R.id.mobile_main_rows_vod_favorite)
    /**
     * Theme resource id used as the error image. loadImage asserts it non-null with !!, so a theme
     * without custom_theme_vod_logo makes the first load throw.
     */
    private val defaultImage = itemView.context?.getResIdFromAttribute(R.attr.custom_theme_vod_logo)
    private var vodWatchedMark: AppCompatTextView = view.findViewById(R.id.mobile_vod_item_watched_mark)

    /**
     * Kept as fields because the Glide listener runs after bind returns and reads these values
     * then.
     */
    private var isBlockedByAcl = false
    private var isPlaceholderByDefault = false

    /**
     * Reused across binds, so each new load goes into the same Glide target for this cell.
     */
    var target: DrawableImageViewTarget? = DrawableImageViewTarget(imageView)
    /**
     * Built once per holder with the corner radius in pixels; the !! makes construction throw if
     * the context or resources are null.
     */
    private var requestOptionsMovie: RequestOptions = GlideHelper.run {
        val rawConerRadius = itemView.context?.resources?.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_10px_10dp)!!
        RequestOptions.bitmapTransform(getMultipleCenterCropResizeTransformation(rawConerRadius))
    }

    /**
     * Both callbacks return false, so Glide still does its default work of putting the error
     * drawable or the loaded image on the target.
     */
    private val listener = object : RequestListener<Drawable> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
            if (!isBlockedByAcl) textView?.visibility = View.VISIBLE
            return false
        }

        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
            // When the URL was null or empty, the drawable is only a fallback, so the name stays
            // visible unless the item is blocked. For a real poster the name becomes INVISIBLE,
            // which keeps its layout space.
            if (isPlaceholderByDefault && !isBlockedByAcl) textView?.visibility = View.VISIBLE else textView?.visibility = View.INVISIBLE
            return false
        }
    }

    /**
     * Cast to ViewGroup so that its header TextView can be looked up inside it.
     */
    private val blockedView = view.findViewById<View>(R.id.mobile_content_block_view) as ViewGroup
    private val blockedViewHeader = blockedView.findViewById<TextView>(R.id.textView)

    /**
     * Movies supply the image, ACL, favourite and watched flags plus two size strings. TV shows
     * supply only the image, favourite and ACL flags, so isWatched stays false and both sizes stay
     * null.
     */
    fun bind(item: Vod) {
        var portraitURL: String? = null
        var preferredSize: String? = null
        var size: String? = null
        var isFavorite = false
        var isWatched = false
        if (item is Movie) {
            portraitURL = item.img
            isBlockedByAcl = item.isBlockedByAcl
            isFavorite = item.isFavorite
            isWatched = item.watched
            preferredSize = "235x332"
            size = "137x193"
        } else if (item is TvShow) {
            portraitURL = item.portraitImageUrl
            isFavorite = item.isFavorite
            isBlockedByAcl = item.isBlockedByAcl
        }

        // A blocked item shows only the overlay, with the item name in its message. The favourite
        // icon, watched mark and name text are hidden, and no image load is started.
        if (isBlockedByAcl) {
            favoriteView.setVisibility(View.GONE)
            vodWatchedMark.setVisibility(View.GONE)
            blockedViewHeader.setText(view.context.getString(R.string.geo_content_blocked_error_with_name, item.name ?: ""))
            textView?.visibility = View.INVISIBLE
            blockedView.setVisibility(View.VISIBLE)
        } else {
            blockedView.setVisibility(View.GONE)
            vodWatchedMark.setVisibility(if (isWatched) View.VISIBLE else View.GONE)
            favoriteView.setVisibility(if (isFavorite && isCanBeFavorite) View.VISIBLE else View.GONE)
            // Must be set before loadImage, because the listener reads it when the request
            // finishes.
            isPlaceholderByDefault = (portraitURL == null || portraitURL.isEmpty())
            loadImage(portraitURL, preferredSize, size)
            textView?.text = item.name

        }
    }


    /**
     * Re-applies the theme logo as the error drawable on every call. It then hands the same
     * options twice, the logo id, both size strings and the listener to GlideHelper.
     */
    private fun loadImage(url: String?, prefferedSize: String?, additionalSize: String?) {
        val defaultImage67dp = defaultImage!!
        requestOptionsMovie = requestOptionsMovie.error(defaultImage67dp) as RequestOptions
        GlideHelper.loadImage(target, url, false, requestOptionsMovie, defaultImage67dp, requestOptionsMovie, prefferedSize, additionalSize, listener)
    }

    fun updateBlockedSize() {
        // Match the blocked overlay width to the poster image once it is laid out
        view.post {
            blockedView.layoutParams?.width = imageView.width
        }
    }

    companion object {
        /**
         * The overlay width is synced right after construction. The posted block runs after the
         * holder's first layout, when the image width is known.
         */
        fun create(parent: ViewGroup, isCanBeFavorite: Boolean): MobileMainRowsVodImageHolder {
            val view = LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.mobile_main_rows_vod_type_image_holder, parent, false)
            val holder = MobileMainRowsVodImageHolder(view, isCanBeFavorite)
            holder.updateBlockedSize()
            return holder
        }
    }
}
