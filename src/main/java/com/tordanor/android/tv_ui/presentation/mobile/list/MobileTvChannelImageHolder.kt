/*
 * Binds one channel entry to an image-style list cell. The cell has a logo view, a status icon, a
 * no-logo hint, a name label and an ACL block overlay. bind checks the channel's lock and pin-code
 * state, then either shows the blocked icon or starts a logo load through GlideHelper. The shared
 * listener then chooses between the loaded logo and the no-logo hint. The listener reads
 * isPlaceholderByDefault, which bind sets before starting a load, so each load is judged against
 * the logo URL of the channel just bound.
 */
package com.tordanor.android.tv_ui.presentation.mobile.list

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.target.Target
import com.tordanor.android.base_core.PinCodeLockedUtils
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.tv_ui.R

class MobileTvChannelImageHolder(view: View) : RecyclerView.ViewHolder(view) {

    companion object {

        /**
         * Inflates the item layout without attaching it, so RecyclerView can attach it and apply
         * the layout params the adapter sets afterwards.
         */
        fun create(parent: ViewGroup): MobileTvChannelImageHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.mobile_tv_item_image, parent, false)
            return MobileTvChannelImageHolder(view)
        }
    }

    private var heightNoLogo = 0
    /**
     * True when the bound channel has a null or empty logo URL; the listener then hides any
     * resource Glide delivers and shows the no-logo hint instead.
     */
    private var isPlaceholderByDefault: Boolean = false
    private var widthNoLogo = 0

    var view: View = view
    var channelLogo = view.findViewById<ImageView>(R.id.mobile_tv_item_image_channel_logo)
    var channelStatusIcon = this.view.findViewById<AppCompatImageView>(R.id.mobile_tv_item_channel_status_icon)
    var channelName = this.view.findViewById<AppCompatTextView>(R.id.mobile_tv_image_holder_name)
    var channelTextBg = this.view.findViewById<View>(R.id.mobile_tv_item_channel_text_bg)

    val noLogoView: View = this.view.findViewById(R.id.mobile_tv_item_image_channel_no_logo_hint)

    val requestOptions: RequestOptions = RequestOptions.bitmapTransform(CenterInside())
    /**
     * Wraps channelLogo once in init and is reused for every load; the adapter clears it when the
     * holder is recycled.
     */
    var target: DrawableImageViewTarget
    val requestOptionsForError: RequestOptions = RequestOptions().override(widthNoLogo, heightNoLogo)

    private val blockedView: ViewGroup
    private val blockedViewHeader: TextView

    /**
     * For Glide callbacks, returning true tells Glide the listener handled the result, so the
     * drawable is not set on the target; returning false lets the target show it.
     */
    private val listener = object : RequestListener<Drawable> {
        // On a failed load the logo and status icon are hidden, leaving only the no-logo hint
        // visible.
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
            channelStatusIcon.visibility = View.INVISIBLE
            channelLogo.visibility = View.INVISIBLE
            noLogoView.visibility = View.VISIBLE
            return true
        }

        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
            // A channel with no logo URL keeps the hint even if a resource arrives, so the result
            // is consumed instead of being shown in channelLogo.
            if (isPlaceholderByDefault) {
                channelLogo.visibility = View.INVISIBLE
                channelStatusIcon.visibility = View.INVISIBLE
                noLogoView.visibility = View.VISIBLE
                return true
            } else {
                channelStatusIcon.visibility = View.GONE
                noLogoView.visibility = View.INVISIBLE
                channelLogo.visibility = View.VISIBLE
                return false
            }
        }
    }

    init {
        target = DrawableImageViewTarget(channelLogo)

        blockedView = this.view.findViewById(R.id.mobile_content_block_view)
        blockedViewHeader = blockedView.findViewById(R.id.textView)
    }

    fun bind(channelItem: ChannelItem?) {
        // Set before the load starts so the listener can tell a missing URL from a real logo; a
        // null item also counts as having no logo.
        isPlaceholderByDefault = channelItem?.channel?.logoUrl.isNullOrEmpty()

        // Filled even for a null item, with an empty name, because this text is set before the
        // null check.
        blockedViewHeader.text = view.context.getString(R.string.geo_content_blocked_error_with_name, channelItem?.channel?.name ?: "")
        if (channelItem != null) {
            channelName.text = view.context.getString(R.string.atb_item_channel_number, channelItem.channel.channelNumber.toString(), channelItem.name)
            // A locked channel stays available only while its pin-code unlock is active
            val lockedChannelEnable = if (channelItem.channel.locked) {
                PinCodeLockedUtils.isLockedChannelEnable(channelItem.channel.id)
            } else {
                true
            }
            channelName.let {
                // A locked channel without an active unlock shows only the blocked icon and marks
                // the cell and its text background as hovered; no logo request is made for this
                // case.
                if (!lockedChannelEnable) {
                    channelStatusIcon.setImageDrawable(ContextCompat.getDrawable(view.context, R.drawable.ic_icon_blocked))
                    noLogoView.visibility = View.INVISIBLE
                    channelLogo.visibility = View.INVISIBLE
                    channelStatusIcon.visibility = View.VISIBLE
                    itemView.isHovered = true
                    channelTextBg.isHovered = true
                } else {
                    // For an available channel, the hover flags a locked bind may have left on
                    // this reused holder are reset, and the logo view is shown before the load
                    // result arrives.
                    noLogoView.visibility = View.INVISIBLE
                    channelStatusIcon.visibility = View.GONE
                    channelLogo.visibility = View.VISIBLE
                    itemView.isHovered = false
                    channelTextBg.isHovered = false
                    channelLogo.isHovered = false
                }
            }

            // Only an available channel starts a logo load; the listener later swaps in the
            // no-logo hint on failure or when the URL was empty.
            if (lockedChannelEnable) {
                GlideHelper.loadImage(target,
                        channelItem.channel.logoUrl,
                        !lockedChannelEnable,
                        requestOptions,
                        getResIdFromAttribute(view.context, R.attr.custom_theme_no_tv_logo_v2),
                        requestOptions,
                        "170x100",
                        "53x31",
                        listener)
            }
        }

        // A null item or channel leaves the overlay hidden; both branches set visibility, so a
        // reused holder does not keep the previous channel's overlay state.
        val isBlocked = (channelItem?.channel?.isBlockedByAcl ?: false)
        if (isBlocked) {
            blockedView.visibility = View.VISIBLE
        } else {
            blockedView.visibility = View.GONE
        }
    }

}
