/*
 * Binds one movie to a set-top-box details row: the constructor looks up every child view once,
 * and the holder then fills them from a Movie. setData stores the movie and either shows only the
 * no-logo poster or calls setupUIData, which does the full bind. setupUIData loads the background
 * and poster with Glide inside post blocks, so the views are laid out first, then builds a
 * divider-joined info line and shows or hides text sections and action buttons from the movie's
 * flags. The shared requestOptions and the two Glide targets keep their values across binds, so
 * each bind builds on the previous one's state.
 */
package com.tordanor.android.vod_ui.presentation.stb.movies.details

import android.annotation.SuppressLint
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.vod_ui.R

class MovieViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val parentDetails: ConstraintLayout = itemView.findViewById(R.id.stb_movies_details_item)
    val vodBgImage: AppCompatImageView = itemView.findViewById(R.id.stb_vod_details_bg_image)
    val vodBgGradient: View = itemView.findViewById(R.id.stb_movies_details_item_bg_gradient)
    val vodPoster: AppCompatImageView = itemView.findViewById(R.id.stb_vod_details_poster)
    val vodTitle: AppCompatTextView = itemView.findViewById(R.id.stb_vod_details_title)
    val vodRatingInfo: AppCompatTextView = itemView.findViewById(R.id.stb_vod_details_rating_info)
    val vodDescriptionTitle: AppCompatTextView = itemView.findViewById(R.id.stb_vod_details_description_title)
    val vodDescription: AppCompatTextView = itemView.findViewById(R.id.stb_vod_details_description)
    val vodDirectorsTitle: AppCompatTextView = itemView.findViewById(R.id.stb_vod_details_directors_title)
    val vodDirectors: AppCompatTextView = itemView.findViewById(R.id.stb_vod_details_directors)
    val vodStarsTitle: AppCompatTextView = itemView.findViewById(R.id.stb_vod_details_stars_title)
    val vodStars:AppCompatTextView = itemView.findViewById(R.id.stb_vod_details_stars)
    val vodWatchedLabel: AppCompatTextView = itemView.findViewById(R.id.stb_vod_details_watched_label)
    val geoBlockView: View = itemView.findViewById(R.id.stb_vod_details_geo_error)
    val vodFavLabel: AppCompatTextView = itemView.findViewById(R.id.stb_vod_favorite_label)
    /**
     * Nullable because findViewById returns null when the inflated layout lacks this id, and every
     * use below goes through a safe call.
     */
    val vodFavLabelIcn: AppCompatImageView? = itemView.findViewById(R.id.stb_vod_favorite_label_icn)
    val vodTrailerLabel: AppCompatTextView = itemView.findViewById(R.id.stb_vod_trailer_label)
    val vodPlayLabel: AppCompatTextView = itemView.findViewById(R.id.stb_vod_play_label)
    val vodFavBtn: View = itemView.findViewById(R.id.stb_vod_details_add_to_favorite)
    val vodTrailerBtn: View = itemView.findViewById(R.id.stb_vod_details_trailer)
    val vodPlayBtn: View = itemView.findViewById(R.id.stb_vod_details_play)
    val vodbackBtn: AppCompatImageButton = itemView.findViewById(R.id.stb_vod_preview_back_button)

    /**
     * Used as the background's placeholder and error drawable, and as the whole background when
     * the movie has no background URL.
     */
    val vodBlackBg = ColorDrawable(vodBgImage.context.resources.getColor(R.color.black))

    private val ITEM_DIVIDER = "  •  "

    /**
     * setupUIData reads this without a check, so it must run after setData; calling it first
     * throws UninitializedPropertyAccessException.
     */
    lateinit var movie: Movie
    /**
     * Holds the poster's current Glide target; the failure handler below replaces it with the
     * retry request's target.
     */
    var customTarget: CustomTarget<Drawable>? = null
    /**
     * Kept so the next background load can cancel this one first, and a slow result from a
     * previous movie cannot overwrite the recycled view.
     */
    private var bgTarget: CustomTarget<Drawable>? = null
    /**
     * Every poster load applies this. It uses the GlideHelper transformation with a pixel size
     * read from a dimension resource, and DiskCacheStrategy.RESOURCE, which caches the transformed
     * image rather than the source. It is a var because later loads add a size override to it.
     */
    var requestOptions: RequestOptions = RequestOptions.bitmapTransform(GlideHelper.getMultipleCenterCropResizeTransformation(itemView.resources?.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_10px_10dp)!!)).diskCacheStrategy(DiskCacheStrategy.RESOURCE)

    fun setData(movie: Movie, isScrolledToSelected: Boolean) {
        this.movie = movie
        // When false, only the placeholder poster is drawn. Title, info line, sections and buttons
        // keep whatever the previous bind left in them.
        if (!isScrolledToSelected) {
            // Posting defers the load until after layout, so width and height are real measured
            // values, not zero.
            vodPoster.post {
                // The override is stored back into the shared field, so later poster loads in
                // setupUIData also request this size until it is set again.
                requestOptions = requestOptions.override(vodPoster.width, vodPoster.height)
                GlideApp.with(vodPoster)
                        .load(R.drawable.ic_movie_preview_no_logo)
                        .apply(requestOptions)
                        .into(vodPoster!!)
            }

            return
        }

        setupUIData()
    }

    @SuppressLint("SetTextI18n", "CheckResult")
    fun setupUIData() {
        // Fills the size template in the image URL: "…/{{size}}/p.jpg" becomes "…/530x720/p.jpg".
        // A null img stays null and falls into the no-logo branch below.
        val posterImg: String? = movie.img?.replace("{{size}}", "530x720")
        val bgImg: String? = movie.imageBackgroundUrl?.replace("{{size}}", "1280x720")

        vodBgImage?.post {
            // Cancels the previous background request before starting a new one or loading the
            // black drawable.
            bgTarget?.let { GlideApp.with(vodBgImage).clear(it) }
            bgTarget = null
            if (!bgImg.isNullOrEmpty()) {
                bgTarget = GlideApp.with(vodBgImage)
                        .load(bgImg)
                        .placeholder(vodBlackBg)
                        .error(vodBlackBg)
                        .into(object : CustomTarget<Drawable>() {
                            // Left empty, so clearing the request keeps the current image until
                            // the next load replaces it.
                            override fun onLoadCleared(placeholder: Drawable?) {
                            }

                            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                                vodBgImage.setImageDrawable(resource)
                            }

                            // errorDrawable is vodBlackBg here, so a failed background shows plain
                            // black.
                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                vodBgImage.setImageDrawable(errorDrawable)
                            }

                        })
            } else {
                GlideApp.with(vodBgImage)
                        .load(vodBlackBg)
                        .into(vodBgImage!!)
            }
        }

        vodPoster?.post {
            if (posterImg.isNullOrEmpty()) {
                requestOptions = requestOptions.override(vodPoster.width, vodPoster.height)
                GlideApp.with(vodPoster)
                        .load(R.drawable.ic_movie_preview_no_logo)
                        .apply(requestOptions)
                        .into(vodPoster!!)

            } else {
                // With a measured size, the load goes through a custom target that can retry.
                // Otherwise the else branch loads straight into the view and lets Glide wait for
                // its size.
                if (vodPoster.width > 0 && vodPoster.height > 0) {
                    customTarget = GlideApp.with(vodPoster)
                            .load(posterImg)
                            .error(R.drawable.ic_movie_preview_no_logo)
                            .apply(requestOptions)
                            .into(object : CustomTarget<Drawable>() {
                                override fun onLoadCleared(placeholder: Drawable?) {
                                    vodPoster.setImageDrawable(placeholder)
                                }

                                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                                    vodPoster.setImageDrawable(resource)
                                }

                                // Retry with a smaller poster size before showing the error drawable
                                override fun onLoadFailed(errorDrawable: Drawable?) {
                                    // Second attempt with the smaller template size, e.g.
                                    // "…/235x332/p.jpg", before giving up.
                                    val posterSmall: String? = movie.img?.replace("{{size}}", "235x332")
                                    customTarget = GlideApp.with(vodPoster)
                                            .load(posterSmall)
                                            .error(R.drawable.ic_movie_preview_no_logo)
                                            .apply(requestOptions)
                                            .into(object : CustomTarget<Drawable>() {
                                                override fun onLoadCleared(placeholder: Drawable?) {
                                                }

                                                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                                                    vodPoster.setImageDrawable(resource)
                                                }

                                                // Both sizes failed: the no-logo error drawable is
                                                // loaded into the view with the same rounded-crop
                                                // options.
                                                override fun onLoadFailed(errorDrawable: Drawable?) {
                                                    GlideApp.with(vodPoster)
                                                            .load(errorDrawable)
                                                            .apply(requestOptions)
                                                            .into(vodPoster)
                                                }
                                            })
                                }
                            })

                } else {
                    GlideApp.with(vodPoster)
                            .load(posterImg)
                            .error(R.drawable.ic_movie_preview_no_logo)
                            .apply(requestOptions)
                            .into(vodPoster!!)
                }
            }
        }

        vodBgGradient?.visibility = View.VISIBLE
        vodTitle?.text = movie.name

        // Joins year, resolution, length and age rating, skipping missing parts, with a divider
        // only between present ones. Year 2019, resolution "HD", no length and rating "16+" gives
        // "2019  •  HD  •  16+". A year of 0 counts as missing.
        var info = ""
        if (movie.year != null && movie.year != 0) {
            info += "" + movie.year
        }

        if (!movie.resolution.isNullOrEmpty()) {
            if (info.isNotEmpty()) info += ITEM_DIVIDER
            info += movie.resolution
        }

        // The length text comes from DateFormatUtils using localized hour, minute and second tags.
        // An empty result leaves the length out of the info line.
        val lengthInfo = DateFormatUtils.formServerVodLengthToDoganStyle(
                movie.length,
                itemView!!.context.getString(R.string.stb_vod_length_hour_tag),
                itemView.context.getString(R.string.stb_vod_length_minutes_tag),
                itemView.context.getString(R.string.stb_vod_length_seconds),
                true
        )

        if (lengthInfo.isNotEmpty()) {
            if (info.isNotEmpty()) info += ITEM_DIVIDER
            info += lengthInfo
        }

        if (!movie.ageRating.isNullOrEmpty()) {
            if (info.isNotEmpty()) info += ITEM_DIVIDER
            info += movie.ageRating
        }

        // An all-empty info line hides the view instead of showing a blank row.
        if (info.isNotEmpty()) {
            vodRatingInfo?.visibility = (View.VISIBLE)
            vodRatingInfo?.text = info

        } else {
            vodRatingInfo?.visibility = View.GONE
        }

        // Each of the three text sections hides its heading together with its body when the value
        // is null or empty, so no heading is left without content.
        movie.description.let { description ->
            if (!description.isNullOrEmpty()) {
                vodDescriptionTitle?.visibility = View.VISIBLE
                vodDescription?.visibility = View.VISIBLE
                vodDescription?.text = deleteAllLineBreaks(description)
            } else {
                vodDescriptionTitle?.visibility = View.GONE
                vodDescription?.visibility = View.GONE
            }
        }

        movie.directors.let { directors ->
            if (!directors.isNullOrEmpty()) {
                vodDirectorsTitle?.visibility = View.VISIBLE
                vodDirectors?.visibility = View.VISIBLE
                vodDirectors?.text = deleteAllLineBreaks(directors)
            } else {
                vodDirectorsTitle?.visibility = View.GONE
                vodDirectors?.visibility = View.GONE
            }
        }

        movie.stars.let { stars ->
            if (!stars.isNullOrEmpty()) {
                vodStarsTitle?.visibility = View.VISIBLE
                vodStars?.visibility = View.VISIBLE
                vodStars?.text = deleteAllLineBreaks(stars)
            } else {
                vodStarsTitle?.visibility = View.GONE
                vodStars?.visibility = View.GONE
            }
        }

        if (movie.watched) {
            vodWatchedLabel?.visibility = View.VISIBLE
        } else {
            vodWatchedLabel?.visibility = View.GONE
        }

        // The label shows the action the button would take, so a favorite movie offers removal.
        if (movie.isFavorite) {
            vodFavLabelIcn?.setImageResource(R.drawable.stb_ic_favorite_full_selector)
            vodFavLabel.setText(R.string.remove_favorite)
        } else {
            vodFavLabelIcn?.setImageResource(R.drawable.stb_ic_favorite_selector)
            vodFavLabel.setText(R.string.add_to_favorite)
        }

        // An ACL-blocked movie hides the trailer, favorite and play buttons and shows the geo
        // error view. Otherwise play and favorite always show, and the trailer shows only when
        // trailerPresent is true.
        if (movie.isBlockedByAcl) {
            vodTrailerLabel?.visibility = View.GONE
            vodTrailerBtn?.visibility = View.GONE
            vodFavBtn?.visibility = View.GONE
            vodPlayBtn?.visibility = View.GONE
            geoBlockView?.visibility = View.VISIBLE
        } else {
            geoBlockView?.visibility = View.GONE
            vodPlayBtn?.visibility = View.VISIBLE

            if (movie.trailerPresent) {
                vodTrailerLabel?.visibility = View.VISIBLE
                vodTrailerBtn?.visibility = View.VISIBLE
            } else {
                vodTrailerLabel?.visibility = View.GONE
                vodTrailerBtn?.visibility = View.GONE
            }

            vodFavBtn?.visibility = View.VISIBLE
        }
    }

    /**
     * Removes line breaks without inserting a space, so "a\r\nb" becomes "ab". Null or empty input
     * gives "".
     */
    private fun deleteAllLineBreaks(text: String?): String {
        return if (!text.isNullOrEmpty()) {
            text.replace("\n", "").replace("\r", "")
        } else ""
    }
}
