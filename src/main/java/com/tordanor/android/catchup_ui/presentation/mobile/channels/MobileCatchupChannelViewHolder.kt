/*
 * Shows one catchup channel in a RecyclerView row: its name, plus either its logo, a geo-blocked
 * notice or a locked notice. bind picks exactly one of three states, checked in order:
 * ACL-blocked, then locked without a matching pin, then normal, where the logo is loaded through
 * GlideHelper into a target that is reused. A Glide listener keeps the logo and the no-logo hint
 * mutually visible based on the load result.
 */
package com.tordanor.android.catchup_ui.presentation.mobile.channels

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.tordanor.android.base_core.FeatureEnableChecker
import com.tordanor.android.base_core.domain.tv_core.catchup.Catchup
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.catchup_ui.R

class MobileCatchupChannelViewHolder(
    private val view: View,
) : RecyclerView.ViewHolder(view) {

    private val channelNameView: TextView =
        view.findViewById(R.id.mobile_catchup_channel_item_name)
    var channelLogoView: ImageView =
        view.findViewById(R.id.mobile_catchup_channel_item_logo)
    var channelGeoImageView: ImageView =
        view.findViewById(R.id.mobile_catchup_channel_item_logo_geo_image)
    var channelLogoBlockedView: ImageView =
        view.findViewById(R.id.mobile_catchup_channel_item_logo_blocked)
    val noLogoView: View =
        view.findViewById(R.id.mobile_catchup_item_no_logo_hint)
    private val blockedView: TextView =
        view.findViewById(R.id.mobile_catchup_channel_item_blocked_hint)

    companion object {
        // Inflates without attaching to parent, as RecyclerView requires for item views.
        fun create(parent: ViewGroup): MobileCatchupChannelViewHolder {
            return MobileCatchupChannelViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.mobile_catchup_channel_item, parent, false))
        }
    }

    /**
     * When true, onResourceReady hides a loaded logo and shows the no-logo hint instead.
     */
    private var isPlaceholderByDefault = false
    /**
     * Built once per holder from a dimension resource; the !! throws during construction if the
     * logo view's context or resources are null.
     */
    val requestOptions: RequestOptions = RequestOptions.bitmapTransform(
        GlideHelper.getMultipleCenterInsideTransforamtion(
            channelLogoView.context?.resources?.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_10px_10dp)!!
        )
    )
    /**
     * One target per holder, reused for every bind, so each logo load goes to the same ImageView
     * wrapper.
     */
    var target: DrawableImageViewTarget =
        DrawableImageViewTarget(channelLogoView)

    /**
     * A null catchup changes nothing, so the row keeps whatever the previous bind showed.
     */
    fun bind(catchup: Catchup?) {
        if (catchup != null) {
            // Locked channel stays locked unless the host confirms it is unlocked with the current pin
            val isChannelLocked = if (catchup.catchupChannel.locked) {
                // If the host context is not a FeatureEnableChecker, the elvis yields false and
                // the locked channel is treated as locked; the pin argument is passed as null.
                val featureEnableChecker = (itemView.context as? FeatureEnableChecker)
                !(featureEnableChecker?.isLockedChannelEnableWithThisPin(null, catchup.catchupChannel.id) ?: false)
            } else {
                false
            }

            when {
                // ACL blocking wins over locking: a channel that is both shows the geo message and
                // geo image, not the lock image.
                catchup.catchupChannel.isBlockedByAcl -> {
                    noLogoView.visibility = View.INVISIBLE
                    channelLogoView.visibility = View.INVISIBLE
                    blockedView.text = view.context.getString(R.string.geo_content_blocked_error_details)
                    channelLogoBlockedView.visibility = View.INVISIBLE
                    channelLogoView.visibility = View.INVISIBLE
                    channelGeoImageView.visibility = View.VISIBLE
                    blockedView.visibility = View.VISIBLE
                    // Hovered is set on the blocked branches and reset in the normal branch, so a
                    // recycled holder does not keep the blocked state.
                    itemView.isHovered = true
                    channelLogoView.isHovered = true
                }
                isChannelLocked -> {
                    blockedView.visibility = View.VISIBLE
                    channelGeoImageView.visibility = View.INVISIBLE
                    noLogoView.visibility = View.INVISIBLE
                    channelLogoView.visibility = View.INVISIBLE
                    blockedView.text = view.context.getString(R.string.this_channel_locked)
                    channelLogoBlockedView.visibility = View.VISIBLE
                    itemView.isHovered = true
                    channelLogoView.isHovered = true
                }
                else -> {
                    // GONE here, unlike the INVISIBLE views, removes the hint from layout so it
                    // takes no space.
                    blockedView.visibility = View.GONE
                    channelGeoImageView.visibility = View.INVISIBLE
                    channelLogoBlockedView.visibility = View.INVISIBLE
                    channelLogoView.visibility = View.VISIBLE
                    itemView.isHovered = false
                    channelLogoView.isHovered = false
                    // isChannelLocked is always false in this branch, since the locked case was
                    // handled above.
                    GlideHelper.loadImage(
                        target,
                        catchup.catchupChannel.logoUrl,
                        isChannelLocked,
                        requestOptions,
                        channelLogoView.context.getResIdFromAttribute(R.attr.custom_theme_no_tv_logo_v2),
                        null,
                        "170x100",
                        "53x31",
                        null
                    )
                }
            }
            // Set after the when, so the name is shown in all three states.
            channelNameView.text = catchup.catchupChannel.name
        }
    }

    private val listener = object : RequestListener<Drawable> {
        // Returning true tells Glide the failure is handled, so the target does not apply its own
        // error drawable; the no-logo hint is shown instead.
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: com.bumptech.glide.request.target.Target<Drawable>?,
            isFirstResource: Boolean,
        ): Boolean {
            channelLogoBlockedView.visibility = View.INVISIBLE
            channelLogoView.visibility = View.INVISIBLE
            noLogoView.visibility = View.VISIBLE
            return true
        }

        override fun onResourceReady(
            resource: Drawable,
            model: Any?,
            target: com.bumptech.glide.request.target.Target<Drawable>?,
            dataSource: DataSource?,
            isFirstResource: Boolean,
        ): Boolean {
            // Returning true stops Glide from setting the drawable on the target; false lets the
            // target show it in the now-visible logo view.
            return if (isPlaceholderByDefault) {
                channelLogoBlockedView.visibility = View.INVISIBLE
                channelLogoView.visibility = View.INVISIBLE
                noLogoView.visibility = View.VISIBLE
                true
            } else {
                channelLogoBlockedView.visibility = View.INVISIBLE
                noLogoView.visibility = View.INVISIBLE
                channelLogoView.visibility = View.VISIBLE
                false
            }
        }
    }
}
