/*
 * Presents movies as fixed-height cards in a Leanback vertical grid, binding each Movie to a
 * reusable holder. The presenter inflates the card, sets its height and key listener, and on each
 * bind hands the Movie to the holder. After that bind it may cut the grid's extra layout space
 * once the laid-out children reach the expected count. The holder picks one of three layouts: a
 * placeholder for a null item or id -1, a blocked overlay for ACL-blocked items, or a normal card
 * whose poster loads through GlideHelper. Glide callbacks and focus changes share
 * posterLoadingError and isBlockedByAcl to decide whether the title and shadow show.
 */
package com.tordanor.android.vod_ui.presentation.stb.movies.movie_list_lean

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.VerticalGridView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.target.Target
import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.vod_ui.R

/**
 * ITEM_HEIGHT overrides the inflated card's layout height. isRecomendedGrid and isCanBeFavorite
 * are read on every bind, so changing them affects only cards bound afterwards.
 */
class StbMoviesGridItemPresenter(
    var vodItemKeyListener: View.OnKeyListener,
    var painter: ViewsFabric.BaseStbViewPainter,
    val ITEM_HEIGHT: Int,
    var isRecomendedGrid: Boolean = false,
    var isCanBeFavorite: Boolean = true,
) : Presenter() {
    /**
     * Stays null until set from outside, and while it is null neither check in onBindViewHolder
     * fires. While gridView is null, holderCount is 0 and the trim never runs.
     */
    var expectedHoldersCount: Int? = null
    var gridView: VerticalGridView? = null

    override fun onBindViewHolder(holder: Presenter.ViewHolder, rowItem: Any?) {
        (holder as ViewHolder).bind(rowItem as Movie?, this.gridView, isRecomendedGrid, isCanBeFavorite)
        // Shrink the expected holder count when the grid holds fewer items, then drop extra layout space once all holders are laid out
        val holderCount = gridView?.layoutManager?.itemCount ?: 0
        // Example: expected is 12 but the adapter has 5 items, so expected becomes 5. When a later
        // bind sees childCount 4, 4 + 1 equals 5 and the extra space is set to -1.
        if (holderCount != 0 && expectedHoldersCount != null && holderCount < expectedHoldersCount!!) {
            expectedHoldersCount = holderCount
        }
        if (expectedHoldersCount != null && (gridView?.layoutManager?.childCount?.plus(1)) == expectedHoldersCount) {
            gridView?.setExtraLayoutSpace(-1)
        }
    }

    override fun onUnbindViewHolder(holder: Presenter.ViewHolder) {
        (holder as ViewHolder).unbind()
    }

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val cardView = inflater.inflate(R.layout.stb_base_grid_item_vod_type, parent, false)
        cardView.setFocusable(true)
        val holder = StbMoviesGridItemPresenter.ViewHolder(cardView)
        // Every card shares the same key listener instance.
        cardView.setOnKeyListener(vodItemKeyListener)
        val layoutParams = cardView.getLayoutParams()
        layoutParams.height = ITEM_HEIGHT
        cardView.setLayoutParams(layoutParams)

        // Only recommended grids recolor the title, using the theme's button text color.
        if (isRecomendedGrid) {
            holder.vodName.setTextColor(getColorFromAttr(holder.vodName.context, R.attr.tv_theme_in_buttons_text_color))
        }
        return holder
    }

    /**
     * Each bind overwrites movie and the flags. Work posted to the view compares movie by identity
     * with the item it was posted for, so a holder recycled for another movie skips stale work.
     */
    class ViewHolder(view: View) : Presenter.ViewHolder(view) {
        var movie: Movie? = null
        lateinit var image: AppCompatImageView
        lateinit var imageShadow: AppCompatImageView
        var isRecomendedGrid = false
        var imageLoaded = false
        lateinit var vodName: AppCompatTextView
        lateinit var vodFavMark: AppCompatImageView
        lateinit var vodWatchedMark: AppCompatTextView
        private var isPlaceholderByDefault = false
        private val blockedView: ViewGroup = view.findViewById(com.tordanor.android.base_ui.R.id.stb_content_block_view)
        private val blockedViewHeader: TextView = view.findViewById(com.tordanor.android.base_ui.R.id.stb_content_blocked_geo_header)

        private var isBlockedByAcl: Boolean = false
        private var isCanBeFavorite: Boolean = true
        private var posterLoadingError: Boolean = false

        /**
         * Both callbacks return false, which leaves Glide to put the drawable into the target
         * itself; they only adjust the title and the shadow. On failure the title is shown unless
         * the item is blocked.
         */
        private val listener: RequestListener<Drawable> = object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>,
                isFirstResource: Boolean,
            ): Boolean {
                vodName.visibility = if (isBlockedByAcl) View.GONE else View.VISIBLE
                posterLoadingError = true
                setupShadowVisibilyty(view.hasFocus())
                return false
            }

            override fun onResourceReady(
                resource: Drawable,
                model: Any,
                target: Target<Drawable>,
                dataSource: DataSource,
                isFirstResource: Boolean,
            ): Boolean {
                // When img was null or empty, the loaded image is handled like a failed poster:
                // the title stays visible unless blocked, and a focused card can show its shadow.
                if (isPlaceholderByDefault) {
                    vodName.visibility = if (isBlockedByAcl) View.GONE else View.VISIBLE
                    posterLoadingError = true
                } else {
                    vodName.visibility = View.GONE
                    posterLoadingError = false
                }
                setupShadowVisibilyty(view.hasFocus())
                return false
            }
        }

        private var needNotifyImage: Boolean = false
        lateinit var target: DrawableImageViewTarget

        init {
            image = view.findViewById(R.id.stb_vod_item_image)
            imageShadow = view.findViewById(R.id.stb_vod_item_image_shadow)
            vodName = view.findViewById(R.id.stb_vod_item_name)
            vodFavMark = view.findViewById(R.id.stb_vod_item_fav_mark)
            vodWatchedMark = view.findViewById(R.id.stb_vod_item_watched_mark)

            needNotifyImage = true
            target = DrawableImageViewTarget(image)

            // Focus changes re-run the shadow check, so the shadow follows focus between binds.
            view.setOnFocusChangeListener { _, focused -> setupShadowVisibilyty(focused) }
        }

        fun bind(
            rowItem: Movie?,
            gridView: VerticalGridView?,
            isRecomendedGrid: Boolean,
            isCanBeFavorite: Boolean,
        ) {
            this.isCanBeFavorite = isCanBeFavorite
            // A null item counts as not blocked.
            this.isBlockedByAcl = rowItem?.isBlockedByAcl ?: false
            this.isRecomendedGrid = isRecomendedGrid
            movie = rowItem
            setupHolder()
        }

        /**
         * The shadow appears only for a focused card whose poster failed or was a placeholder and
         * that is not blocked. INVISIBLE keeps its space in the layout.
         */
        private fun setupShadowVisibilyty(hasFocus: Boolean) {
            imageShadow.visibility = if (hasFocus && posterLoadingError && !isBlockedByAcl) View.VISIBLE else View.INVISIBLE
        }

        fun setupHolder() {
            setupShadowVisibilyty(view.hasFocus())
            movie.let { item ->

                if (item == null || item.id == -1) {
                    needNotifyImage = true
                    setupFavoriteView(false)
                    setupWatchedView(false)
                    blockedView.visibility = View.GONE

                    val noImage = getResIdFromAttribute(image.context, R.attr.tv_no_logo_vod_vertical)
                    val customPlaceholder = if (isRecomendedGrid) R.drawable.stb_no_logo_vod_grid_preview_vertical else noImage
                    image.setImageResource(customPlaceholder)
                } else if (item.isBlockedByAcl) {
                    setupFavoriteView(false)
                    needNotifyImage = false
                    blockedViewHeader.text = item.name
                    view.post {
                        if (movie === item) blockedView.visibility = View.VISIBLE
                    }
                } else {
                    // The favorite mark needs both the item's flag and the grid's permission.
                    setupFavoriteView(item.isFavorite && this.isCanBeFavorite)
                    setupWatchedView(item.watched)
                    vodName.text = item.name
                    blockedView.visibility = View.GONE
                    needNotifyImage = false
                    vodName.visibility = View.VISIBLE
                    loadImage(item)
                }
            }
        }

        private fun loadImage(item: Movie) {
            // Set before posting, so the listener for this request reads the value that belongs to
            // this item.
            isPlaceholderByDefault = item.img.isNullOrEmpty()
            image.post {
                // Skips the request if the holder was rebound before the post ran.
                if (movie !== item) return@post
                val scaleView = "530x720"
                val scaleImage = "235x332"

                val noImage = getResIdFromAttribute(image.context, R.attr.tv_no_logo_vod_vertical)
                val customPlaceholder = if (isRecomendedGrid) R.drawable.stb_no_logo_vod_grid_preview_vertical else noImage

                // A null img is passed as an empty string. The placeholder and both size strings
                // go to GlideHelper unchanged.
                GlideHelper.loadImage(target, item.img ?: "", false, null, customPlaceholder, null, scaleView, scaleImage, listener)
            }
        }

        private fun setupFavoriteView(setVisible: Boolean) {
            if (setVisible) {
                vodFavMark.visibility = View.VISIBLE
            } else {
                vodFavMark.visibility = View.GONE
            }
        }

        /**
         * Clears the image target through GlideHelper when Leanback unbinds the card.
         */
        fun unbind() {
            GlideHelper.clearImageView(target.view.context, target)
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
