/*
 * Shows each catchup channel as a Leanback row with its name, logo, lock badge and content-block
 * overlay. Rows are built in onCreateViewHolder, where the caller's key listener is attached and,
 * when viewFabric is set, the name colour is painted. bind stores the catchup id and picks the
 * logo source from the lock state. On attach that id is passed to checkItemSelected to set the
 * hovered highlight, which detach clears. Unbinding cancels the Glide load on the row's reused
 * target.
 */
package com.tordanor.android.catchup_ui.presentation.stb.catchup_channels_lean

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.leanback.widget.Presenter
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.tordanor.android.base_core.PinCodeLockedUtils
import com.tordanor.android.base_core.domain.tv_core.catchup.Catchup
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.catchup_ui.R

class StbCatchupChannelPresenter(
    private val channelsKeyListener: View.OnKeyListener,
    private val checkItemSelected: (Int) -> Boolean
) : Presenter() {

    /**
     * Read only inside onCreateViewHolder, so it must be assigned before rows are created; rows
     * made while it is null keep the layout's text colour.
     */
    var viewFabric: ViewsFabric? = null

    override fun onCreateViewHolder(parent: ViewGroup): StbCatchupViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(
            R.layout.stb_catchup_channel_item,
            parent,
            false
        )
        // Lets the row take focus, and key events go to the focused view, so channelsKeyListener
        // can receive them.
        view.isFocusable = true
        val painter = viewFabric?.getStbBaseViewPainter()
        val vh = StbCatchupViewHolder(view)
        vh.view.setOnKeyListener(channelsKeyListener)
        painter?.paintTextColor(vh.getChannelNameView())
        return vh
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {
        // Clears the Glide request on this holder's target, so a recycled row does not keep or
        // later receive the previous channel's logo.
        if (viewHolder is StbCatchupViewHolder) GlideHelper.clearImageView(
            viewHolder.target.view.context,
            viewHolder.target
        )
    }

    override fun onViewDetachedFromWindow(viewHolder: ViewHolder?) {
        super.onViewDetachedFromWindow(viewHolder)
        // Recycled views would otherwise keep the highlight of the item they last showed.
        viewHolder?.view?.isHovered = false
    }

    override fun onViewAttachedToWindow(viewHolder: ViewHolder?) {
        super.onViewAttachedToWindow(viewHolder)
        val vh = viewHolder as StbCatchupViewHolder
        // Highlighted only after a bind has set catchupId and the callback returns true; a holder
        // never bound with a catchup stays unhovered.
        vh.view.isHovered = vh.catchupId?.let { checkItemSelected.invoke(it) } ?: false
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder?, item: Any?) {
        val catchupViewHolder = viewHolder as StbCatchupViewHolder
        val catchup = item as Catchup
        catchupViewHolder.bind(catchup)
    }

    class StbCatchupViewHolder(view: View) : Presenter.ViewHolder(view) {

        /**
         * Null until bind receives a non-null catchup; read by onViewAttachedToWindow for the
         * highlight check.
         */
        var catchupId: Int? = null
        private val channelNameView = view.findViewById<TextView>(
            R.id.stb_catchup_channel_info_name
        )
        private val channelLogoView = view.findViewById<ImageView>(
            R.id.stb_catchup_channel_info_logo
        )
        private val lockedIcon = view.findViewById<ImageView>(
            R.id.stb_catchup_channel_info_locked_indicator
        )


        private val blockedView = view.findViewById<ViewGroup>(
            com.tordanor.android.base_ui.R.id.stb_content_block_view
        )
        private val blockedViewHeader = view.findViewById<TextView>(
            com.tordanor.android.base_ui.R.id.stb_content_blocked_geo_header
        )

        /**
         * One target per holder, reused on every bind, so each new load replaces the pending
         * request on the same ImageView.
         */
        var target: DrawableImageViewTarget = DrawableImageViewTarget(channelLogoView)

        fun getChannelNameView(): TextView {
            return channelNameView
        }

        fun bind(catchup: Catchup?) {
            if (catchup != null) {
                catchupId = catchup.id
                channelNameView.text = catchup.catchupChannel.name
                blockedViewHeader.text = catchup.catchupChannel.name
                var url: String? = ""
                // Locked branch: the channel is locked and the pin lock is not enabled for its id,
                // so url becomes null and the locked stub attribute is used. Otherwise the
                // channel's logoUrl is loaded with the no-logo stub.
                val stubId: Int = when {
                    catchup.catchupChannel.locked && !PinCodeLockedUtils.isLockedChannelEnable(
                        catchup.catchupChannel.id
                    ) -> {
                        url = null
                        lockedIcon.visibility = View.VISIBLE
                        getResIdFromAttribute(
                            channelLogoView.context,
                            R.attr.tv_catchup_locked_logo_bg
                        )
                    }
                    else -> {
                        url = catchup.catchupChannel.logoUrl
                        lockedIcon.visibility = View.GONE
                        getResIdFromAttribute(
                            channelLogoView.context,
                            R.attr.tv_no_logo_catchup
                        )
                    }
                }
                // Sends the chosen url and stub resource to GlideHelper together with fixed size
                // strings.
                GlideHelper.loadImage(
                    target,
                    url,
                    false,
                    null,
                    stubId,
                    null,
                    "170x100",
                    "53x31",
                    null
                )
            }
            // This runs outside the null check, so a null catchup hides the overlay; it shows only
            // when the channel is ACL-blocked.
            blockedView.visibility = if (catchup?.catchupChannel!= null && catchup.catchupChannel.isBlockedByAcl) View.VISIBLE else View.GONE
        }

        /**
         * Changes only the icon; the next bind sets it again from the lock state.
         */
        fun hideLocked() {
            lockedIcon.visibility = View.GONE
        }
    }
}
