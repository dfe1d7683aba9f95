/*
 * Presents TV-show cards for a Leanback vertical grid. onCreateViewHolder builds a focusable card
 * of fixed height whose focus changes toggle the name overlay, onBindViewHolder hands each TvShow
 * to the ViewHolder, and onUnbindViewHolder clears its image target. The ViewHolder loads the
 * landscape poster through GlideHelper, and its request listener and makeOverlayVisible use three
 * flags (poster error, no-URL placeholder, ACL block) to decide whether the name and overlay show.
 * bind must set those flags before the load starts, because the listener reads them when the
 * request finishes.
 */
package com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.VerticalGridView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.target.Target
import com.tordanor.android.base_core.domain.tv_show.TvShow
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.vod_ui.R

class StbTvShowsListItemPresenter(
    var vodItemKeyListener: View.OnKeyListener,
    var painter: ViewsFabric.BaseStbViewPainter,
    val elementHeight: Int,
    var isRecomendedGrid: Boolean = false
) : Presenter() {

    /**
     * Neither field is assigned in this class; while gridView is null, binding never changes the
     * layout space.
     */
    var gridView: VerticalGridView? = null
    var expectedHoldersCount: Int? = null

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any?) {
        // The expected count is lowered to the adapter's item count when fewer items exist, so the
        // check below can still be met for short lists: expected 8 with 5 items becomes 5.
        var gridViewChildC = gridView?.layoutManager?.itemCount ?: 0
        if (gridViewChildC != 0 && expectedHoldersCount != null) {
            if (gridViewChildC < expectedHoldersCount!!) {
                expectedHoldersCount = gridViewChildC
            }
        }

        // Execution falls through to setExtraLayoutSpace(-1) in two cases: when the laid-out
        // children plus one equal the expected count (4 children, expected 5), or for any grid
        // that is not a recommended grid. Only a recommended grid outside the first case binds and
        // returns without touching it.
        if (expectedHoldersCount != null && gridView?.layoutManager?.childCount?.plus(1) == expectedHoldersCount) {
            // all expected holders are laid out: reset the extra layout space below
        } else if (isRecomendedGrid) {
            (viewHolder as ViewHolder).bind(item as TvShow?, isRecomendedGrid)
            return
        }
        gridView?.setExtraLayoutSpace(-1)
        (viewHolder as ViewHolder).bind(item as TvShow?, isRecomendedGrid)
    }

    /**
     * Asks GlideHelper to clear the holder's target when the card is recycled.
     */
    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {
        if (viewHolder is ViewHolder) {
            GlideHelper.clearImageView(viewHolder.target.view.context, viewHolder.target)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.stb_tv_show_list_item_view, parent, false)
        view.isFocusable = true

        val holder = ViewHolder(view)

        val layoutParams = holder.view.layoutParams
        layoutParams.height = elementHeight
        holder.view.layoutParams = layoutParams
        /*
         * Add a {@link android.view.View.OnKeyListener} to the item view to handle
         * remote key events.
         */
        view.setOnKeyListener(vodItemKeyListener)
        // Losing focus hands the decision to makeOverlayVisible's poster-error rules.
        view.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                holder.makeOverlayVisible(true)
            } else {
                holder.makeOverlayVisible(false)
            }
        }
        return holder
    }

    class ViewHolder(view: View) : Presenter.ViewHolder(view) {
        /**
         * Set by the Glide listener; when true, an unfocused card still shows the name as a text
         * fallback for the poster.
         */
        var posterLoadingError: Boolean = false
        var image: ImageView = view.findViewById(R.id.stb_tv_show_item_image)
        var nameView: AppCompatTextView = view.findViewById(R.id.stb_tv_show_item_name)
        var favMark: AppCompatImageView = view.findViewById(R.id.stb_tv_show_item_fav_mark)
        var viewOverlay: View = view.findViewById(R.id.view_overlay)
        /**
         * A blocked show hides the name and overlay even when focused, and also hides the
         * favourite mark.
         */
        private var isBlockedByAcl: Boolean = false
        val blockedView: ViewGroup = view.findViewById(com.tordanor.android.base_ui.R.id.stb_content_block_view)
        private var isPlaceholderByDefault = false
        val blockedViewHeader: TextView = view.findViewById(com.tordanor.android.base_ui.R.id.stb_content_blocked_geo_header)
        val requestOptions: RequestOptions =
            RequestOptions.bitmapTransform(GlideHelper.getMultipleCenterCropTransforamtion(10))

        private val listener: RequestListener<Drawable> = object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>?,
                isFirstResource: Boolean
            ): Boolean {
                // Returning false lets Glide carry on with its own failure handling for the
                // target. The overlay stays visible only on a focused card that is not blocked.
                nameView.visibility = if (isBlockedByAcl) View.GONE else View.VISIBLE
                if (view.hasFocus()) {
                    viewOverlay.visibility = if (isBlockedByAcl) View.GONE else View.VISIBLE
                } else {
                    viewOverlay.visibility = View.GONE
                }
                posterLoadingError = true
                return false
            }

            override fun onResourceReady(
                resource: Drawable?,
                model: Any?,
                target: Target<Drawable>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                // A show with no landscape URL is treated like a failed poster even when a
                // resource arrives, so its name stays readable. makeOverlayVisible then sets the
                // final visibility from the current focus.
                if (isPlaceholderByDefault) {
                    nameView.visibility = if (isBlockedByAcl) View.GONE else View.VISIBLE
                    viewOverlay.visibility = View.GONE
                    posterLoadingError = true
                } else {
                    nameView.visibility = View.GONE
                    posterLoadingError = false
                }
                makeOverlayVisible(view.hasFocus())
                return false
            }
        }

        val target: DrawableImageViewTarget = DrawableImageViewTarget(image)

        /**
         * Focused and unblocked shows both name and overlay; otherwise a poster error keeps only
         * the name (hidden if blocked); otherwise both are hidden.
         */
        fun makeOverlayVisible(isVisible: Boolean) {
            if (isVisible && !isBlockedByAcl) {
                nameView.visibility = View.VISIBLE
                viewOverlay.visibility = View.VISIBLE
            } else if (posterLoadingError) {
                nameView.visibility = if (isBlockedByAcl) View.GONE else View.VISIBLE
                viewOverlay.visibility = View.GONE
            } else {
                nameView.visibility = View.GONE
                viewOverlay.visibility = View.GONE
            }
        }

        fun bind(tvShow: TvShow?, isRecomendedGrid: Boolean) {
            // Both flags are reset on every bind before the load starts, so a recycled holder
            // never carries the previous show's state into the listener.
            isPlaceholderByDefault = tvShow?.landscapeImageUrl.isNullOrEmpty()
            isBlockedByAcl = tvShow?.isBlockedByAcl ?: false
            blockedViewHeader.text = tvShow?.name ?: ""
            // A null show or a missing URL is loaded as an empty string. The drawable resource
            // passed depends on the grid kind: a fixed drawable for the recommended grid,
            // otherwise one resolved from a theme attribute.
            GlideHelper.loadImage(
                target,
                tvShow?.landscapeImageUrl ?: "",
                false,
                requestOptions,
                if (isRecomendedGrid)
                    R.drawable.ic_tv_shows_preview_no_logo_land
                else getResIdFromAttribute(
                    image.context,
                    R.attr.tv_no_logo_vod_horizontal
                ),
                requestOptions,
                null,
                null,
                listener
            )
            // With a null show, the favourite mark and name text stay as the recycled holder had
            // them.
            tvShow?.let {
                if (tvShow.isFavorite && !isBlockedByAcl)
                    favMark.visibility = View.VISIBLE
                else
                    favMark.visibility = View.GONE

                nameView.text = tvShow.name
            }
            if (isBlockedByAcl)
                blockedView.visibility = View.VISIBLE
            else
                blockedView.visibility = View.GONE
        }
    }
}
