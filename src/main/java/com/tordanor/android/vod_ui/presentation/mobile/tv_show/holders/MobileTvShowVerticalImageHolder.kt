/*
 * Shows one TV show as a vertical poster card with its name, a favorite marker and a geo-block
 * overlay. bind sets the blocked and placeholder flags, then posts the image load to run after
 * layout so the request options can be sized to the measured view. The shared listener reads those
 * flags when Glide finishes and decides whether the name text shows over the card. The name
 * appears on a failed load, or when there was no portrait URL, unless the item is blocked. For a
 * blocked item, bind has already hidden the name and shown the overlay.
 */
package com.tordanor.android.vod_ui.presentation.mobile.tv_show.holders

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.target.Target
import com.tordanor.android.base_core.domain.tv_show.TvShow
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.vod_ui.R

class MobileTvShowVerticalImageHolder(private val view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Written by bind and read later by the listener callbacks, so a blocked item keeps its name
     * hidden after the image arrives.
     */
    private var isBlockedByAcl: Boolean = false
    /**
     * True when the portrait URL is null or empty.
     */
    private var isPlaceholderByDefault: Boolean = false
    internal val parent: ConstraintLayout = itemView.findViewById(R.id.mobile_vod_default_item_parent)
    private val textView: AppCompatTextView? = itemView.findViewById(R.id.mobile_vod_default_vertical_item_name)
    private val imageView = itemView.findViewById<ImageView>(R.id.mobile_vod_default_vertical_item_image)
    /**
     * Resolved from a theme attribute; bind dereferences it with !!, so the theme must define it.
     */
    private val defaultImage: Int? = itemView.context?.let { getResIdFromAttribute(it, R.attr.custom_theme_vod_logo) }
    private val favoriteView: AppCompatImageView = view.findViewById(R.id.mobile_vod_default_vertical_item_favorite)
    /**
     * One target per holder, reused for each load, so a new request into it replaces the previous
     * one in Glide.
     */
    var target = DrawableImageViewTarget(imageView)
    /**
     * Built when the holder is created and rebuilt at each bind once the view is laid out, from
     * the view's size minus a 4dp margin on each axis.
     */
    private var requestOptionsMovie: RequestOptions = formRequestOptionsForViewSize()

    /**
     * Arguments go radius, then height, then width. For a 300x420 px view with a 4dp margin of 8
     * px, the image is sized 292 wide by 412 high. Before layout both view sizes are zero.
     */
    private fun formRequestOptionsForViewSize(): RequestOptions = GlideHelper.getRequestOptionsCropCenterWithCornerAndResizingImgToViewSize(
        itemView.context?.resources?.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_10px_10dp)!!,
        view.height - view.context.resources.getDimensionPixelSize(R.dimen.margin_4dp),
        view.width - view.context.resources.getDimensionPixelSize(R.dimen.margin_4dp),
    )

    private val blockedView: ViewGroup = view.findViewById(R.id.mobile_content_block_view)
    private val blockedViewHeader: TextView = blockedView.findViewById(R.id.textView)

    private val listener = object : RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>?,
            isFirstResource: Boolean,
        ): Boolean {
            // A failed load shows the name in place of the image unless the item is blocked;
            // returning false lets Glide apply the error drawable to the target.
            if (isBlockedByAcl.not()) textView?.visibility = View.VISIBLE
            return false
        }

        override fun onResourceReady(
            resource: Drawable?,
            model: Any?,
            target: Target<Drawable>?,
            dataSource: DataSource?,
            isFirstResource: Boolean,
        ): Boolean {
            // The name stays visible only when there was no portrait URL and the item is not
            // blocked; otherwise the loaded image stands alone. Returning false lets Glide set the
            // image on the target.
            if (isPlaceholderByDefault && isBlockedByAcl.not()) {
                textView?.visibility = View.VISIBLE
            } else {
                textView?.visibility = View.INVISIBLE
            }
            return false
        }
    }

    fun bind(item: TvShow?, isCanBeFavorite: Boolean) {
        // Makes the theme logo the error image of the current options; the posted block rebuilds
        // the options at the measured size and adds it again.
        requestOptionsMovie = requestOptionsMovie.error(defaultImage!!)
        isPlaceholderByDefault = item?.portraitImageUrl.isNullOrEmpty()
        isBlockedByAcl = item?.isBlockedByAcl ?: false
        favoriteView.visibility = if (item?.isFavorite == true && isCanBeFavorite) View.VISIBLE else View.GONE
        // A null name yields the message with an empty name.
        blockedViewHeader.text = view.context.getString(R.string.geo_content_blocked_error_with_name, item?.name ?: "")

        // Posted so the load runs after the view is laid out and has a real width and height to
        // size the request from.
        view.post {
            requestOptionsMovie = formRequestOptionsForViewSize().error(defaultImage!!)
            GlideHelper.loadImage(
                target,
                item?.portraitImageUrl,
                false,
                requestOptions = requestOptionsMovie,
                errorResId = defaultImage,
                requestOptionsMovie,
                "235x332",
                "137x193",
                listener,
            )
        }
        // The name text is set even for blocked items; only its visibility differs.
        textView?.text = item?.name
        // Blocked items hide the name and show the overlay; the favorite marker was already set
        // above, independently of blocking.
        if (isBlockedByAcl) {
            textView?.visibility = View.INVISIBLE
            blockedView.visibility = View.VISIBLE
        } else {
            blockedView.visibility = View.GONE
        }
    }

    companion object {
        fun create(parent: ViewGroup): MobileTvShowVerticalImageHolder {
            // Inflated without attaching, because RecyclerView adds the row itself.
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.mobile_vod_child_recycler_default_item, parent, false)

            return MobileTvShowVerticalImageHolder(view)
        }
    }
}
