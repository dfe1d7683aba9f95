/*
 * A ConstraintLayout that shows one banner image for a BannersContentEntity. Each of the four
 * constructors inflates mobile_main_poster_item into itself, finds the poster image, builds
 * center-crop options with rounded bottom corners, and wraps the image in a Glide target. bind
 * stores the item, picks the phone or tablet banner URL from a boolean resource, and loads it
 * through GlideHelper with the theme's no-logo image as a fallback. getBannerItem and
 * setBannerItem read or replace the stored item without reloading the image.
 */
package com.tordanor.android.mainscreen_ui.presentation.mobile.rows

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.tordanor.android.base_core.domain.media.BannersContentEntity
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.mainscreen_ui.R
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class MobilePosterView : ConstraintLayout {
    var posterView: AppCompatImageView
    /**
     * Only the bottom corners are rounded, using the radius in pixels from
     * radius_card_buttons_rows_10px_10dp.
     */
    val requestOptions: RequestOptions
    var target: DrawableImageViewTarget
    private var bannerItem: BannersContentEntity? = null

    /**
     * The four constructors repeat the same setup, so the view works whether it is created in code
     * or inflated from XML with any style arguments. A change to one body must be made in all
     * four.
     */
    constructor(context: Context) : super(context) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // attachToRoot true makes the layout's views children of this view, which lets the
        // findViewById on the next line find the poster.
        inflater.inflate(R.layout.mobile_main_poster_item, this, true)
        posterView = findViewById(R.id.poster_container)
        requestOptions = GlideHelper.run {
            val radius = context.resources.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_10px_10dp)
            RequestOptions.bitmapTransform(getMultipleCenterCropTransforamtion(radius, RoundedCornersTransformation.CornerType.BOTTOM))
        }
        target = DrawableImageViewTarget(posterView)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.mobile_main_poster_item, this, true)
        posterView = findViewById(R.id.poster_container)
        requestOptions = GlideHelper.run {
            val radius = context.resources.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_10px_10dp)
            RequestOptions.bitmapTransform(getMultipleCenterCropTransforamtion(radius, RoundedCornersTransformation.CornerType.BOTTOM))
        }
        target = DrawableImageViewTarget(posterView)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.mobile_main_poster_item, this, true)
        posterView = findViewById(R.id.poster_container)
        requestOptions = GlideHelper.run {
            val radius = context.resources.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_10px_10dp)
            RequestOptions.bitmapTransform(getMultipleCenterCropTransforamtion(radius, RoundedCornersTransformation.CornerType.BOTTOM))
        }
        target = DrawableImageViewTarget(posterView)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.mobile_main_poster_item, this, true)
        posterView = findViewById(R.id.poster_container)
        requestOptions = GlideHelper.run {
            val radius = context.resources.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_10px_10dp)
            RequestOptions.bitmapTransform(getMultipleCenterCropTransforamtion(radius, RoundedCornersTransformation.CornerType.BOTTOM))
        }
        target = DrawableImageViewTarget(posterView)
    }

    fun getBannerItem(): BannersContentEntity? {
        return bannerItem
    }

    /**
     * Replaces the stored item only; unlike bind, it starts no image load.
     */
    fun setBannerItem(bannerItem: BannersContentEntity?) {
        this.bannerItem = bannerItem
    }

    /**
     * A null item clears the stored item and skips loading, which leaves whatever image the poster
     * already shows.
     */
    fun bind(posterItem: BannersContentEntity?) {
        bannerItem = posterItem
        posterItem?.also {
            // The boolean is the resource value for the current configuration. When true the
            // mobile URL is used, otherwise the tablet URL.
            val isLessThen600 = context.resources.getBoolean(R.bool.is_phone_less_then_600dp)
            val portraitURL = if (isLessThen600) it.mobileBannerUrl else it.tabletBannerUrl


            // No listener is passed, so this view does not react to load success or failure
            // itself.
            GlideHelper.loadImage(
                target,
                portraitURL,
                false,
                requestOptions,
                context.getResIdFromAttribute(R.attr.custom_theme_no_tv_logo_v2),
                requestOptions,
                "170x100",
                "53x31",
                null)

        }
    }
}
