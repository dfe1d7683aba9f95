/*
 * Renders a channel card with number, name, logo, lock and live-rewind indicators, plus a
 * blocked-content overlay. Each constructor inflates the same layout into this card and keeps
 * references to its parts. bindChannel fills them from a ChannelItem and loads the logo through
 * GlideHelper into a target that lives as long as the view. When the channel is blocked by ACL, it
 * hides the card content and shows the overlay at the same size. clear resets the lock indicator
 * and logo.
 */
package com.tordanor.android.tv_ui.presentation.stb.custom_grid

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.tordanor.android.base_core.PinCodeLockedUtils
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.tv_ui.R

class StbChannelItemViewNoEpgImpl : StbChannelView {

    /**
     * Card content view. Blocking hides this view rather than the whole card, so the overlay can
     * take its size.
     */
    lateinit var itemView: View
    /**
     * Glide target wrapping the logo view; every logo load and clear goes through it.
     */
    lateinit var target: DrawableImageViewTarget
    private var channelNameView: AppCompatTextView? = null
    private var channelLogoView: ImageView? = null
    private var lockedIndicator: ImageView? = null
    private var liveRewindIndicator: View? = null

    var blockedView: ViewGroup? = null
    var blockedViewHeader: TextView? = null

    constructor(context: Context) : super(context) {
        val inflater = LayoutInflater.from(context)
        val parent = this
        // With attachToRoot true, inflate returns this card itself, so each lookup below searches
        // the inflated children. All three constructors repeat these steps, so a changed view id
        // must be edited in each one.
        val rootView = inflater.inflate(R.layout.stb_tv_type_base_card_without_epg_item_view, parent, true)
        itemView = rootView.findViewById(R.id.stb_tv_card_view)
        channelNameView = rootView.findViewById(R.id.stb_tv_channel_item_name)
        channelLogoView = rootView.findViewById(R.id.stb_tv_channel_logo)
        target = DrawableImageViewTarget(channelLogoView)
        lockedIndicator = rootView.findViewById(R.id.stb_tv_live_locked_indicator)
        liveRewindIndicator = rootView.findViewById(R.id.stb_tv_live_rewind_indicator)

        blockedView = rootView.findViewById(com.tordanor.android.base_ui.R.id.stb_content_block_view)
        blockedViewHeader = rootView.findViewById(com.tordanor.android.base_ui.R.id.stb_content_blocked_geo_header)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val inflater = LayoutInflater.from(context)
        val parent = this
        val rootView = inflater.inflate(R.layout.stb_tv_type_base_card_without_epg_item_view, parent, true)
        itemView = rootView.findViewById(R.id.stb_tv_card_view)
        channelNameView = rootView.findViewById(R.id.stb_tv_channel_item_name)
        channelLogoView = rootView.findViewById(R.id.stb_tv_channel_logo)
        target = DrawableImageViewTarget(channelLogoView)
        lockedIndicator = rootView.findViewById(R.id.stb_tv_live_locked_indicator)
        liveRewindIndicator = rootView.findViewById(R.id.stb_tv_live_rewind_indicator)

        blockedView = rootView.findViewById(com.tordanor.android.base_ui.R.id.stb_content_block_view)
        blockedViewHeader = rootView.findViewById(com.tordanor.android.base_ui.R.id.stb_content_blocked_geo_header)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        val inflater = LayoutInflater.from(context)
        val parent = this
        val rootView = inflater.inflate(R.layout.stb_tv_type_base_card_without_epg_item_view, parent, true)
        itemView = rootView.findViewById(R.id.stb_tv_card_view)
        channelNameView = rootView.findViewById(R.id.stb_tv_channel_item_name)
        channelLogoView = rootView.findViewById(R.id.stb_tv_channel_logo)
        target = DrawableImageViewTarget(channelLogoView)
        lockedIndicator = rootView.findViewById(R.id.stb_tv_live_locked_indicator)
        liveRewindIndicator = rootView.findViewById(R.id.stb_tv_live_rewind_indicator)

        blockedView = rootView.findViewById(com.tordanor.android.base_ui.R.id.stb_content_block_view)
        blockedViewHeader = rootView.findViewById(com.tordanor.android.base_ui.R.id.stb_content_blocked_geo_header)
    }

    override fun bindChannel(channelItem: ChannelItem?) {
        // This class only reads the tag. When the tag equals the new item, the name, lock, logo
        // and rewind updates are skipped, and a null item skips them too. The block state below is
        // refreshed in every case.
        val channelTag = getTag(R.string.tv_channel_item_tag_key) as ChannelItem?

        if (channelItem != null && channelTag != channelItem) {
            val context = target.view.context
            // The old logo is cleared before the new one loads.
            GlideHelper.clearImageView(context, target)
            channelNameView?.text = this.context.getString(R.string.atb_item_channel_number2, channelItem.channel.channelNumber.toString(), channelItem.channel.name)

            // A locked channel shows as locked unless PinCodeLockedUtils reports it enabled for
            // this id. The same flag is passed to the logo load.
            val isLocked = channelItem.channel.locked && !PinCodeLockedUtils.isLockedChannelEnable(channelItem.channel.id)
            if (isLocked) {
                lockedIndicator?.visibility = View.VISIBLE
            } else {
                lockedIndicator?.visibility = View.GONE
            }

            GlideHelper.loadImage(target, channelItem.channel.logoUrl, isLocked, null, this.context.getResIdFromAttribute(R.attr.tv_no_logo_tv), null, "170x100", "53x31", null)

            // liveRewind is nullable, so null counts as off. INVISIBLE keeps the indicator's
            // space, unlike the lock indicator's GONE.
            if (channelItem.channel.liveRewind == true) {
                liveRewindIndicator?.visibility = View.VISIBLE
            } else {
                liveRewindIndicator?.visibility = View.INVISIBLE
            }
        }

        val channel = channelItem?.channel
        // A null item or channel is never blocked and takes the visible branch.
        val isContentShouldBeBlocked = channelItem != null && channel != null && channel.isBlockedByAcl
        if (isContentShouldBeBlocked) {
            // INVISIBLE keeps itemView laid out, so the posted block, which runs after layout, can
            // copy its width and height to the overlay.
            itemView.visibility = View.INVISIBLE
            itemView.post {
                // A later bind may have made the card visible again before this runs; in that case
                // the stale blocking step is skipped.
                if (itemView.visibility != View.INVISIBLE) return@post
                blockedView?.layoutParams?.height = itemView.height
                blockedView?.layoutParams?.width = itemView.width
                blockedViewHeader?.text = channelItem?.channel?.name ?: ""
                blockedView?.visibility = View.VISIBLE
            }
        } else {
            itemView.visibility = View.VISIBLE
            blockedView?.visibility = View.GONE
        }
    }

    /**
     * Only hides the lock indicator and reloads the logo target with the theme's no-logo resource.
     * The name text, rewind indicator and block state stay as they are.
     */
    override fun clear() {
        lockedIndicator?.visibility = View.GONE
        GlideHelper.loadImage(target, "", false, null, context.getResIdFromAttribute(R.attr.tv_no_logo_tv), null, "170x100", "53x31", null)
    }
}
