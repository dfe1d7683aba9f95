/*
 * Binds one TvShow to a preview page in a RecyclerView pager. create inflates the page layout and
 * attaches the caller's click listeners, key listeners and outline. After that, each setData call
 * runs three steps: Glide image loading, the text information block, and button visibility, which
 * depends on favorite state, episode count, trailer flag and the ACL block flag. The
 * rounded-corner requestOptions and the poster target are built once per holder. Clearing that
 * same target at the start of each bind cancels the poster request left over from the show the
 * holder showed before.
 */
package com.tordanor.android.vod_ui.presentation.stb.tv_shows.preview

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.tordanor.android.base_core.domain.tv_show.TvShow
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.vod_ui.R

class ShowPagerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Fields typed nullable are only touched through ?. or !!, so a view missing from the layout
     * is skipped or throws at that use. buttonsLayoutView and geoBlockView are typed non-null and
     * used without checks, so the layout must contain both.
     */
    var tvShowDescriptionBlock: ConstraintLayout? = itemView.findViewById(R.id.stb_tv_show_preview_description_container)
    var backgroundImageView: AppCompatImageView? = itemView.findViewById(R.id.stb_tv_show_preview_background)
    var backButton: AppCompatImageView? = itemView.findViewById(R.id.stb_tv_show_preview_back_button)
    var tvShowPoster: AppCompatImageView? = itemView.findViewById(R.id.stb_tv_show_preview_image)
    var playTvShowButton: View? = itemView.findViewById(R.id.stb_tv_show_preview_play_movie)
    var playTrailerTvShowButton: View? = itemView.findViewById(R.id.stb_tv_show_preview_play_trailer)
    var addToFavoriteTvShowButton: View? = itemView.findViewById(R.id.stb_tv_show_preview_add_to_favorite)
    var tvShowTitleView: AppCompatTextView? = itemView.findViewById(R.id.stb_tv_show_preview_movie_name)
    var tvShowRatingView: AppCompatTextView? = itemView.findViewById(R.id.stb_tv_show_preview_movie_rating)
    var tvShowDirectorsHeaderView: AppCompatTextView? = itemView.findViewById(R.id.stb_tv_show_preview_movie_directors_header)
    var tvShowDirectorsView: AppCompatTextView? = itemView.findViewById(R.id.stb_tv_show_preview_movie_directors)
    var tvShowStarsHeaderView: AppCompatTextView? = itemView.findViewById(R.id.stb_tv_show_preview_movie_stars_header)
    var tvShowStarsView: AppCompatTextView? = itemView.findViewById(R.id.stb_tv_show_preview_movie_stars)
    var tvShowDescriptionHeaderView: AppCompatTextView? = itemView.findViewById(R.id.stb_tv_show_preview_movie_description_header)
    var tvShowDescriptionView: AppCompatTextView? = itemView.findViewById(R.id.stb_tv_show_preview_movie_description)
    var gradientView: View? = itemView.findViewById(R.id.stb_show_page_item_gradient_view)
    var buttonsLayoutView: ViewGroup = itemView.findViewById(R.id.stb_tv_show_preview_buttons_layout)
    val geoBlockView: View = itemView.findViewById(R.id.stb_tv_show_details_geo_error)

    /**
     * Icon and label children of the play, trailer and favorite buttons, switched together with
     * their container.
     */
    var icnFavBtn: AppCompatImageView? = itemView.findViewById(R.id.icn_fav_btn)
    var textFavBtn: AppCompatTextView? = itemView.findViewById(R.id.text_fav_btn)
    var icnTrailerBtn: AppCompatImageView? = itemView.findViewById(R.id.icn_trailer_btn)
    var textTrailerBtn: AppCompatTextView? = itemView.findViewById(R.id.text_trailer_btn)
    var icnPlayBtn: AppCompatImageView? = itemView.findViewById(R.id.icn_play_btn)
    var textPlayBtn: AppCompatTextView? = itemView.findViewById(R.id.text_play_btn)

    /**
     * Recomputed on every bind. Example: episodeCount null or 0 gives true, and episodeCount 5 on
     * a show that is not ACL-blocked gives false.
     */
    var isPlayAlwaysInvisible = false

    fun setData(item: TvShow, isScrolledToSelected: Boolean, painter: ViewsFabric.BaseStbViewPainter?) {
        setupUIData(item, painter)
    }

    /**
     * Runs images first, then text, then buttons, for every bind of a new or recycled holder.
     */
    fun setupUIData(item: TvShow, painter: ViewsFabric.BaseStbViewPainter?) {
        loadImages(item)
        setupInformationBlock(item)
        setupButtonsUI(item, painter)
    }

    private fun setupButtonsUI(video: TvShow, stbPainter: ViewsFabric.BaseStbViewPainter?) {
        val context = itemView.context
        val stateFavoriteDrawable = context!!.getDrawable(R.drawable.stb_ic_chevron_left_for_vod_selector)

        isPlayAlwaysInvisible = video.episodeCount == 0 || video.episodeCount == null || video.isBlockedByAcl

        // The favorite label and icon follow isFavorite on every bind, so a recycled holder never
        // keeps the previous show's state.
        if (!video.isFavorite) {
            textFavBtn?.setText(R.string.add_to_favorite)
            icnFavBtn?.setImageResource(R.drawable.stb_ic_favorite_selector)
        } else {
            textFavBtn?.setText(R.string.remove_favorite)
            icnFavBtn?.setImageResource(R.drawable.stb_ic_favorite_full_selector)
        }


        // Play container, label and icon are set to GONE so they take no room in the row. The
        // visible branch is needed because a recycled holder may have hidden them for an earlier
        // show.
        if (video.isBlockedByAcl || isPlayAlwaysInvisible) {
            playTvShowButton?.visibility=View.GONE
            textPlayBtn?.visibility=View.GONE
            icnPlayBtn?.visibility=View.GONE
        }
        else {
            if (!isPlayAlwaysInvisible) {
                playTvShowButton?.visibility = View.VISIBLE
                textPlayBtn?.visibility=View.VISIBLE
                icnPlayBtn?.visibility=View.VISIBLE
            }
        }

        // Comparing with true makes a null isTrailerExists count as no trailer. An ACL-blocked
        // show never shows the trailer button.
        if (true == video.isTrailerExists && !video.isBlockedByAcl) {
            playTrailerTvShowButton?.visibility=View.VISIBLE
            icnTrailerBtn?.visibility=View.VISIBLE
            textTrailerBtn?.visibility=View.VISIBLE
        }
        else {
            playTrailerTvShowButton?.visibility=View.GONE
            icnTrailerBtn?.visibility=View.GONE
            textTrailerBtn?.visibility=View.GONE
        }

        // For a blocked show, the whole button row is swapped for the geo-block view. The else
        // branch restores the row when the holder is reused.
        if (video.isBlockedByAcl)  {
            buttonsLayoutView.visibility=View.GONE
            geoBlockView.visibility =View.VISIBLE
        } else {
            geoBlockView.visibility =View.GONE
            buttonsLayoutView.visibility=View.VISIBLE
        }

    }

    private fun loadImages(item: TvShow) {
        // The !! throws if the layout has no poster view. Clearing the target cancels any pending
        // poster load and triggers onLoadCleared, which resets the image.
        val glide = GlideApp.with(tvShowPoster!!)
        glide.clear(target)


        // Background uses a 200 ms crossfade, with the black rectangle as both placeholder and
        // error drawable.
        backgroundImageView?.let {
            GlideApp.with(backgroundImageView!!)
                .load(item.backgroundImageUrl)
                .transition(DrawableTransitionOptions.withCrossFade(200))
                .placeholder(R.drawable.black_rectangle_shape)
                .error(R.drawable.black_rectangle_shape)
                .into(backgroundImageView!!)
        }
            ?: GlideApp.with(backgroundImageView!!)
                .load(R.drawable.black_rectangle_shape)
                .transition(DrawableTransitionOptions.withCrossFade(200))
                .placeholder(R.drawable.black_rectangle_shape)
                .error(R.drawable.black_rectangle_shape)
                .into(backgroundImageView!!)



        tvShowPoster?.let {
            // The poster size is known only after layout, so the load waits for the next frame
            it.post {
                // Runs inside post, so width and height are measured values. Example: a 300x450
                // poster view requests a 300x450 image, which is cropped with the rounded options
                // and delivered to target instead of straight to the view.
                GlideApp.with(it)
                    .load(item.portraitImageUrl)
                    .error(R.drawable.ic_movie_preview_no_logo)
                    .apply(requestOptions.override(it.width, it.height))
                    .transition(DrawableTransitionOptions.withCrossFade(200))
                    .into(target)
            }
        }
    }

    /**
     * Each of directors, stars and description is shown with its header, or hidden with it,
     * depending on whether the stripped text is empty.
     */
    private fun setupInformationBlock(item: TvShow) {
        tvShowTitleView?.text = deleteAllLineBreaks(item.name)

        setupInfoBlock(item.directors, tvShowDirectorsHeaderView, tvShowDirectorsView)
        setupInfoBlock(item.stars, tvShowStarsHeaderView, tvShowStarsView)
        setupInfoBlock(item.description, tvShowDescriptionHeaderView, tvShowDescriptionView)

        // The rating line is filled from one format resource taking the year as a string, the age
        // ratings and the season and episode text.
        tvShowRatingView?.text = itemView.context?.getString(
            R.string.stb_tv_show_age_rating_release_year_counts,
            item.year.toString(),
            item.ageRatings,
            formSeasonEpisodeCountStringWithPrefixDivider(item, itemView.context)
        )
    }

    /**
     * When the text is empty, the body text is still set to the empty string, so a recycled holder
     * does not keep the earlier show's text behind a hidden view.
     */
    private fun setupInfoBlock(rawInfo: String?, header: AppCompatTextView?, body: AppCompatTextView?) {
        val text = deleteAllLineBreaks(rawInfo)
        if (text.isEmpty()) {
            header?.visibility = View.GONE
            body?.visibility = View.GONE
            body?.text = text
        } else {
            header?.visibility = View.VISIBLE
            body?.visibility = View.VISIBLE
            body?.text = text
        }
    }

    /**
     * Line breaks are removed without inserting a space. Example: "Ann\r\nBo" becomes "AnnBo",
     * while null or "" becomes "".
     */
    private fun deleteAllLineBreaks(text: String?): String {
        return text?.takeIf { it.isEmpty().not() }?.replace("\n", "")?.replace("\r", "") ?: ""
    }

    /**
     * Built once at construction from the pixel size of radius_card_buttons_rows_10px_10dp. The !!
     * throws if resources are null.
     */
    val requestOptions: RequestOptions = RequestOptions.bitmapTransform(
        GlideHelper.getMultipleCenterCropTransforamtion(
            itemView.resources?.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_10px_10dp)!!
        )
    )

    /**
     * One target per holder, so loadImages can clear the exact object the previous poster request
     * used.
     */
    val target = object : CustomTarget<Drawable>() {
        override fun onResourceReady(
            resource: Drawable,
            transition: Transition<in Drawable>?
        ) {
            tvShowPoster?.setImageDrawable(resource)
        }

        // Drops the old bitmap and shows the request's placeholder, which is null here because the
        // poster request sets none.
        override fun onLoadCleared(placeholder: Drawable?) {
            tvShowPoster?.setImageBitmap(null)
            tvShowPoster?.setImageDrawable(placeholder)
        }

        // The error drawable is loaded straight into the poster view with the same requestOptions,
        // so the fallback image gets the same crop and corners as a loaded poster.
        override fun onLoadFailed(errorDrawable: Drawable?) {
            GlideApp.with(tvShowPoster!!)
                .load(errorDrawable)
                .apply(requestOptions)
                .into(tvShowPoster!!)
        }
    }

    companion object {
        /**
         * Inflates with attachToRoot false because the RecyclerView attaches the item itself.
         * playOnKeyListener is set on the back, favorite, trailer and play buttons alike.
         */
        fun create(
            parent: ViewGroup,
            playOnClickListener: View.OnClickListener,
            trailerOnClickListener: View.OnClickListener,
            addFavoriteOnClickListener: View.OnClickListener,
            onParentKeyListener: View.OnKeyListener,
            playOnKeyListener: View.OnKeyListener,
            onBackClickListener: View.OnClickListener,
            outlineProvider: ViewOutlineProvider,
        ): ShowPagerViewHolder {

            val viewHolder = ShowPagerViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.stb_tv_show_preview_page_item, parent, false)
            )

            with(viewHolder) {
                // clipToOutline together with the outlineProvider set below clips the whole page
                // to the shape that provider supplies.
                itemView.clipToOutline = true

                backButton?.setOnClickListener(onBackClickListener)
                playTrailerTvShowButton?.setOnClickListener(trailerOnClickListener)
                playTvShowButton?.setOnClickListener(playOnClickListener)
                backButton?.setOnKeyListener(playOnKeyListener)
                addToFavoriteTvShowButton?.setOnKeyListener(playOnKeyListener)
                playTrailerTvShowButton?.setOnKeyListener(playOnKeyListener)
                addToFavoriteTvShowButton?.setOnClickListener(addFavoriteOnClickListener)
                playTvShowButton?.setOnKeyListener(playOnKeyListener)

                itemView.outlineProvider = outlineProvider
            }

            return viewHolder
        }
    }
}
