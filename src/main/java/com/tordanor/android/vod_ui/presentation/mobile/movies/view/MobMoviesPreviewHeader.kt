/*
 * Shows the header of a movie preview screen: poster, title, watched mark, metadata labels,
 * geo-block overlay, and play, trailer, info and favorite buttons. The init block inflates the
 * layout, caches every child view and builds the overlay's fade gradient once. The host then calls
 * changeSelectedVodUI for each movie; it stores the movie and the callbacks, binds the texts and
 * visibilities, and defers the poster load with post. The click listeners read the stored movie at
 * click time, so each click goes to whichever movie was bound last.
 */
package com.tordanor.android.vod_ui.presentation.mobile.movies.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.ColorUtils
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.vod_ui.R
import jp.wasabeef.glide.transformations.CropTransformation

class MobMoviesPreviewHeader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Every child view is held as nullable, so any id the layout lacks leaves its field null and
     * each later access quietly skips it.
     */
    private var vodWatchedMark: AppCompatTextView? = null
    private var vodNameTextView: AppCompatTextView? = null
    private var vodFavoriteView: View? = null
    var vodPosterImageView: AppCompatImageView? = null
    private var geoBlockLayoutView: ConstraintLayout? = null
    private var geoBlockNameView: TextView? = null
    var vodPosterGradientView: View? = null
    private var vodTimeTextView: AppCompatTextView? = null
    private var vodYearTextView: AppCompatTextView? = null
    private var vodRateTextView: AppCompatTextView? = null
    private var vodResolutionTextView: AppCompatTextView? = null
    private var vodPlayButton: AppCompatTextView? = null
    private var vodPlayTrailerButton: AppCompatTextView? = null
    private var vodInfoButton: AppCompatImageView? = null
    private var vodRelatedHeadetTextView: TextView? = null

    /**
     * Glide target wrapping the poster view; the posted loader also reads the poster's laid-out
     * width and height from it.
     */
    private var target: DrawableImageViewTarget? = null
    private var movie: Movie? = null

    private var movieStars: AppCompatTextView? = null
    private var movieDirectors: AppCompatTextView? = null
    private var movieDescription: AppCompatTextView? = null
    private var labelString: AppCompatTextView? = null

    var backButton: AppCompatTextView? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.mobile_movies_preview_header, this, true)

        vodWatchedMark = view.findViewById(R.id.mobile_vod_item_watched_mark)
        vodNameTextView = view.findViewById(R.id.mobile_vod_preview_name)
        vodFavoriteView = view.findViewById(R.id.mob_vod_preview_play_favorite_button)
        vodPosterImageView = view.findViewById(R.id.mobile_vod_preview_poster)
        geoBlockLayoutView = view.findViewById(R.id.geo_blocked_view)
        geoBlockNameView = geoBlockLayoutView?.findViewById(R.id.geo_blocked_view_name)

        // Gradient for the geo-block overlay. BOTTOM_TOP puts the first color at the bottom: solid
        // background up to 5% of the height, alpha 178 of 255 at 70%, and fully transparent (color
        // 0) at the top.
        val colorBackround = context.getColorFromAttr(R.attr.custom_theme_background_color)
        val colors = intArrayOf(
                colorBackround,
                colorBackround,
                ColorUtils.setAlphaComponent(colorBackround, 178),
                0
        )
        val backgroundGradient = GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors)
        // Passing explicit offsets spreads the four colors unevenly; without them they would be
        // spaced at even steps.
        backgroundGradient.setColors(colors, floatArrayOf(0.0f, 0.05f, 0.7f, 1.0f))
        backgroundGradient.invalidateSelf()
        geoBlockLayoutView?.background = backgroundGradient

        vodPosterGradientView = view.findViewById(R.id.mobile_vod_preview_header_gradient)
        vodTimeTextView = view.findViewById(R.id.mobile_vod_preview_time)
        vodYearTextView = view.findViewById(R.id.mobile_vod_preview_year)
        vodRateTextView = view.findViewById(R.id.mobile_vod_preview_rate)
        vodResolutionTextView = view.findViewById(R.id.mobile_vod_preview_resolution)
        vodPlayButton = view.findViewById(R.id.mob_vod_preview_play_button)
        vodPlayTrailerButton = view.findViewById(R.id.mob_vod_preview_play_trailer_button)
        vodInfoButton = view.findViewById(R.id.mobile_vod_preview_info)
        vodRelatedHeadetTextView = view.findViewById(R.id.mob_vod_preview_related_movies)

        target = DrawableImageViewTarget(vodPosterImageView)

        movieStars = view.findViewById(R.id.movie_stars)
        movieDirectors = view.findViewById(R.id.movie_directors)
        movieDescription = view.findViewById(R.id.movie_description)
        labelString = view.findViewById(R.id.mobile_vod_preview_labels)

        backButton = view.findViewById(R.id.mobile_vod_preview_fragment_back_button_header)
    }

    /**
     * Each listener is created once and set again on every bind; it reads the movie field when
     * clicked and does nothing while that field is null.
     */
    private val onPlayClickListener = View.OnClickListener {
        movie?.let {
            playVod?.invoke(it)
        }
    }

    private val onPlayTrailerClickListener = View.OnClickListener {
        movie?.let {
            playVodTrailer?.invoke(it)
        }
    }

    private val onShowInfoClickListener = View.OnClickListener {
        movie?.let {
            showInfo?.invoke(it)
        }
    }

    /**
     * Flips isFavorite on the shared Movie and redraws the button before calling back, so the
     * callback already receives the new state.
     */
    private val onFavoriteClickListener = View.OnClickListener {
        movie?.let {
            it.isFavorite = !it.isFavorite
            updateFavoriteViewState(it.isFavorite)
            favoriteClick?.invoke(movie!!)
        }
    }

    private var playVod: ((Movie) -> Unit)? = null
    private var playVodTrailer: ((Movie) -> Unit)? = null
    private var showInfo: ((Movie) -> Unit)? = null
    private var favoriteClick: ((Movie) -> Unit)? = null

    /**
     * Read from a boolean resource, so the answer follows the resource qualifiers of the current
     * configuration.
     */
    private val isPhoneLessThen600dp: Boolean get() = resources.getBoolean(R.bool.is_phone_less_then_600dp)

    /**
     * The favorite view's type depends on the layout variant: an image button when this flag is
     * true, a text view otherwise. The safe cast gives null on a mismatch, so setupFavorite then
     * changes nothing.
     */
    private fun updateFavoriteViewState(isFavorite: Boolean) {
        if (isPhoneLessThen600dp) setupFavorite(isFavorite, vodFavoriteView as? AppCompatImageButton)
        else setupFavorite(isFavorite, vodFavoriteView as? AppCompatTextView)
    }

    /**
     * Variant for text-button layouts: the label and the start drawable both switch between the
     * remove and add states.
     */
    private fun setupFavorite(isFavorite: Boolean, view: AppCompatTextView?) {
        if (isFavorite) {
            view?.run {
                text = context?.getString(R.string.remove_favorite)
            }
            view?.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.mobile_ic_movies_heart_tablet_full, 0, 0, 0)
        } else {
            view?.run {
                text = context?.getString(R.string.add_to_favorite)
            }
            view?.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.mobile_ic_movies_heart_tablet_empty, 0, 0, 0)
        }

    }

    /**
     * Variant for image-button layouts: only the icon changes.
     */
    private fun setupFavorite(isFavorite: Boolean, view: AppCompatImageButton?) {
        if (isFavorite) {
            view?.setImageResource(R.drawable.mobile_ic_favorite_label_full_new)
        } else {
            view?.setImageResource(R.drawable.mobile_ic_favorite_label_empty_new)
        }
    }

    private val ITEM_DIVIDER= "  •  "

    /**
     * Binds one movie and its four callbacks. A null movie clears the name, hides the watched
     * mark, trailer button and geo overlay, shows the empty favorite state and still attaches the
     * listeners, which then do nothing.
     */
    fun changeSelectedVodUI(movie: Movie?, playVod: ((Movie) -> Unit),
                            playTrailer: ((Movie) -> Unit),
                            showInfo: ((Movie) -> Unit),
                            headerText: String, favoriteClick: (Movie) -> Unit, isPhone: Boolean
    ) {

        // The movie field must be set first, because formLabelStringTablet reads it rather than
        // its parameter for length, year, resolution and age rating.
        this.movie = movie
        this.playVod = playVod
        playVodTrailer = playTrailer
        this.showInfo = showInfo
        this.favoriteClick = favoriteClick

        vodNameTextView?.text = movie?.name

        // Hidden with GONE, so the mark takes no space in the layout when absent.
        vodWatchedMark?.visibility = if (movie != null && movie.watched) View.VISIBLE else View.GONE

        vodRelatedHeadetTextView?.text = headerText

        vodPlayButton?.setOnClickListener(onPlayClickListener)
        vodPlayTrailerButton?.setOnClickListener(onPlayTrailerClickListener)
        vodInfoButton?.setOnClickListener(onShowInfoClickListener)
        vodFavoriteView?.setOnClickListener(onFavoriteClickListener)

        // A blocked movie gets the overlay with its name put into the error text, or an empty name
        // when none is given. INVISIBLE rather than GONE keeps the overlay's space in the layout.
        if (movie?.isBlockedByAcl == true) {
            geoBlockNameView?.text =
                    context?.getString(R.string.geo_content_blocked_error_with_name, movie?.name ?: "")
            geoBlockLayoutView?.visibility = View.VISIBLE
        } else {
            geoBlockLayoutView?.visibility = View.INVISIBLE
        }

        // Poster sizes are only known after layout
        post {
            // On phones the image is cropped to exactly the view's size, keeping its top, so a
            // poster taller than the view loses its bottom. A view with no size yet gives 0 for
            // both sides.
            val requestOptionsTransform = if (isPhone) {
                val imageMaxWidth = target?.view?.width ?: 0
                val viewMaxHeight = target?.view?.height ?: 0
                RequestOptions.bitmapTransform(CropTransformation(imageMaxWidth, viewMaxHeight, CropTransformation.CropType.TOP))
            } else {
                // Tablets use center crop with rounded corners; the radius comes from a dimension
                // resource and must not be null here.
                val radius = vodPosterImageView?.context?.resources?.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_10px_10dp)

                GlideHelper.getRequestOptionsCropCenterWithCornerAndResizingImgToNormal(radius!!)
            }

            // Placeholder drawable taken from the theme attribute; it is required non-null by the
            // load call below.
            val placeholderRes = vodPosterImageView?.context?.let { it.getResIdFromAttribute(R.attr.custom_theme_vod_logo) }

            GlideHelper.loadImage(
                    target,
                    movie?.img,
                    false,
                    requestOptionsTransform,
                    placeholderRes!!,
                    requestOptionsTransform,
                    "530x720",
                    "235x332",
                    null)
        }

        // A null movie shows the empty favorite state.
        updateFavoriteViewState(movie != null && movie.isFavorite)

        // Phones show metadata as one joined label string; tablets fill a separate view for each
        // field.
        if (isPhone)
            formLabelStringPhone(movie)
        else
            formLabelStringTablet(movie)

        SPlog.d("Vod", " vod.trailerPresent " + movie?.trailerPresent)

        val buttonTrailer = vodPlayTrailerButton
        // The check against true treats a null trailerPresent as no trailer.
        if (movie != null && movie.trailerPresent == true) {
            buttonTrailer?.visibility = View.VISIBLE
        } else {
            buttonTrailer?.visibility = View.GONE
        }
    }


    /**
     * Builds the label from year, resolution, formatted length and age rating, in that order,
     * putting the divider only between parts that are present. For example, year 2019, empty
     * resolution, an empty formatted length and rating "16+" give "2019  •  16+". A null movie
     * gives an empty label.
     */
    private fun formLabelStringPhone(selectedMovie: Movie?) {
        var labelItems = ""

        if (selectedMovie != null) {
            // A year of 0 is treated as missing, the same as null.
            if (selectedMovie.year != null && selectedMovie.year != 0) {
                labelItems += selectedMovie.year.toString()
            }
            if (!selectedMovie.resolution.isNullOrEmpty()) {
                if (labelItems.isNotEmpty())
                    labelItems += ITEM_DIVIDER
                labelItems += selectedMovie.resolution
            }
            // The raw length is replaced by the formatted string from DateFormatUtils, built with
            // the localized hour, minute and second tags.
            var hours = selectedMovie.length
            val vodLengthHourTag: String = context.getString(R.string.stb_vod_length_hour_tag)
            val vodLengthMinutesTag: String = context.getString(R.string.stb_vod_length_minutes_tag)
            val vodLengthSecondsTag: String = context.getString(R.string.stb_vod_length_seconds)
            hours = DateFormatUtils.formServerVodLengthToDoganStyle(hours, vodLengthHourTag, vodLengthMinutesTag, vodLengthSecondsTag, true)

            // An empty formatted length adds neither text nor a divider.
            if (hours.isNotEmpty()) {

                if (labelItems.isNotEmpty())
                    labelItems += ITEM_DIVIDER
                labelItems += hours
            }
            if (!selectedMovie.ageRating.isNullOrEmpty()) {
                if (labelItems.isNotEmpty())
                    labelItems += ITEM_DIVIDER
                labelItems += selectedMovie.ageRating
            }
        }
        labelString?.text = labelItems

    }

    /**
     * Tablet variant: each field has its own view, hidden with GONE when its value is missing or
     * empty, and filled from a format string otherwise.
     */
    private fun formLabelStringTablet(selectedMovie: Movie?) {
        var hours = movie?.length
        val vodLengthHourTag: String = context.getString(R.string.stb_vod_length_hour_tag)
        val vodLengthMinutesTag: String = context.getString(R.string.stb_vod_length_minutes_tag)
        val vodLengthSecondsTag: String = context.getString(R.string.stb_vod_length_seconds)
        hours = DateFormatUtils.formServerVodLengthToDoganStyle(hours, vodLengthHourTag, vodLengthMinutesTag, vodLengthSecondsTag, true)

        val hourString = hours
        // Only an empty string hides the time view; a null result shows it, with null passed into
        // the format string.
        if (hourString?.isEmpty() == true)
            vodTimeTextView?.visibility = View.GONE
        else {
            vodTimeTextView?.text = resources.getString(R.string.movie_info_dialog_time, hourString)
            vodTimeTextView?.visibility = View.VISIBLE
        }


        // As on phones, a year of 0 hides the year view.
        if (movie?.year == null || movie?.year == 0)
            vodYearTextView?.visibility = View.GONE
        else {
            vodYearTextView?.text = movie?.year.toString()
            vodYearTextView?.visibility = View.VISIBLE
        }

        if (!movie?.resolution.isNullOrEmpty()) {
            vodResolutionTextView?.text = movie?.resolution
            vodResolutionTextView?.visibility = View.VISIBLE
        } else vodResolutionTextView?.visibility = View.GONE

        if (!movie?.ageRating.isNullOrEmpty()) {
            vodRateTextView?.text = movie?.ageRating
            vodRateTextView?.visibility = View.VISIBLE
        } else
            vodRateTextView?.visibility = View.GONE

        // Stars, directors and description come from the parameter rather than the field;
        // changeSelectedVodUI passes the same movie it has just stored, so the two agree.
        if (selectedMovie?.stars.isNullOrEmpty())
            movieStars?.visibility = View.GONE
        else {
            movieStars?.visibility = View.VISIBLE
            movieStars?.text = movieStars?.context?.getString(R.string.movie_info_dialog_stars, selectedMovie?.stars)
        }

        if (selectedMovie?.directors.isNullOrEmpty())
            movieDirectors?.visibility = View.GONE
        else {
            movieDirectors?.visibility = View.VISIBLE
            movieDirectors?.text = movieDirectors?.context?.getString(R.string.movie_info_dialog_directors, selectedMovie?.directors)
        }

        if (selectedMovie?.description.isNullOrEmpty())
            movieDescription?.visibility = View.GONE
        else {
            movieDescription?.visibility = View.VISIBLE
            movieDescription?.text = selectedMovie?.description
        }
    }
}
