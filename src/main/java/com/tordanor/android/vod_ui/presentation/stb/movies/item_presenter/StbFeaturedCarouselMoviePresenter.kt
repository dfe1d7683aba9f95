/*
 * Leanback presenter for featured carousel cards inflated from a layout; each card is focusable,
 * gets the shared key listener and is optionally styled by a painter. Clicking a card reveals its
 * Play and info button row and focuses Play. The row is hidden again when focus leaves both
 * buttons. Binding fills the name, a release-year and age-rating line, the watched and favorite
 * marks and a horizontal image loaded through Glide with a theme placeholder as fallback. Binding
 * ends by hiding the buttons, so a recycled card always starts without them.
 */
package com.tordanor.android.vod_ui.presentation.stb.movies.item_presenter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.leanback.widget.Presenter
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.request.RequestOptions
import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.vod_ui.R

/**
 * With a null painter, texts and buttons keep the styling from the layout.
 */
class StbFeaturedCarouselMoviePresenter(
    private val painter: ViewsFabric.BaseStbViewPainter? = null,
    val movieItemKeyListener: View.OnKeyListener
) : Presenter() {

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val cardView = LayoutInflater.from(parent.context).inflate(R.layout.stb_single_row_grid_item_tv_show_type, parent, false)
        cardView.isFocusable = true
        // The inflated view's layout params, generated by the parent, are copied into
        // MarginLayoutParams so that the side margins can be set.
        cardView.layoutParams = ViewGroup.MarginLayoutParams(cardView.layoutParams).apply {
            setMargins(5, 0, 5, 0)
        }

        val vh = ViewHolder(cardView)
        vh.view.setOnKeyListener(movieItemKeyListener)

        painter?.tvShowCardPainterMainText(vh.nameView)
        painter?.tvShowCardPainterSecondaryText(vh.tvShowInfoView)

        setupButtonsUI(vh, parent.context)

        return vh
    }

    private fun setupButtonsUI(vh: ViewHolder, context: Context) {
        // Either drawable may be null, in which case that button shows no icon.
        val playIcon: Drawable? = context.getDrawable(R.drawable.stb_ic_play_selector)
        val infoIcon: Drawable? = context.getDrawable(R.drawable.stb_ic_info_circle_selector)

        vh.playButton.setCompoundDrawablesWithIntrinsicBounds(playIcon, null, null, null)
        vh.previewButton.setCompoundDrawablesWithIntrinsicBounds(infoIcon, null, null, null)

        painter?.paintButtonTvShowCard(vh.previewButton)
        painter?.paintButtonTvShowCard(vh.playButton)

        // Hide the buttons once neither of them holds focus
        val buttonsFocusListener = View.OnFocusChangeListener { _, _ ->
            if (!vh.playButton.isFocused && !vh.previewButton.isFocused) {
                vh.hideButtons()
            }
        }

        // The card's own focus changes go to changeBgGradient through the holder's listener,
        // separate from the button listener.
        vh.view.onFocusChangeListener = vh.onFocusListerner
        vh.playButton.onFocusChangeListener = buttonsFocusListener
        vh.previewButton.onFocusChangeListener = buttonsFocusListener
        // The buttons are hidden until the card is clicked; showButtons focuses Play.
        vh.view.setOnClickListener { vh.showButtons() }
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any) {
        (viewHolder as ViewHolder).bind(item as Movie)
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {
        (viewHolder as ViewHolder).unbind()
    }

    /**
     * Child views are looked up once when the holder is created and reused on every bind.
     */
    class ViewHolder(view: View) : Presenter.ViewHolder(view) {

        var image: ImageView = view.findViewById(R.id.stb_tv_show_item_image)
        var nameView: AppCompatTextView = view.findViewById(R.id.stb_tv_show_item_name)
        var tvShowInfoView: AppCompatTextView = view.findViewById(R.id.stb_tv_show_item_info)
        var playButton: AppCompatButton = view.findViewById(R.id.stb_last_added_tv_show_play_button)
        var previewButton: AppCompatButton = view.findViewById(R.id.stb_last_added_tv_show_preview_button)
        var buttonsLayout: View = view.findViewById(R.id.stb_last_added_tv_show_buttons_layout)
        var container: ConstraintLayout = view.findViewById(R.id.tv_show_last_added_secondary_container)
        var viewBg: View = view.findViewById(R.id.stb_tv_show_item_bg)

        /**
         * Built once per holder with the argument 10 and reused for every image load of this card.
         */
        val multiTranformation: MultiTransformation<Bitmap> = GlideHelper.getMultipleCenterCropTransforamtion(10)

        var vodWatchedMark: AppCompatTextView = view.findViewById(R.id.stb_vod_item_watched_mark)
        var vodFavMark: AppCompatImageView = view.findViewById(R.id.stb_vod_item_fav_mark)

        /**
         * A null movie hides both marks, clears the name and loads the placeholder image.
         */
        fun bind(movie: Movie?) {
            vodFavMark.visibility = if (movie != null && movie.isFavorite) View.VISIBLE else View.GONE
            vodWatchedMark.visibility = if (movie != null && movie.watched) View.VISIBLE else View.GONE

            if (movie != null) {
                nameView.text = movie.name
                val tvShowInfo = getMovieInfo(movie, view.context)
                // The info line is hidden when the formatted text comes back empty.
                if (tvShowInfo.isNotEmpty()) {
                    tvShowInfoView.text = tvShowInfo
                    tvShowInfoView.visibility = View.VISIBLE
                } else {
                    tvShowInfoView.visibility = View.GONE
                }
                // replace on a null URL yields null, so this branch runs exactly when
                // imageHorizontalUrl is set. The "{{size}}" token becomes "800x542", for example
                // ".../{{size}}/a.jpg" turns into ".../800x542/a.jpg". The theme resource shows
                // while loading and again if the load fails.
                if (movie.imageHorizontalUrl?.replace("{{size}}", "800x542") != null) {
                    GlideApp.with(image).load(movie.imageHorizontalUrl?.replace("{{size}}", "800x542")).apply(RequestOptions.bitmapTransform(multiTranformation))
                        .error(image.context.getResIdFromAttribute(R.attr.tv_no_logo_featured_card))
                        .placeholder(image.context.getResIdFromAttribute(R.attr.tv_no_logo_featured_card)).into(image)
                } else {
                    // Without a URL, the theme's placeholder resource is loaded directly with the
                    // same transformation.
                    GlideApp.with(image).load(image.context.getResIdFromAttribute(R.attr.tv_no_logo_featured_card)).apply(RequestOptions.bitmapTransform(multiTranformation))
                        .into(image)
                }
            } else {
                nameView.text = ""
                GlideApp.with(image).load(image.context.getResIdFromAttribute(R.attr.tv_no_logo_featured_card)).apply(RequestOptions.bitmapTransform(multiTranformation))
                    .into(image)
            }
            // Clears any button row still shown from the previous item this holder displayed.
            hideButtons()
        }

        private fun getMovieInfo(movie: Movie?, context: Context): String {

            return if (movie != null) {
                // The year is turned into text and put into the release-date string, for example
                // 2019 becomes "2019". The age-rating string is formatted next, and both results
                // are combined into the info string.
                val releaseDate = context.getString(R.string.stb_release_date, movie.year.toString())
                val ageRating = context.getString(R.string.stb_age_rating, movie.ageRating)
                context.getString(R.string.stb_tv_show_info, releaseDate, ageRating)
            } else {
                ""
            }
        }

        /**
         * The row is made visible before requestFocus, because a view that is GONE cannot take
         * focus.
         */
        fun showButtons() {
            buttonsLayout.visibility = View.VISIBLE
            playButton.requestFocus()
            viewBg.isHovered = true
            changeBgGradient(true)
        }

        /**
         * Only hides the row and resets the background; focus is left where it is.
         */
        fun hideButtons() {
            buttonsLayout.visibility = View.GONE
            viewBg.isHovered = false
            changeBgGradient(false)
        }

        fun changeBgGradient(isFull: Boolean) {
        }

        fun unbind() {

        }

        /**
         * Set as the card view's focus listener in setupButtonsUI and gets the card's focus state.
         */
        var onFocusListerner: View.OnFocusChangeListener = View.OnFocusChangeListener { _, hasFocus -> changeBgGradient(hasFocus) }
    }
}
