/*
 * Shows TvShow items as focusable cards in a Leanback row, each with a hidden Play and Preview
 * button pair. onCreateViewHolder inflates the card, wires the supplied listeners and optional
 * painter styling, and then calls setupButtonsUI. setupButtonsUI makes a card click reveal the
 * buttons and hides them again once neither button holds focus. onBindViewHolder hands each TvShow
 * to ViewHolder.bind, which fills the text, favourite mark, image and blocked overlay. bind always
 * ends by hiding the buttons, so a recycled card starts collapsed.
 */
package com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.rows

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.leanback.widget.Presenter
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.request.RequestOptions
import com.tordanor.android.base_core.domain.tv_show.TvShow
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.vod_ui.R

/**
 * A null painter skips every styling call. The listener fields are read once per holder when it is
 * created, so reassigning them later affects only holders created afterwards.
 */
class StbTvShowFeatureRowPresenter(private val painter: ViewsFabric.BaseStbViewPainter? = null,
                                   var playButtonListener: View.OnClickListener?,
                                   var previewButtonListener: View.OnClickListener?,
                                   var itemKeyListener: View.OnKeyListener) : Presenter() {

    override fun onCreateViewHolder(parent: ViewGroup): StbTvShowFeatureRowPresenter.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.stb_single_row_grid_item_tv_show_type, parent, false)

        // Focusable so D-pad focus can land on the card itself, which is where itemKeyListener and
        // the click that reveals the buttons are attached.
        view.isFocusable = true
        // The item view's own inflated params get 5 px side margins and are then set back on it.
        val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.setMargins(5, 0, 5, 0)
        view.layoutParams = layoutParams
        val vh = ViewHolder(view)
        // The same itemKeyListener is also set on both buttons in setupButtonsUI, so the card and
        // its buttons share one key handler.
        vh.view.setOnKeyListener(itemKeyListener)
        vh.previewButton.setOnClickListener(previewButtonListener)
        vh.playButton.setOnClickListener(playButtonListener)

        // Only the name and info text views are styled here; the buttons are painted in
        // setupButtonsUI.
        painter?.tvShowCardPainterMainText(vh.nameView)
        painter?.tvShowCardPainterSecondaryText(vh.tvShowInfoView)

        setupButtonsUI(vh, parent.context)
        return vh
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder?, item: Any?) {
        val vh = viewHolder as ViewHolder
        // The adapter must supply non-null TvShow items, because either cast throws otherwise.
        // This means bind's null branch is never reached from this path.
        val card = item as TvShow
        vh.bind(card)
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder?) {}

    private fun setupButtonsUI(vh: StbTvShowFeatureRowPresenter.ViewHolder,
                               context: Context) {
        // Both icons are placed at the start side using their intrinsic size, before the painter
        // styles the buttons.
        val playBt = context.getDrawable(R.drawable.stb_ic_play_selector)
        val infoBt = context.getDrawable(R.drawable.stb_ic_info_circle_selector)
        vh.playButton.setCompoundDrawablesWithIntrinsicBounds(playBt, null, null, null)
        vh.previewButton.setCompoundDrawablesWithIntrinsicBounds(infoBt, null, null, null)
        painter?.paintButtonTvShowCard(vh.previewButton)
        painter?.paintButtonTvShowCard(vh.playButton)

        // hide the buttons once focus leaves both of them
        val buttonListener = View.OnFocusChangeListener { _, _ ->
            if (!vh.playButton.isFocused && !vh.previewButton.isFocused) {
                vh.hideButtons()
            }
        }

        // The card's own focus gain or loss is passed to changeBgGradient through the holder's
        // listener.
        vh.view.setOnFocusChangeListener(vh.onFocusListerner)
        vh.playButton.setOnKeyListener(itemKeyListener)
        vh.previewButton.setOnKeyListener(itemKeyListener)
        vh.playButton.setOnFocusChangeListener(buttonListener)
        vh.previewButton.setOnFocusChangeListener(buttonListener)
        // The buttons are hidden until the card is clicked; showButtons focuses Play.
        vh.view.setOnClickListener { vh.showButtons() }
    }

    /**
     * Looks up the child views once per inflated card and keeps the per-card blocked flag. bind
     * rewrites every visible part, so a recycled holder shows nothing left over from its previous
     * item.
     */
    class ViewHolder(view: View) : Presenter.ViewHolder(view) {
        var image: ImageView
        var nameView: AppCompatTextView
        var tvShowInfoView: AppCompatTextView
        var playButton: AppCompatButton
        var previewButton: AppCompatButton
        var buttonsLayout: View
        var vodFavMark: AppCompatImageView
        var container: ConstraintLayout
        var viewBg: View
        val blockedView: ViewGroup
        val blockedViewHeader: TextView
        val multiTranformation: MultiTransformation<Bitmap>
        private var isBlockedByAcl = false // mean that acl not enough for play content

        init {
            image = view.findViewById(R.id.stb_tv_show_item_image)
            nameView = view.findViewById(R.id.stb_tv_show_item_name)
            tvShowInfoView = view.findViewById(R.id.stb_tv_show_item_info)
            playButton = view.findViewById(R.id.stb_last_added_tv_show_play_button)
            previewButton = view.findViewById(R.id.stb_last_added_tv_show_preview_button)
            buttonsLayout = view.findViewById(R.id.stb_last_added_tv_show_buttons_layout)
            container = view.findViewById(R.id.tv_show_last_added_secondary_container)
            viewBg = view.findViewById(R.id.stb_tv_show_item_bg)
            blockedView = view.findViewById(com.tordanor.android.base_ui.R.id.stb_content_block_view)
            blockedViewHeader = view.findViewById(com.tordanor.android.base_ui.R.id.stb_content_blocked_geo_header)
            vodFavMark = view.findViewById(R.id.stb_vod_item_fav_mark)
            // Built once per holder and reused for every image load in bind.
            multiTranformation = GlideHelper.getMultipleCenterCropTransforamtion(10)
        }

        /**
         * Assigned in the second init block, because properties and init blocks run in the order
         * they are declared.
         */
        var onFocusListerner: View.OnFocusChangeListener

        init {
            onFocusListerner = View.OnFocusChangeListener { _, b -> changeBgGradient(b) }
        }

        fun changeBgGradient(isFull: Boolean) {
        }

        fun bind(tvShow: TvShow?) {
            vodFavMark.visibility = if (tvShow != null && tvShow.isFavorite) View.VISIBLE else View.GONE

            // A null show counts as not blocked.
            isBlockedByAcl = tvShow?.isBlockedByAcl ?: false

            if (tvShow != null) {
                // The blocked overlay's header gets the name too, so the title stays visible when
                // nameView is hidden below.
                blockedViewHeader.text = tvShow.name ?: ""
                nameView.text = tvShow.name

                val context = view.context
                val tvShowInfo = getTvShowInfo(tvShow, context)
                // The info line is hidden for a blocked show even when its text is non-empty.
                if (tvShowInfo.isNotEmpty() && !isBlockedByAcl) {
                    tvShowInfoView.text = tvShowInfo
                    tvShowInfoView.visibility = View.VISIBLE
                } else {
                    tvShowInfoView.visibility = View.GONE
                }

                val url = tvShow.backgroundImageUrl
                if (url != null) {
                    // The themed fallback drawable serves as both placeholder and error image, so
                    // a slow or failed load never leaves the view blank.
                    GlideApp.with(image).load(url)
                            .apply(RequestOptions.bitmapTransform(multiTranformation))
                            .error(image.context.getResIdFromAttribute(R.attr.tv_no_logo_featured_card))
                            .placeholder(image.context.getResIdFromAttribute(R.attr.tv_no_logo_featured_card))
                            .centerCrop()
                            .into(image)
                } else {
                    // Without a URL, the same themed drawable is loaded directly with the same
                    // transformation, so every card keeps a consistent look.
                    GlideApp.with(image)
                            .load(image.context.getResIdFromAttribute(R.attr.tv_no_logo_featured_card))
                            .apply(RequestOptions.bitmapTransform(multiTranformation))
                            .into(image)
                }
            } else {
                // A null show clears the name and shows the fallback image.
                nameView.text = ""
                GlideApp.with(image)
                        .load(image.context.getResIdFromAttribute(R.attr.tv_no_logo_featured_card))
                        .apply(RequestOptions.bitmapTransform(multiTranformation))
                        .into(image)
            }

            // Exactly one of the name and the blocked overlay is visible after bind.
            if (isBlockedByAcl) {
                nameView.visibility = View.GONE
                blockedView.visibility = View.VISIBLE
            } else {
                nameView.visibility = View.VISIBLE
                blockedView.visibility = View.GONE
            }

            // Collapses any buttons left open while this holder showed an earlier item.
            hideButtons()
        }

        private fun getTvShowInfo(tvShow: TvShow?,
                                  context: Context): String {
            return if (tvShow != null) {
                // The year is turned into a string before formatting. The release-date and
                // age-rating pieces are formatted first, then combined into the stb_tv_show_info
                // template.
                val releaseDate = context.getString(R.string.stb_release_date, tvShow.year.toString())
                val ageRating = context.getString(R.string.stb_age_rating, tvShow.ageRatings)
                context.getString(R.string.stb_tv_show_info, releaseDate, ageRating)
            } else {
                ""
            }
        }

        fun showButtons() {
            // The layout is made visible before requestFocus, because a view that is GONE cannot
            // take focus.
            buttonsLayout.visibility = View.VISIBLE
            playButton.requestFocus()
            // The hovered state mirrors the buttons' visibility: true after showButtons and false
            // after hideButtons. The background drawable can use this to react to the open or
            // closed card.
            viewBg.isHovered = buttonsLayout.visibility == View.VISIBLE
            changeBgGradient(buttonsLayout.visibility == View.VISIBLE)
        }

        fun hideButtons() {
            buttonsLayout.visibility = View.GONE
            viewBg.isHovered = buttonsLayout.visibility == View.VISIBLE
            changeBgGradient(buttonsLayout.visibility == View.VISIBLE)
        }
    }
}
