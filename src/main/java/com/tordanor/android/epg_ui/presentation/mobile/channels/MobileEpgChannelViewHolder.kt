/*
 * Renders one channel row of the mobile EPG list: name, number, logo and a status hint for blocked
 * or locked channels. bind picks one of three layouts, geo-blocked, PIN-locked or normal, and for
 * the last two it starts a logo load through GlideHelper into one DrawableImageViewTarget kept per
 * holder. The shared RequestListener then decides whether the logo or the no-logo hint is shown,
 * using isPlaceholderByDefault, which bind sets before any load starts. onDetachView cancels that
 * target's request when the row leaves the screen.
 */
package com.tordanor.android.epg_ui.presentation.mobile.channels

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.target.Target
import com.tordanor.android.base_core.FeatureEnableChecker
import com.tordanor.android.base_core.PinCodeLockedUtils
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.epg_core.EpgProgrammesState
import com.tordanor.android.epg_core.entity.EpgItem
import com.tordanor.android.epg_ui.R

class MobileEpgChannelViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val channelNameView: TextView = view.findViewById(R.id.mobile_epg_channel_item_name)
    val channelStatusHintView: TextView = view.findViewById(R.id.mobile_epg_channel_item_status_hint)
    val channelStatusView: AppCompatImageView = view.findViewById(R.id.mobile_epg_channel_item_status_icon)
    var channelLogoView: ImageView = view.findViewById(R.id.mobile_epg_channel_item_logo)
    var channelLogoBlockedView: ImageView = view.findViewById(R.id.mobile_epg_channel_item_logo_blocked)
    var channelGeoImageView: ImageView = view.findViewById(R.id.mobile_epg_channel_item_logo_geo_image)
    val channelNumberView: TextView = view.findViewById(R.id.mobile_epg_channel_item_number)
    val noLogoView: View = view.findViewById(R.id.mobile_epg_item_no_logo_hint)

    /**
     * True when the bound channel has no logo URL; the request listener reads it to show the
     * no-logo hint even though Glide delivered a resource.
     */
    private var isPlaceholderByDefault = false

    val requestOptions = RequestOptions.bitmapTransform(CenterInside())
    /**
     * This one target is reused on every bind, so a new load replaces the earlier request on the
     * same view, and onDetachView can clear it.
     */
    var target = DrawableImageViewTarget(channelLogoView)

    private val listener: RequestListener<Drawable> =
        object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>?,
                isFirstResource: Boolean
            ): Boolean {
                channelLogoBlockedView.visibility = INVISIBLE
                channelLogoView.visibility = INVISIBLE
                noLogoView.visibility = View.VISIBLE

                // Returning true stops Glide from setting anything on the target, so only the
                // no-logo hint stays visible.
                return true
            }

            override fun onResourceReady(
                resource: Drawable?,
                model: Any?,
                target: Target<Drawable>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                // When the channel has no logo URL, the delivered drawable is dropped and the
                // no-logo hint is shown; returning true keeps Glide from putting the drawable on
                // the view.
                if (isPlaceholderByDefault) {
                    channelLogoBlockedView.visibility = INVISIBLE
                    channelLogoView.visibility = INVISIBLE
                    noLogoView.visibility = View.VISIBLE
                    return true
                }
                channelLogoBlockedView.visibility = INVISIBLE
                noLogoView.visibility = INVISIBLE
                channelLogoView.visibility = View.VISIBLE
                // Returning false lets the target draw the loaded logo.
                return false
            }
        }

    fun bind(epgItem: EpgItem?) {
        // This is computed before the null check, so a null item also sets it to true instead of
        // keeping the last channel's value.
        isPlaceholderByDefault = epgItem?.tvChannel?.logoUrl.isNullOrEmpty()
        epgItem?.let {
            it.run {
                // The ACL geo block takes priority over the lock check: the geo image and the
                // blocked text are shown, and no logo load starts.
                if (it.tvChannel.isBlockedByAcl) {
                    noLogoView.visibility = INVISIBLE
                    channelStatusView.visibility = GONE
                    channelStatusHintView.visibility = View.VISIBLE
                    channelLogoView.visibility = INVISIBLE
                    channelStatusHintView.text =
                        itemView.context.getString(R.string.geo_content_blocked_error_details)
                    channelLogoBlockedView.visibility = INVISIBLE
                    channelGeoImageView.visibility = VISIBLE

                    itemView.isHovered = true
                    channelLogoView.isHovered = true
                } else {
                    // A locked channel counts as unlocked only if the context is a
                    // FeatureEnableChecker that accepts this channel with a null PIN; any other
                    // context gives null, which is not true, so the row is shown as locked.
                    if (state == EpgProgrammesState.LOCKED &&
                        (itemView.context as? FeatureEnableChecker)?.isLockedChannelEnableWithThisPin(
                            null,
                            tvChannel.id
                        ) != true
                    ) {
                        noLogoView.visibility = INVISIBLE
                        channelGeoImageView.visibility = INVISIBLE
                        channelStatusHintView.visibility = View.VISIBLE
                        channelLogoView.visibility = INVISIBLE
                        channelStatusHintView.text =
                            itemView.context.getString(R.string.this_channel_locked)
                        channelLogoBlockedView.visibility = View.VISIBLE
                        channelStatusView.visibility = View.VISIBLE

                        // Hovered is set on blocked and locked rows and cleared on normal rows, so
                        // a recycled row never keeps the previous channel's hovered state.
                        itemView.isHovered = true
                        channelLogoView.isHovered = true
                        loadImage(it)
                    } else {
                        channelLogoBlockedView.visibility = INVISIBLE
                        channelGeoImageView.visibility = INVISIBLE
                        channelLogoView.visibility = View.VISIBLE
                        channelStatusHintView.visibility = GONE
                        channelStatusView.visibility = GONE

                        itemView.isHovered = false
                        channelLogoView.isHovered = false
                        loadImage(it)
                    }
                }

                channelNameView.text = tvChannel.name
                channelNumberView.text = tvChannel.channelNumber.toString()
            }
        }
    }

    private fun loadImage(epgItem: EpgItem) {
        // The logo needs blurring when the channel is locked and PinCodeLockedUtils has not
        // enabled it; in that case no load is started at all.
        val needBlurChannelLogo = epgItem.run {
            tvChannel.locked && !PinCodeLockedUtils.isLockedChannelEnable(
                tvChannel.id
            )
        }
        if (!needBlurChannelLogo) {
            GlideHelper.loadImage(
                target,
                epgItem.tvChannel.logoUrl,
                needBlurChannelLogo,
                requestOptions,
                getResIdFromAttribute(
                    channelLogoView.context,
                    R.attr.custom_theme_no_tv_logo_v2
                ),
                null,
                "170x100",
                "53x31",
                listener
            )
        }
    }

    /**
     * Call this when the row detaches, so a slow request cannot deliver a logo into a row that has
     * already been rebound to another channel.
     */
    fun onDetachView() {
        GlideApp.with(target.view).clear(target)
    }

    companion object {
        fun create(parent: ViewGroup, painter: ViewsFabric.BaseMobViewPainter): MobileEpgChannelViewHolder {
            return LayoutInflater.from(parent.context)
                .inflate(R.layout.mobile_epg_channel_item, parent, false)
                .let { MobileEpgChannelViewHolder(it) }
        }
    }
}
