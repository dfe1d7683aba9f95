/*
 * Renders one focusable set-top-box card for a VOD item: a Glide-loaded poster, a name caption,
 * favorite and watched marks, and a block overlay for items blocked by ACL. Assigning vod drives
 * the card: it reads the image URL and flags from the item's concrete type, then either shows the
 * overlay or updates the marks and starts the image load. The focus listener, the Glide listener
 * and the vod setter share posterLoadingError, isPlaceholderByDefault and isBlockedByAcl. From
 * these flags the shadow is shown only while the card is focused and the poster is a placeholder
 * or has failed.
 */
package com.tordanor.android.base_ui.stb.base_lean_back.item_views

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.target.Target
import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_core.domain.movie.Vod
import com.tordanor.android.base_core.domain.tv_show.TvShowDashboardEpisode
import com.tordanor.android.base_ui.R
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.utils.getResIdFromAttribute

/**
 * isCanBeFavorite and isCanBeWatched are card-level switches; a mark appears only when both the
 * switch and the item's own flag are true.
 */
class StbVodItemView @JvmOverloads constructor(context: Context,
                                               attrs: AttributeSet? = null,
                                               defStyleAttr: Int = 0,
                                               private val isCanBeFavorite: Boolean,
                                               private val isCanBeWatched: Boolean) : FrameLayout(context, attrs, defStyleAttr) {
    private lateinit var backImageView: ImageView
    private lateinit var shadowImageView: ImageView


    lateinit var target: DrawableImageViewTarget

    /**
     * Set to true when the load fails or when a placeholder was drawn, and set to false when a
     * real poster arrives.
     */
    private var posterLoadingError: Boolean = false
    /**
     * True when the current item has a null or empty image URL.
     */
    private var isPlaceholderByDefault: Boolean = false

    /**
     * While this is true, focus changes leave the shadow alone and the Glide callbacks hide the
     * caption.
     */
    private var isBlockedByAcl: Boolean = false

    init {
        inflate(context, R.layout.stb_vod_item_view, this)

        backImageView = findViewById(R.id.vStbVodItemImageView)
        shadowImageView = findViewById(R.id.vStbVodItemImageViewShadow)
        // Every loadImage call draws into this target, which wraps backImageView.
        target = DrawableImageViewTarget(backImageView)

        isFocusable = true
        isFocusableInTouchMode = true
        setOnFocusChangeListener { _, hasFocus ->
            if (!isBlockedByAcl) shadowImageView.visibility = if (hasFocus && (isPlaceholderByDefault || posterLoadingError)) VISIBLE else INVISIBLE
        }
    }

    /**
     * Applies the same rule as the focus listener, so a newly assigned item matches the card's
     * current focus.
     */
    private fun setupShadowVisibilyty(hasFocus: Boolean) {
        if (!isBlockedByAcl) shadowImageView.visibility = if (hasFocus && (isPlaceholderByDefault || posterLoadingError)) VISIBLE else INVISIBLE
    }

    var vod: Vod? = null
        set(value) {
            findViewById<TextView>(R.id.stb_content_blocked_geo_header).text = value?.name ?: ""
            var isFavoriteVod = false
            var isWatched = false
            val img: String?
            when (value) {
                is TvShowDashboardEpisode -> {
                    // The first non-null URL wins: show portrait, then episode portrait, then show
                    // background, then episode background. For example, if the show portrait is
                    // null and the episode portrait is "a", the result is "a".
                    img = value.tvShow?.portraitImageUrl ?: (value.episode.portraitImageUrl ?: (value.tvShow?.backgroundImageUrl ?: value.episode.backgroundImageUrl))
                    isFavoriteVod = value.tvShow?.isFavorite ?: false
                    isWatched = value.episode.watched ?: false
                    isBlockedByAcl = value.tvShow?.isBlockedByAcl ?: false
                }
                is Movie -> {
                    img = value.img
                    isFavoriteVod = value.isFavorite
                    isWatched = value.watched
                    isBlockedByAcl = value.isBlockedByAcl
                }
                else -> {
                    img = null
                    isBlockedByAcl = false
                }
            }
            // An empty URL counts as a placeholder just like null.
            isPlaceholderByDefault = img.isNullOrEmpty()
            field = value
            // posterLoadingError still holds the previous load's result here until the new load
            // calls back.
            setupShadowVisibilyty(hasFocus())
            // When the item is blocked, only the overlay and header change; the marks, poster and
            // name are not updated.
            if (isBlockedByAcl) {
                findViewById<TextView>(R.id.stb_content_blocked_geo_header).text = value?.name ?: ""
                findViewById<View>(R.id.stb_content_block_view).visibility = View.VISIBLE
            } else {
                findViewById<View>(R.id.stb_content_block_view).visibility = View.GONE
                setupFavoriteView(isFavoriteVod && isCanBeFavorite)
                setupWatchedView(isWatched && isCanBeWatched)
                loadImage(img)
                findViewById<AppCompatTextView>(R.id.vStbVodItemName)!!.text = value?.name
            }
        }

    private fun setupWatchedView(isWatched: Boolean) {
        if (isWatched) {
            findViewById<AppCompatTextView?>(R.id.vStbVodWatchedMark)?.visibility = View.VISIBLE
        } else {
            findViewById<AppCompatTextView?>(R.id.vStbVodWatchedMark)?.visibility = View.GONE
        }
    }

    private fun setupFavoriteView(isFavorite: Boolean) {
        if (isFavorite) {
            findViewById<AppCompatImageView?>(R.id.vStbVodFavMark)?.visibility = View.VISIBLE
        } else {
            findViewById<AppCompatImageView?>(R.id.vStbVodFavMark)?.visibility = View.GONE
        }
    }

    private val listener = object : RequestListener<Drawable> {
        // Returning false lets Glide go on with its normal failure handling for the target.
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
            findViewById<AppCompatTextView>(R.id.vStbVodItemName)!!.visibility = if (isBlockedByAcl) View.GONE else View.VISIBLE
            posterLoadingError = true
            return false
        }

        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?,
                                     isFirstResource: Boolean): Boolean {
            // With no URL, the image that arrives is not a real poster, so the caption stays
            // visible. The flag is set as if the load had failed, which lets focus show the
            // shadow.
            if (isPlaceholderByDefault) {
                findViewById<AppCompatTextView>(R.id.vStbVodItemName)!!.visibility = if (isBlockedByAcl) View.GONE else View.VISIBLE
                posterLoadingError = true
            } else {
                findViewById<AppCompatImageView>(R.id.vStbVodItemImageViewShadow)!!.visibility = View.GONE
                findViewById<AppCompatTextView>(R.id.vStbVodItemName)!!.visibility = View.GONE
                posterLoadingError = false
            }
            return false
        }
    }

    private fun loadImage(url: String?) {
        // getWidth and getHeight return the laid-out size, which is 0 before the first layout
        // pass.
        val width: Int = backImageView.findViewById<AppCompatImageView>(R.id.vStbVodItemImageView).width
        val height: Int = backImageView.findViewById<AppCompatImageView>(R.id.vStbVodItemImageView).height

        val glideOptions = RequestOptions.bitmapTransform(GlideHelper.getMultipleCenterCropTransforamtion(10))
                .override(width, height)
        // A null URL becomes an empty string. The fallback drawable comes from the theme attribute
        // tv_no_logo_vod_vertical.
        GlideHelper.loadImage(target, url ?: "",
                false, glideOptions, getResIdFromAttribute(context, R.attr.tv_no_logo_vod_vertical), glideOptions, "235x332", "137x193", listener)
    }
}
