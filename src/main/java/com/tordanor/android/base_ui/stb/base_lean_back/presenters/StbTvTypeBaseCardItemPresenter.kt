/*
 * Creates and fills the set-top-box Leanback cards that show one TV channel each. The isEpgEnabled
 * flag, fixed at construction, picks both the inflated layout in onCreateViewHolder and the
 * binding path in onBindViewHolder, so the layout and the bind always match. Card width is
 * measured from the screen once, kept in itemWidth and reused for later cards. The ViewHolder
 * caches child views and one Glide target that is reused across binds. That target is cleared in
 * onUnbindViewHolder, and invalidateEpg refreshes only the programme and lock part of a bound
 * card.
 */
package com.tordanor.android.base_ui.stb.base_lean_back.presenters

import android.app.Activity
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.leanback.widget.Presenter

import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.PinCodeLockedUtils
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.Utils
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.R
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.base_ui.views_fabric.ViewsFabric

/**
 * tvItemKeyListener is attached to every created card. movieItemFocusListener is attached only
 * when it is non-null at creation time, so setting it later does not affect cards that already
 * exist.
 */
class StbTvTypeBaseCardItemPresenter(var tvItemKeyListener: View.OnKeyListener,
                                     var isSingleRow: Boolean = false,
                                     private val isEpgEnabled: Boolean,
                                     var movieItemFocusListener: View.OnFocusChangeListener? = null) : Presenter() {

    /**
     * Card width in pixels. Zero means not yet measured: the first onCreateViewHolder computes it,
     * and every later card reuses it. A caller may preset a non-zero value to skip the
     * measurement.
     */
    var itemWidth: Int = 0
    /**
     * Reading this before setPainter has been called throws UninitializedPropertyAccessException.
     */
    internal lateinit var painter: ViewsFabric.BaseStbViewPainter

    /**
     * Both casts are unchecked, so the holder must come from this presenter and the item must be a
     * ChannelItem. A null item fails the non-null cast here, so the null guards inside bind and
     * bindNoEpg only help direct callers.
     */
    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder?, item: Any?) {
        if (isEpgEnabled) {
            (viewHolder as ViewHolder).bind(item as ChannelItem)
        } else {
            (viewHolder as ViewHolder).bindNoEpg(item as ChannelItem)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        var view: View
        if (isEpgEnabled) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.stb_tv_type_base_card_with_epg_item_view, parent, false)
        } else {
            view = LayoutInflater.from(parent.context).inflate(R.layout.stb_tv_type_base_card_without_epg_item_view, parent, false)
        }

        // Example: a 1920 px wide display gives 1920 / 5 + 10 = 394 px. The parent context must be
        // an Activity or the cast throws. If defaultDisplay is null, bounds stay zero and the
        // width becomes 10 px.
        if (itemWidth == 0) {
            SPlog.d("calculate_width", "1")
            val bounds = DisplayMetrics()
            val mgr = (parent.context as Activity).windowManager
            val defaultDisplay = mgr?.defaultDisplay
            defaultDisplay?.let { it.getMetrics(bounds) }
            // a fifth of the screen width plus a small overlap
            itemWidth = (bounds.widthPixels / 5) + 10
        }

        // The height fills the row. The 5 px side margins are raw pixels, not dp, so a 394 px card
        // takes 404 px of row space.
        val params = ViewGroup.MarginLayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT)
        params.setMargins(5, 0, 5, 0)
        view.setOnKeyListener(tvItemKeyListener)
        view.layoutParams = params
        // Making the card focusable lets D-pad navigation land on it, which the key listener and
        // the focus listener both need in order to receive events.
        view.isFocusable = true
        view.isFocusableInTouchMode = true

        with(movieItemFocusListener) {
            if (this != null) {
                view.onFocusChangeListener = this@with
            }
        }

        // The overlay height cannot be read yet because the view has not been laid out, so
        // updateBlockedSize defers the work with a post.
        val viewHolder = ViewHolder(view)
        viewHolder.updateBlockedSize()
        return viewHolder
    }

    /**
     * Clearing the shared target stops a pending logo load from landing on a card that is being
     * recycled for another channel.
     */
    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder?) {
        if (viewHolder is ViewHolder) {
            val context = viewHolder.target.view.context
            GlideHelper.clearImageView(context, viewHolder.target)
        }
    }

    fun setPainter(painter: ViewsFabric.BaseStbViewPainter) {
        this.painter = painter
    }

    class ViewHolder constructor(view: View) : Presenter.ViewHolder(view) {

        /**
         * The nullable views are only touched through safe calls, so a layout that lacks them
         * still binds. The non-null views are expected to exist in both layouts.
         */
        val channelNameView: AppCompatTextView?
        private val channelLogoView: ImageView
        val programmeNameView: AppCompatTextView?
        val programmeTimeView: AppCompatTextView?
        val progressBar: ProgressBar?
        private val liveRewindIndicator: View?
        val lockedIndicator: ImageView?
        val lockedLine: View?
        val parent: ViewGroup
        val blockedViewHeader: TextView
        val blockedView: ViewGroup

        /**
         * One target per holder, reused by every bind, so each new load goes into the same
         * ImageView wrapper that onUnbindViewHolder clears.
         */
        var target: DrawableImageViewTarget
        /**
         * Built once per holder, using the card corner radius resolved from resources, and passed
         * to each logo load.
         */
        private val requestOptions: RequestOptions

        init {
            blockedView = view.findViewById(R.id.stb_content_block_view)
            parent = view.findViewById(R.id.stb_tv_card_view)
            channelNameView = view.findViewById(R.id.stb_tv_channel_item_name)
            channelLogoView = view.findViewById(R.id.stb_tv_channel_logo)
            lockedIndicator = view.findViewById(R.id.stb_tv_live_locked_indicator)
            lockedLine = view.findViewById(R.id.stb_tv_locked_line)
            programmeNameView = view.findViewById(R.id.stb_tv_channel_item_programme_name)
            programmeTimeView = view.findViewById(R.id.stb_tv_channel_item_programme_time)
            progressBar = view.findViewById(R.id.stb_tv_media_progress_bar)
            target = DrawableImageViewTarget(channelLogoView)
            blockedViewHeader= view.findViewById(R.id.stb_content_blocked_geo_header)
            liveRewindIndicator = view.findViewById(R.id.stb_tv_live_rewind_indicator)
            requestOptions = RequestOptions.bitmapTransform(
                GlideHelper.getMultipleCenterInsideTransforamtion(
                    channelLogoView.context.resources.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_5px_5dp)
                )
            )
        }

        fun bind(channelItem: ChannelItem?) {
            if (channelItem == null ) {
                return
            }

            channelNameView?.let {
                it.text =
                    view.context.getString(R.string.atb_item_channel_number2, channelItem.channel.channelNumber.toString(), channelItem.channel.name)
            }

            blockedViewHeader.text = channelItem.channel.name

            val currentProgramme = Utils.getCurrentProgramme(channelItem.programmeList)
            // This is true only when the channel is flagged locked and the PIN check for its id
            // returns false. In that case the programme details are hidden and the flag is also
            // passed to the logo load.
            val skipChannelIcon = channelItem.channel.locked && !PinCodeLockedUtils.isLockedChannelEnable(channelItem.channel.id)

            if (skipChannelIcon) {
                programmeNameView?.visibility = View.INVISIBLE
                lockedIndicator?.visibility = View.VISIBLE
                lockedLine?.visibility = View.VISIBLE
                programmeTimeView?.text = view.context.getString(R.string.need_pin_code)
                progressBar?.progress = 0

            } else {
                // Holders are recycled, so the unlocked branch must undo the visibility changes a
                // previously locked channel may have left behind.
                programmeNameView?.visibility = View.VISIBLE
                lockedIndicator?.visibility = View.GONE
                lockedLine?.visibility = View.INVISIBLE

                if (currentProgramme != null) {
                    programmeNameView?.visibility = View.VISIBLE
                    programmeTimeView?.visibility = View.VISIBLE
                    progressBar?.visibility = View.VISIBLE

                    // Progress is counted in 10-second units. A 60-minute programme (3,600,000 ms)
                    // gives max 360; 15 minutes in (900,000 ms) gives progress 90, a quarter of
                    // the bar. Before the start the value is negative, and ProgressBar clamps it
                    // to the 0..max range.
                    val programDuration = (currentProgramme.stopMillis - currentProgramme.startMillis) / (10000)
                    val currentProgress = ((System.currentTimeMillis() - currentProgramme.startMillis) / (10000))
                    programmeNameView?.text = currentProgramme.title
                    programmeTimeView?.text = DateFormatUtils.formProgrammeTimeString(view.context, currentProgramme.startMillis, currentProgramme.stopMillis)
                    progressBar?.max = programDuration.toInt()
                    progressBar?.progress = currentProgress.toInt()
                } else {
                    // Placeholder texts are shown when getCurrentProgramme finds nothing, and the
                    // bar is reset so it does not keep the previous channel's progress.
                    programmeNameView?.text = view.context.getString(R.string.no_program_data)
                    programmeTimeView?.text = view.context.getString(R.string.no_time_data)
                    progressBar?.progress = 0
                }
            }

            // GlideHelper receives skipChannelIcon, the shared options and a fallback drawable
            // resolved from the theme attribute, and loads into the holder's target.
            GlideHelper.loadImage(
                target, channelItem.channel.logoUrl,
                skipChannelIcon, requestOptions,
                channelLogoView.context.getResIdFromAttribute(R.attr.tv_no_logo_tv),
                null, "170x100", "53x31", null
            )

            when {
                // The comparison with true makes a null liveRewind behave like false.
                channelItem.channel.liveRewind == true -> {
                    liveRewindIndicator?.visibility = View.VISIBLE
                }
                else -> {
                    liveRewindIndicator?.visibility = View.INVISIBLE
                }
            }

            // Here the ACL overlay is set at once, whereas bindNoEpg posts the same change.
            if (channelItem.channel.isBlockedByAcl) {
                blockedView.visibility = View.VISIBLE
            } else {
                blockedView.visibility = View.GONE
            }
        }

        /**
         * This is the path for layouts without EPG data. It sets the name, lock icon, logo, rewind
         * marker and ACL overlay, but no programme, time or progress fields.
         */
        fun bindNoEpg(channelItem: ChannelItem?) {

            channelItem ?: return

            channelNameView?.let {
                it.text =
                    view.context.getString(R.string.atb_item_channel_number2, channelItem.channel.channelNumber.toString(), channelItem.channel.name)
            }

            blockedViewHeader.text = channelItem.channel.name

            val skipChannelIcon = channelItem.channel.locked && !PinCodeLockedUtils.isLockedChannelEnable(channelItem.channel.id)

            if (skipChannelIcon) {
                lockedIndicator?.visibility = View.VISIBLE
            } else {
                lockedIndicator?.visibility = View.GONE
            }

            GlideHelper.loadImage(
                target, channelItem.channel.logoUrl,
                skipChannelIcon, requestOptions,
                channelLogoView.context.getResIdFromAttribute(R.attr.tv_no_logo_tv),
                null, "170x100", "53x31", null
            )

            when {
                channelItem.channel.liveRewind == true -> {
                    liveRewindIndicator?.visibility = View.VISIBLE
                }

                else -> {
                    liveRewindIndicator?.visibility = View.INVISIBLE
                }
            }

            // Posted runnables run in order on the main thread, so this visibility change runs
            // after the height update that updateBlockedSize queued when the holder was created.
            view.post{
                if (channelItem.channel.isBlockedByAcl) {
                    blockedView.visibility = View.VISIBLE
                } else {
                    blockedView.visibility = View.GONE
                }
            }
        }

        /**
         * This refreshes only the lock state and the current programme with its progress bar,
         * leaving the name, logo and overlays untouched. It can be called again on a bound card to
         * move the progress forward. It uses the same 10-second units as bind.
         */
        fun invalidateEpg(channelItem: ChannelItem) {
            val currentProgramme = Utils.getCurrentProgramme(channelItem.programmeList)
            val skipChannelIcon = channelItem.channel.locked && !PinCodeLockedUtils.isLockedChannelEnable(channelItem.channel.id)
            if (skipChannelIcon) {
                programmeNameView?.visibility = View.INVISIBLE
                lockedIndicator?.visibility = View.VISIBLE
                lockedLine?.visibility = View.VISIBLE
                programmeTimeView?.text = view.context.getString(R.string.need_pin_code)
                progressBar?.progress = 0

            } else {
                programmeNameView?.visibility = View.VISIBLE
                lockedIndicator?.visibility = View.GONE
                lockedLine?.visibility = View.INVISIBLE

                if (currentProgramme != null) {
                    programmeNameView?.visibility = View.VISIBLE
                    programmeTimeView?.visibility = View.VISIBLE
                    progressBar?.visibility = View.VISIBLE

                    val programDuration = (currentProgramme.stopMillis - currentProgramme.startMillis) / (10000)
                    val currentProgress = ((System.currentTimeMillis() - currentProgramme.startMillis) / (10000))
                    programmeNameView?.text = currentProgramme.title
                    programmeTimeView?.text = DateFormatUtils.formProgrammeTimeString(view.context, currentProgramme.startMillis, currentProgramme.stopMillis)
                    progressBar?.max = programDuration.toInt()
                    progressBar?.progress = currentProgress.toInt()
                } else {
                    programmeNameView?.text = view.context.getString(R.string.no_program_data)
                    programmeTimeView?.text = view.context.getString(R.string.no_time_data)
                    progressBar?.progress = 0
                }
            }
        }

        /**
         * This reads the card height when the posted runnable runs, after layout, and copies it
         * into the blocked overlay's existing layout params. Before layout the height would still
         * be zero.
         */
        fun updateBlockedSize(){
            view.post{
                blockedView.layoutParams.height = view.height
            }
        }
    }
}
