/*
 * Binds one TvShow to a feature card. bind sets the texts and the favorite, watched and blocked
 * visibilities at once. It then defers the poster load until the view has been laid out, so the
 * scaling transformation gets the poster's measured size.
 */
package com.tordanor.android.vod_ui.presentation.mobile.tv_show.holders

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
import com.tordanor.android.base_core.domain.tv_show.TvShow
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.common.helpers.ScaleTransformation
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.vod_ui.R

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

/**
 * Horizontal feature card of the TV-show featured carousel, the TV twin of MobileFCMoviesHolder:
 * name, favorite badge, landscape poster and the blocked-content overlay.
 */
class MobileTvShowFeatureHolder(private val view: View) : RecyclerView.ViewHolder(view) {
    companion object {
        /**
         * Inflates without attaching, because RecyclerView attaches the holder's view itself.
         */
        fun create(parent: ViewGroup): MobileTvShowFeatureHolder =
            MobileTvShowFeatureHolder(LayoutInflater.from(parent.context).inflate(R.layout.mobile_vod_feature_item, parent, false))
    }

    private val poster: AppCompatImageView = view.findViewById(R.id.mobile_vod_feature_poster)
    private val name: AppCompatTextView = view.findViewById(R.id.mobile_vod_feature_name_view)
    private val favoriteView: AppCompatImageView = view.findViewById(R.id.mobile_vod_feature_favorite)
    private val watchedMark: View = view.findViewById(R.id.mobile_vod_item_watched_mark)
    /**
     * Resolved once per holder from the current theme attribute and used as the load's error
     * image.
     */
    private val errorImageResId: Int = view.context.getResIdFromAttribute(R.attr.tv_no_logo_vod_horizontal)
    private val blockedView: ViewGroup = view.findViewById(R.id.mobile_content_block_view)
    private val blockedViewHeader: TextView = blockedView.findViewById(R.id.textView)

    fun bind(tvShow: TvShow) {
        name.text = tvShow.name
        // Set even when the overlay is hidden; a null name becomes an empty string in the message.
        blockedViewHeader.text = view.context.getString(R.string.geo_content_blocked_error_with_name, tvShow.name ?: "")
        favoriteView.visibility = if (tvShow.isFavorite) View.VISIBLE else View.GONE
        // This card never shows the watched mark.
        watchedMark.visibility = View.GONE
        blockedView.visibility = if (tvShow.isBlockedByAcl) View.VISIBLE else View.GONE
        val target = DrawableImageViewTarget(poster)
        // Fills the size placeholder of the URL template; the result is null when the show has no
        // landscape image.
        val url = tvShow.landscapeImageUrl?.replace("{{size}}", "800x542")
        // Posted so that poster.width and poster.height are read after layout; read directly in
        // bind, they can still be 0 on a freshly inflated view.
        view.post {
            val corners = RoundedCornersTransformation(view.resources.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_10px_10dp), 0, RoundedCornersTransformation.CornerType.ALL)
            val options = RequestOptions.bitmapTransform(MultiTransformation(ScaleTransformation(poster.width, poster.height), corners))
            GlideHelper.loadImage(target, url, false, options, errorImageResId, options, "170x100", "53x31", null)
        }
    }
}
