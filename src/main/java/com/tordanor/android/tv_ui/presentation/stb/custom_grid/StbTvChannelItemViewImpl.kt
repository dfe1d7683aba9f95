/*
 * Renders one channel card in a set-top-box channel grid: the channel number and name, the logo, a
 * lock state, the current programme with its progress, a live-rewind mark and a geo/ACL block
 * overlay. Each constructor inflates the same layout and caches its child views in nullable
 * fields, and the logo goes through one shared Glide target. bindChannel does a full rebind only
 * when the item differs from the one stored in the view's tag. Otherwise it only refreshes the
 * programme line. clear and onDetachView reset or release what bindChannel set, and the owner of
 * the view must call onDetachView.
 */
package com.tordanor.android.tv_ui.presentation.stb.custom_grid

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.PinCodeLockedUtils
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.Utils
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.tv_ui.R

class StbTvChannelItemViewImpl : StbChannelView {
    lateinit var itemView: View

    var channelNameView: AppCompatTextView? = null
    var channelLogoView: ImageView? = null
    /**
     * One DrawableImageViewTarget wraps the logo view and is reused by bindChannel, clear and
     * onDetachView, so clearing it affects the same target a pending load was started on.
     */
    lateinit var target: DrawableImageViewTarget

    var lockedIndicator: ImageView? = null
    var lockedLine: View? = null

    var programmeNameView: AppCompatTextView? = null
    var programmeTimeView: AppCompatTextView? = null
    var progressBar: ProgressBar? = null
    private var liveRewindIndicator: View? = null
    var blockedView: ViewGroup? = null
    var blockedViewHeader: TextView? = null
    /**
     * Holds the overlay-sizing Runnable posted by the last bindChannel, so a later bind can cancel
     * it before it runs.
     */
    private var blockedLayoutTask: Runnable? = null

    /**
     * Inflates with attachToRoot true, so the returned view is this container and every
     * findViewById below searches the whole inflated tree. All three constructors repeat this
     * sequence, so a new child view must be looked up in each of them.
     */
    constructor(context: Context) : super(context) {
        val view = LayoutInflater.from(this.context).inflate(R.layout.stb_tv_channel_item, this, true)
        itemView = view.findViewById(R.id.stb_tv_card_view)

        channelNameView = view.findViewById(R.id.stb_tv_channel_item_name)
        channelLogoView = view.findViewById(R.id.stb_tv_channel_logo)
        target = DrawableImageViewTarget(channelLogoView)

        lockedIndicator = view.findViewById(R.id.stb_tv_live_locked_indicator)
        lockedLine = view.findViewById(R.id.stb_tv_locked_line)

        programmeNameView = view.findViewById(R.id.stb_tv_channel_item_programme_name)
        programmeTimeView = view.findViewById(R.id.stb_tv_channel_item_programme_time)
        progressBar = view.findViewById(R.id.stb_tv_media_progress_bar)
        liveRewindIndicator = view.findViewById(R.id.stb_tv_live_rewind_indicator)
        blockedView = view.findViewById(com.tordanor.android.base_ui.R.id.stb_content_block_view)
        blockedViewHeader = view.findViewById(com.tordanor.android.base_ui.R.id.stb_content_blocked_geo_header)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val view = LayoutInflater.from(this.context).inflate(R.layout.stb_tv_channel_item, this, true)
        itemView = view.findViewById(R.id.stb_tv_card_view)

        channelNameView = view.findViewById(R.id.stb_tv_channel_item_name)
        channelLogoView = view.findViewById(R.id.stb_tv_channel_logo)
        target = DrawableImageViewTarget(channelLogoView)

        lockedIndicator = view.findViewById(R.id.stb_tv_live_locked_indicator)
        lockedLine = view.findViewById(R.id.stb_tv_locked_line)

        programmeNameView = view.findViewById(R.id.stb_tv_channel_item_programme_name)
        programmeTimeView = view.findViewById(R.id.stb_tv_channel_item_programme_time)
        progressBar = view.findViewById(R.id.stb_tv_media_progress_bar)
        liveRewindIndicator = view.findViewById(R.id.stb_tv_live_rewind_indicator)
        blockedView = view.findViewById(com.tordanor.android.base_ui.R.id.stb_content_block_view)
        blockedViewHeader = view.findViewById(com.tordanor.android.base_ui.R.id.stb_content_blocked_geo_header)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val view = LayoutInflater.from(this.context).inflate(R.layout.stb_tv_channel_item, this, true)
        itemView = view.findViewById(R.id.stb_tv_card_view)

        channelNameView = view.findViewById(R.id.stb_tv_channel_item_name)
        channelLogoView = view.findViewById(R.id.stb_tv_channel_logo)
        target = DrawableImageViewTarget(channelLogoView)

        lockedIndicator = view.findViewById(R.id.stb_tv_live_locked_indicator)
        lockedLine = view.findViewById(R.id.stb_tv_locked_line)

        programmeNameView = view.findViewById(R.id.stb_tv_channel_item_programme_name)
        programmeTimeView = view.findViewById(R.id.stb_tv_channel_item_programme_time)
        progressBar = view.findViewById(R.id.stb_tv_media_progress_bar)
        liveRewindIndicator = view.findViewById(R.id.stb_tv_live_rewind_indicator)
        blockedView = view.findViewById(com.tordanor.android.base_ui.R.id.stb_content_block_view)
        blockedViewHeader = view.findViewById(com.tordanor.android.base_ui.R.id.stb_content_blocked_geo_header)
    }

