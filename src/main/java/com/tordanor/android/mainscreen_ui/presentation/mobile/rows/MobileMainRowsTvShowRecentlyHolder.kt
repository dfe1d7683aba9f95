/*
 * Binds one recently updated TV show card in a mobile main-screen row. It sets the name, a
 * favorite marker, a rounded gradient layer and a rounded, center-cropped poster, then switches
 * between showing the name and showing a geo-blocked overlay. The companion create inflates the
 * layout and calls updateBlockedSize, which waits for layout before giving the overlay the
 * poster's width. The RecyclerView can call bind again on the same holder, and each visibility it
 * touches is set in both branches, so a new item replaces the previous one's state. A null show
 * still binds, with empty texts and the theme fallback poster.
 */
package com.tordanor.android.mainscreen_ui.presentation.mobile.rows

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions.bitmapTransform
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.tordanor.android.base_core.domain.tv_show.TvShow
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.mainscreen_ui.R

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class MobileMainRowsTvShowRecentlyHolder(private val view: View) : RecyclerView.ViewHolder(view) {

    private val tvShowPoster = view.findViewById<AppCompatImageView>(R.id.mobile_main_rows_tv_show_recently_updated_poster)
    private val tvShowPosterGradient = view.findViewById<AppCompatImageView>(R.id.mobile_main_rows_tv_show_recently_updated_bg)
    private val tvShowName = view.findViewById<AppCompatTextView>(R.id.mobile_main_rows_tv_show_recently_updated_name_view)
    private val favoriteView = view.findViewById<AppCompatImageView>(R.id.mobile_main_rows_tv_show_recently_updated_favorite_view)

    /**
     * Resolved from the current theme once per holder, then handed to GlideHelper as the error
     * image whenever a poster URL exists.
     */
    private val errorImageResId = this.view.context.getResIdFromAttribute(R.attr.tv_no_logo_vod_horizontal)
    /**
     * One target is kept for the holder's life, so each poster load for this card goes into the
     * same ImageView target.
     */
    private val target = DrawableImageViewTarget(tvShowPoster)

    /**
     * Found inside the blocked overlay, so the header belongs to the same view group that
     * blockedView refers to.
     */
    private val blockedViewHeader: TextView = view.findViewById<ViewGroup>(R.id.mobile_content_block_view).findViewById(R.id.textView)
    private val blockedView = view.findViewById<ViewGroup>(R.id.mobile_content_block_view)

    fun bind(tvShow: TvShow?) {
        tvShowName.text = tvShow?.name
        // Filled on every bind, even when the show is not blocked, so the text is ready whenever
        // the overlay appears; a null show formats with an empty name.
        this.blockedViewHeader.text = view.context.getString(R.string.geo_content_blocked_error_with_name, tvShow?.name ?: "")

        val image = tvShow?.backgroundImageUrl
        // A null show hides the marker as well as a show that is not a favorite.
        favoriteView.visibility = if (tvShow != null && tvShow.isFavorite) View.VISIBLE else View.GONE
        // The gradient gets the same corner radius as the poster, with zero margin on all corners,
        // so both layers have matching outlines.
        GlideApp.with(tvShowPosterGradient)
            .load(R.drawable.mobile_tv_show_info_gradient_selector)
            .apply(bitmapTransform(RoundedCornersTransformation(tvShowPoster.context.resources.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_10px_10dp), 0, RoundedCornersTransformation.CornerType.ALL)))
            .into(tvShowPosterGradient)

        // Center crop runs before rounding, so the corners are cut from the cropped bitmap and not
        // from the source image.
        val multipleTransformation = MultiTransformation(CenterCrop(),
            RoundedCornersTransformation(tvShowPoster.context.resources.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_10px_10dp), 0, RoundedCornersTransformation.CornerType.ALL)
        )

        // With a URL, GlideHelper loads it with the theme fallback as error image and the two size
        // strings. Without one, the fallback drawable is loaded directly, so the card never keeps
        // the previous item's poster.
        if (image != null) {
            GlideHelper.loadImage(target,
                image,
                false,
                bitmapTransform(multipleTransformation), errorImageResId,
                bitmapTransform(multipleTransformation), "170x100", "53x31"
            )
        } else {
            GlideApp.with(tvShowPoster)
                .load(tvShowPoster.context.getResIdFromAttribute(R.attr.tv_no_logo_vod_horizontal))
                .apply(bitmapTransform(multipleTransformation)).centerCrop()
                .into(tvShowPoster)
        }

        // INVISIBLE rather than GONE keeps the name's space in the layout while the overlay covers
        // the card; a null show counts as not blocked.
        if (tvShow?.isBlockedByAcl == true) {
            tvShowName.visibility = View.INVISIBLE
            blockedView.visibility = View.VISIBLE
        } else {
            tvShowName.visibility = View.VISIBLE
            blockedView.visibility = View.GONE
        }
    }

    companion object {
        fun create(parent: ViewGroup): MobileMainRowsTvShowRecentlyHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.mobile_main_rows_tv_show_recently_updated_holder, parent, false)
            // The width sync is scheduled right after construction, so every holder made here gets
            // it before its first bind.
            return MobileMainRowsTvShowRecentlyHolder(view).apply { updateBlockedSize() }
        }
    }

    // Matches the blocked overlay width to the poster once the view has been laid out
    fun updateBlockedSize() {
        // post runs the block after the pending layout pass; a width read before layout would be
        // 0.
        itemView.post {
            blockedView.layoutParams?.width = tvShowPoster.width
        }
    }
}
