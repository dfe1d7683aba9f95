/*
 * A RecyclerView holder for a TV channel card, inflated in one of two layouts chosen by
 * isEpgEnabled. bind writes the channel name and picks one of three states: a PIN-locked
 * placeholder, the current programme plus logo, or the logo alone. Separately, it shows a
 * geo-block overlay when the channel is blocked by ACL. The logo loads through GlideHelper, and a
 * shared request listener switches between the logo image and a no-logo hint. That listener reads
 * isPlaceholderByDefault, which bind sets before starting the load. Views typed as nullable are
 * used through safe calls, so a layout may leave them out.
 */
package com.tordanor.android.base_ui.mobile.holders

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.target.Target
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.PinCodeLockedUtils
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.Utils
import com.tordanor.android.base_ui.R
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.utils.getResIdFromAttribute

class MobileTvCardHolder(var view: View, val isEpgEnabled: Boolean) : RecyclerView.ViewHolder(view) {
    companion object {
        /**
         * The holder keeps isEpgEnabled, so it must match the layout inflated here.
         */
        fun create(parent: ViewGroup, isEpgEnabled: Boolean): MobileTvCardHolder {
            val view: View = when {
                isEpgEnabled -> {
                    LayoutInflater.from(parent.context).inflate(R.layout.mobile_tv_card_type_item, parent, false)
                }
                else -> {
                    LayoutInflater.from(parent.context).inflate(R.layout.mobile_tv_card_type_no_epg_item, parent, false)
                }
            }
            // The overlay height is set up once per holder at creation, not on every bind.
            return MobileTvCardHolder(view, isEpgEnabled).apply { updateBlockedSize() }
        }
    }

    var channelLogoView: ImageView = view.findViewById(R.id.mobile_main_rows_tv_recently_logo_view)!!
    var channelLogoBlockedView: ImageView = view.findViewById(R.id.mobile_channel_item_logo_blocked)!!
    private val noLogoView: View = view.findViewById(R.id.mobile_channel_item_no_logo_hint)
    private var programmeName: AppCompatTextView? = view.findViewById(R.id.mobile_main_rows_tv_recently_programme_name_view)
    private var programmeTime: AppCompatTextView? = view.findViewById(R.id.mobile_main_rows_tv_recently_programme_time_view)
    private val channelName = view.findViewById<AppCompatTextView>(R.id.mobile_main_rows_tv_recently_name_view)
    private val progressBarView: ProgressBar? = view.findViewById(R.id.mobile_main_rows_tv_recently_progress_bar_view)
    private val blockedView: ViewGroup = view.findViewById(R.id.mobile_content_block_view)
    private val blockedViewHeader: TextView = blockedView.findViewById(R.id.textView)

    private val lockedIndicator: ImageView? = view.findViewById(R.id.mobile_tv_live_locked_indicator)
    private val lockedLine: View? = view.findViewById(R.id.mobile_tv_locked_line)

    /**
     * CenterInside only shrinks the image to fit, without cropping. The same options are passed to
     * GlideHelper in both option slots.
     */
    private val requestOptions = RequestOptions.bitmapTransform(
            CenterInside()
    )

    var target: DrawableImageViewTarget = DrawableImageViewTarget(channelLogoView)

    /**
     * bind sets this on each call, and the listener reads it later when the image load finishes.
     */
    private var isPlaceholderByDefault: Boolean = false

    /**
     * With a null item, only the block header is filled (with an empty name) and the overlay is
     * hidden. The other views keep whatever an earlier bind left in them.
     */
    fun bind(channelItem: ChannelItem?) {
        isPlaceholderByDefault = channelItem?.channel?.logoUrl.isNullOrEmpty()
        // The header text is set even when the channel is not blocked, so it is ready whenever the
        // overlay is shown.
        blockedViewHeader.text = view.context.getString(R.string.geo_content_blocked_error_with_name, channelItem?.channel?.name ?: "")
        channelItem?.apply {
            // A card is treated as locked when the channel is flagged locked and
            // PinCodeLockedUtils.isLockedChannelEnable returns false for its id.
            val isLocked = this.channel.locked && !PinCodeLockedUtils.isLockedChannelEnable(this.channel.id)
            setupChannelName(channelItem)
            // Locked takes priority over EPG. The locked branch never starts an image load, so the
            // no-logo hint is shown instead. In the third branch, the condition is always true.
            when {
                isLocked -> {
                    setupLocked(this, isEpgEnabled)
                }
                isEpgEnabled -> {
                    hideLocked()
                    setupPrograms(channelItem)
                    loadImage(channelItem)
                }
                !isEpgEnabled -> {
                    hideLocked()
                    loadImage(channelItem)
                }
            }
        }

        // The block overlay is decided apart from the lock state, and a missing value counts as
        // not blocked.
        val isBlocked = channelItem?.channel?.isBlockedByAcl ?: false
        if (isBlocked) {
            blockedView.visibility = View.VISIBLE
        } else {
            blockedView.visibility = View.GONE
        }
    }