    override fun bindChannel(channelItem: ChannelItem?) {
        // The previously bound item is read back from the view tag. Equality decides whether the
        // whole card is rebuilt or only the programme line is refreshed.
        val boundItem: ChannelItem? = getTag(R.string.tv_channel_item_tag_key) as ChannelItem?
        if (channelItem != null && boundItem != channelItem) {
            // The old logo request is cleared first, so a slow load for a previous channel cannot
            // land on this card after it is reused.
            GlideHelper.clearImageView(target.view.context, target)
            channelNameView?.text = context.getString(R.string.atb_item_channel_number2, channelItem.channel.channelNumber.toString(), channelItem.channel.name)

            // A channel counts as locked only if its flag is set and PinCodeLockedUtils does not
            // report it enabled for this channel id. In that case the programme name is hidden and
            // the PIN prompt replaces the time.
            val locked = channelItem.channel.locked && !PinCodeLockedUtils.isLockedChannelEnable(channelItem.channel.id)
            if (locked) {
                programmeNameView?.visibility = View.INVISIBLE
                lockedIndicator?.visibility = View.VISIBLE
                lockedLine?.visibility = View.VISIBLE
                programmeTimeView?.setText(itemView.context?.getString(R.string.need_pin_code))
                progressBar?.setProgress(0)
            } else {
                programmeNameView?.visibility = View.VISIBLE
                lockedIndicator?.visibility = View.GONE
                lockedLine?.visibility = View.GONE

                bindProgramme(channelItem)
            }

            // The locked flag is passed along to the image load. The theme attribute resolves the
            // placeholder used when there is no logo.
            GlideHelper.loadImage(target, channelItem.channel.logoUrl,
                    locked, null,
                    getResIdFromAttribute(this@StbTvChannelItemViewImpl.context, R.attr.tv_no_logo_tv), null, "170x100",
                    "53x31", null)

            if (channelItem.channel.liveRewind == true) {
                liveRewindIndicator?.visibility = View.VISIBLE
            } else {
                liveRewindIndicator?.visibility = View.GONE
            }

        } else if (channelItem != null && !channelItem.channel.locked) {
            bindProgramme(channelItem)
        }

        val channel = channelItem?.channel
        // Any overlay task still pending from an earlier bind is removed first. Otherwise it could
        // run after this bind and show a stale overlay or the wrong channel name.
        blockedLayoutTask?.let { itemView.removeCallbacks(it) }
        blockedLayoutTask = null
        if (channelItem != null && channel != null && channel.isBlockedByAcl) {
            // The card is made INVISIBLE rather than GONE so it keeps its laid-out size, which the
            // posted task copies onto the overlay.
            itemView.visibility = View.INVISIBLE

            // The overlay size depends on the laid-out item, so it is applied after layout
            val task = Runnable {
                blockedView?.layoutParams?.height = itemView.height
                blockedView?.layoutParams?.width = itemView.width
                blockedViewHeader?.text = channelItem.channel.name ?: ""
                blockedView?.visibility = View.VISIBLE
            }
            blockedLayoutTask = task
            // Posting to itemView runs the task after the pending layout pass, when its width and
            // height are set.
            itemView.post(task)
        } else {
            // For unblocked items, and for a null item, the card is shown and the overlay hidden,
            // which undoes an earlier blocked bind on a reused view.
            itemView.visibility = View.VISIBLE
            blockedView?.visibility = View.GONE
        }

    }

    /**
     * Picks the current programme from the item's list through Utils.getCurrentProgramme. When
     * there is none, it falls back to placeholder texts and an empty bar.
     */
    private fun bindProgramme(channelItem: ChannelItem?) {
        val currentProgramme = Utils.getCurrentProgramme(channelItem?.programmeList)
        if (currentProgramme == null) {
            programmeNameView?.text = itemView.context?.getString(R.string.no_program_data)
            programmeTimeView?.text = itemView.context?.getString(R.string.no_time_data)
            progressBar?.progress = 0
        } else {
            programmeNameView?.visibility = View.VISIBLE
            programmeTimeView?.visibility = View.VISIBLE
            progressBar?.visibility = View.VISIBLE
            // Both the duration and the elapsed time are divided by the same 10000, so only their
            // ratio drives the bar. For example, a 3,600,000 ms programme gives a max of 360, and
            // 900,000 ms elapsed gives a progress of 90, which fills a quarter of the bar.
            val programDurationSeconds = (currentProgramme.stopMillis - currentProgramme.startMillis) / 10000
            val programDiffMc = (System.currentTimeMillis() - currentProgramme.startMillis) / 10000

            programmeNameView?.text = currentProgramme.title
            programmeTimeView?.text = DateFormatUtils.formProgrammeTimeString(itemView.context, currentProgramme.startMillis, currentProgramme.stopMillis)
            progressBar?.max = programDurationSeconds.toInt()
            progressBar?.progress = programDiffMc.toInt()
        }
    }

    /**
     * Resets the text, progress and lock marks, and loads an empty URL with the no-logo
     * placeholder. It leaves the live-rewind mark, the block overlay and the view tag untouched.
     */
    override fun clear() {
        programmeNameView?.text = itemView.context?.getString(R.string.no_program_data)
        programmeTimeView?.text = itemView.context?.getString(R.string.no_time_data)
        progressBar?.progress = 0

        lockedIndicator?.visibility = View.GONE
        lockedLine?.visibility = View.GONE
        GlideHelper.loadImage(target, "", false, null,
                getResIdFromAttribute(this@StbTvChannelItemViewImpl.context, R.attr.tv_no_logo_tv), null, "170x100",
                "53x31", null)
    }

    /**
     * Releases the logo target through GlideHelper. Nothing in this class calls it, so the owner
     * must call it when the card is detached.
     */
    fun onDetachView() {
        GlideHelper.clearImageView(target.view.context, target)
    }
}
