/*
 * Builds and binds TV show cards for a Leanback set-top-box row. onCreateViewHolder inflates a
 * card, sizes it from the display once per presenter, and attaches the key listener and a focus
 * listener. onBindViewHolder passes each TvShow to ViewHolder.bind, which sets the blocked view,
 * favorite mark and name, then loads the landscape poster through GlideHelper. The Glide listener
 * and makeOverlayVisible share the posterLoadingError, isBlockedByAcl and isPlaceholderByDefault
 * flags to decide whether the name and overlay are visible. onUnbindViewHolder hands the holder's
 * Glide target back to GlideHelper.
 */
package com.tordanor.android.base_ui.stb.base_lean_back.presenters

import android.app.Activity
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.leanback.widget.Presenter

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.target.Target
import com.tordanor.android.base_core.domain.tv_show.TvShow
import com.tordanor.android.base_ui.R
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.base_ui.views_fabric.ViewsFabric

class StbTvShowTypeBasePortraitItemPresenter(
    var vodItemKeyListener: View.OnKeyListener,
    var painter: ViewsFabric.BaseStbViewPainter,
    val isRecomendedGrid: Boolean = false,
    var isFavoriteEnable: Boolean,
    var focusEventListener: ((View, Boolean) -> Unit)? = null,
) : Presenter() {

    /**
     * Card size is cached across every holder this presenter creates, and zero means it has not
     * been computed yet.
     */
    private var itemWidth: Int = 0
    private var itemHeight: Int = 0

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any?) {
        // The cast allows null, and bind treats a null show as having no name, no image URL and no
        // block.
        val show = item as TvShow?
        (viewHolder as ViewHolder).bind(show, isRecomendedGrid, isFavoriteEnable)
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {
        if (viewHolder is ViewHolder) {
            // Only holders of this presenter's own ViewHolder type are handed to GlideHelper. Any
            // other holder is left untouched.
            GlideHelper.clearImageView(
                viewHolder.target.view.context,
                viewHolder.target,
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val layout = LayoutInflater.from(parent.context).inflate(
            R.layout.stb_tv_show_list_item_view,
            parent,
            false,
        )

        // Item size is computed once from the screen metrics
        if (itemWidth == 0 || itemHeight == 0) {
            val metrics = DisplayMetrics()
            (parent.context as Activity).windowManager?.defaultDisplay?.getMetrics(metrics)

            // For example, a 1920x1080 display gives 1920 / 4.57 = 420.13, truncated to 420, plus
            // 10 = 430 px wide, and 1080 / 4.42 = 244.34, truncated to 244 px high.
            itemWidth = (metrics.widthPixels / 4.57).toInt() + 10
            itemHeight = (metrics.heightPixels / 4.42).toInt()
        }
        layout.layoutParams = ViewGroup.MarginLayoutParams(itemWidth, itemHeight).apply {
            // Margins are raw pixels, 5 on the left and right.
            setMargins(5, 0, 5, 0)
        }

        layout.isFocusable = true
        val viewHolder = ViewHolder(layout)

        layout.setOnKeyListener(vodItemKeyListener)
        painter.paintTextColorHoveredSelectedDefaultInButtonsInactive(viewHolder.nameView)

        // The external focus listener runs first, then the card's own overlay state follows the
        // focus flag.
        layout.setOnFocusChangeListener { view, b ->

            focusEventListener?.let {
                it(view, b)
            }

            if (b) {
                viewHolder.makeOverlayVisible(true)
            } else {
                viewHolder.makeOverlayVisible(false)
            }
        }

        return viewHolder
    }

    class ViewHolder(view: View) : Presenter.ViewHolder(view) {
        var image: ImageView
        var nameView: AppCompatTextView
        /**
         * True when the show has no landscape URL, so whatever Glide delivers is the default
         * image, not a real poster.
         */
        private var isPlaceholderByDefault: Boolean = false
        private var isBlockedByAcl: Boolean = false
        var favMark: AppCompatImageView
        var vodWatchedMark: AppCompatTextView
        /**
         * True after a failed load or when only the default image is shown. makeOverlayVisible
         * reads it to keep the name visible on an unfocused card.
         */
        var posterLoadingError: Boolean = false
        var viewOverlay: View
        val blockedView: ViewGroup
        val blockedViewHeader: TextView

        init {
            image = view.findViewById(R.id.stb_tv_show_item_image)
            nameView = view.findViewById(R.id.stb_tv_show_item_name)
            favMark = view.findViewById(R.id.stb_tv_show_item_fav_mark)
            vodWatchedMark = view.findViewById(R.id.stb_vod_item_watched_mark)
            viewOverlay = view.findViewById(R.id.view_overlay)
            blockedView = view.findViewById(com.tordanor.android.base_ui.R.id.stb_content_block_view)
            blockedViewHeader =
                view.findViewById(com.tordanor.android.base_ui.R.id.stb_content_blocked_geo_header)
        }

        /**
         * Built per holder, and the same instance is passed twice to loadImage.
         */
        val requestOptions: RequestOptions = RequestOptions.bitmapTransform(
            GlideHelper.getMultipleCenterCropTransforamtion(
                10,
            ),
        )

        // Updates name and overlay visibility depending on the poster loading result
        private val listener: RequestListener<Drawable> = object : RequestListener<Drawable> {
            // On failure the name shows unless the show is blocked, and the overlay shows only
            // while the card is focused.
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>?,
                isFirstResource: Boolean,
            ): Boolean {

                nameView.visibility = if (isBlockedByAcl) View.GONE else View.VISIBLE
                if (view.hasFocus()) {
                    viewOverlay.visibility = if (isBlockedByAcl) View.GONE else View.VISIBLE
                } else {
                    viewOverlay.visibility = View.GONE
                }

                posterLoadingError = true
                // Returning false leaves Glide's own failure handling on the target in place.
                return false
            }

            override fun onResourceReady(
                resource: Drawable?,
                model: Any?,
                target: Target<Drawable>?,
                dataSource: DataSource?,
                isFirstResource: Boolean,
            ): Boolean {
                // With no URL the delivered image is the default one, so it is treated like a
                // failure and the name stays visible.
                if (isPlaceholderByDefault) {
                    nameView.visibility = if (isBlockedByAcl) View.GONE else View.VISIBLE
                    viewOverlay.visibility = View.GONE
                    posterLoadingError = true
                } else {
                    nameView.visibility = View.GONE
                    posterLoadingError = false
                }

                // Reapplies the visibility rules for the current focus, so a focused card shows
                // its name and overlay even when a real poster loaded.
                makeOverlayVisible(view.hasFocus())

                return false
            }
        }

        val target = DrawableImageViewTarget(image)

        /**
         * If focused, the name and overlay are shown unless blocked. If unfocused with
         * posterLoadingError set, only the name is shown. Otherwise both are hidden. For example,
         * an unfocused card with a real poster shows neither.
         */
        fun makeOverlayVisible(isVisible: Boolean) {
            if (isVisible) {
                nameView.visibility = if (isBlockedByAcl) View.GONE else View.VISIBLE
                viewOverlay.visibility = if (isBlockedByAcl) View.GONE else View.VISIBLE
            } else if (posterLoadingError) {
                nameView.visibility = if (isBlockedByAcl) View.GONE else View.VISIBLE
                viewOverlay.visibility = View.GONE
            } else {
                nameView.visibility = View.GONE
                viewOverlay.visibility = View.GONE
            }
        }

        fun bind(show: TvShow?, isRecomendedGrid: Boolean, isFavoriteEnable: Boolean) {
            // A null show or an empty URL both make this true.
            isPlaceholderByDefault = show?.landscapeImageUrl.isNullOrEmpty()
            isBlockedByAcl = show?.isBlockedByAcl ?: false

            // Blocked shows display the name in the block header, hide the favorite mark and start
            // no image load.
            if (isBlockedByAcl) {
                blockedViewHeader.text = show?.name ?: ""
                blockedView.visibility = View.VISIBLE
                favMark.visibility = View.GONE
            } else {
                blockedView.visibility = View.GONE
                if (isFavoriteEnable && show?.isFavorite == true) {
                    favMark.visibility = View.VISIBLE
                } else {
                    favMark.visibility = View.GONE
                }

                // Always called with false here, so the watched mark is hidden on every bind.
                setupWatchedView(false)
                nameView.text = show?.name

                // A null URL becomes an empty string. isPlaceholderByDefault is already true in
                // that case.
                val url = show?.landscapeImageUrl ?: ""

                // Recommended grids use a fixed drawable. Other grids resolve the fallback from
                // the theme attribute.
                val defaultImageId: Int = if (isRecomendedGrid) {
                    R.drawable.ic_tv_shows_preview_no_logo_land
                } else {
                    getResIdFromAttribute(image.context, R.attr.tv_no_logo_vod_horizontal)
                }

                // The listener is attached so that name and overlay visibility update once the
                // load finishes or fails.
                GlideHelper.loadImage(target, url, false, requestOptions, defaultImageId, requestOptions, null, null, listener)
            }
        }

        private fun setupWatchedView(isWatched: Boolean) {
            if (isWatched) {
                vodWatchedMark.visibility = View.VISIBLE
            } else {
                vodWatchedMark.visibility = View.GONE
            }
        }
    }
}