    private fun hideLocked() {
        lockedIndicator?.visibility = View.GONE
        // INVISIBLE keeps the space of the locked line in the layout, while the indicator is
        // removed with GONE.
        lockedLine?.visibility = View.INVISIBLE
    }

    private fun setupChannelName(channelItem: ChannelItem) {
        // For example, number 5 and name News give "5. News".
        channelName.text = "${channelItem.channel.channelNumber}. ${channelItem.channel.name}"
    }

    /**
     * Programme time and progress are touched only in the EPG layout. The channel name set earlier
     * stays visible.
     */
    private fun setupLocked(channelItem: ChannelItem, isEpgEnabled: Boolean) {
        programmeName?.visibility = View.INVISIBLE
        lockedIndicator?.visibility = View.VISIBLE
        if (isEpgEnabled) {
            lockedLine?.visibility = View.VISIBLE
            programmeTime?.text = view.context.getString(R.string.need_pin_code)
            progressBarView?.progress = 0
        }
        channelLogoBlockedView.visibility = View.INVISIBLE
        channelLogoView.visibility = View.INVISIBLE
        noLogoView.visibility = View.VISIBLE
    }

    private fun setupPrograms(channelItem: ChannelItem) {
        val programmeItem = Utils.getCurrentProgramme(channelItem.programmeList)
        // Recycled views may still carry INVISIBLE from setupLocked, so visibility is restored
        // here.
        programmeName?.visibility = View.VISIBLE
        when {
            programmeItem == null -> {
                programmeName?.text = view.context.getString(R.string.no_program_data)
                programmeTime?.text = view.context.getString(R.string.no_time_data)
                // A max of 0 leaves the progress bar empty when there is no current programme.
                progressBarView?.max = 0
                progressBarView?.progress = 0
            }
            else -> {
                programmeName?.visibility = View.VISIBLE
                programmeTime?.visibility = View.VISIBLE
                programmeName?.text = programmeItem.title
                programmeTime?.text = DateFormatUtils.formProgrammeTimeString(view.context, programmeItem.startMillis, programmeItem.stopMillis)
                // Progress is measured in 10-second steps
                progressBarView?.max = ((programmeItem.stopMillis - programmeItem.startMillis) / 10000).toInt()
                progressBarView?.progress = ((System.currentTimeMillis() - programmeItem.startMillis) / 10000).toInt()
            }
        }
    }

    /**
     * The load passes the lock flag, a themed no-logo drawable resolved from an attribute, and the
     * shared listener.
     */
    private fun loadImage(channelItem: ChannelItem) {
        GlideHelper.loadImage(target,
                channelItem.channel.logoUrl,
                channelItem.channel.locked,
                requestOptions,
                view.context.getResIdFromAttribute(R.attr.custom_theme_no_tv_logo_v2),
                requestOptions,
                "170x100",
                "53x31",
                listener)
    }

    private val listener = object : RequestListener<Drawable> {
        // Returning false lets Glide still apply its own failure handling to the target.
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
            channelLogoBlockedView.visibility = View.INVISIBLE
            channelLogoView.visibility = View.INVISIBLE
            noLogoView.visibility = View.VISIBLE
            return false
        }

        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
            // When bind found no logo URL, the hint stays shown even though Glide reports a loaded
            // resource.
            if (isPlaceholderByDefault) {
                channelLogoBlockedView.visibility = View.INVISIBLE
                channelLogoView.visibility = View.INVISIBLE
                noLogoView.visibility = View.VISIBLE
            } else {
                channelLogoBlockedView.visibility = View.INVISIBLE
                noLogoView.visibility = View.INVISIBLE
                channelLogoView.visibility = View.VISIBLE
            }
            return false
        }
    }


    /**
     * post defers the resize until after the card has been laid out, so view.height holds the
     * measured height instead of 0. If the overlay has no layout params, only a new layout is
     * requested.
     */
    fun updateBlockedSize() {
        view.post {
            blockedView.layoutParams?.apply {
                height = view.height
            }
            blockedView.requestLayout()
        }
    }
}
