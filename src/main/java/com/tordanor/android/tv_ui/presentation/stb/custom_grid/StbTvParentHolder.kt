/*
 * Holds one grid page of sixteen StbChannelView children, found by fixed ids and gathered in order
 * into channelsViews, so slot n shows list entry n. Which layout and focus container are used
 * depends on isEpgEnable. bind writes each channel into a view tag, and that tag is read later by
 * the adapter's click listener and by both focus-restoring methods. Slots without a channel get a
 * null tag and become invisible. create sets the root to FOCUS_AFTER_DESCENDANTS, so the page
 * takes focus itself only when no child does.
 */
package com.tordanor.android.tv_ui.presentation.stb.custom_grid

import android.view.FocusFinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.tv_ui.R

class StbTvParentHolder(view: View, private val isEpgEnable:Boolean) : RecyclerView.ViewHolder(view) {

    /**
     * This id must match the layout that create inflates for the same flag; with the wrong pairing
     * findViewById returns null.
     */
    private val parentView =
        view.findViewById<ConstraintLayout>(if (isEpgEnable) R.id.tv_custom_grid_parent_item_container else R.id.tv_custom_grid_parent_item_container_no_epg)

    private val channelView1: StbChannelView = view.findViewById(R.id.tv_page_channel_1)
    private val channelView2: StbChannelView = view.findViewById(R.id.tv_page_channel_2)
    private val channelView3: StbChannelView = view.findViewById(R.id.tv_page_channel_3)
    private val channelView4: StbChannelView = view.findViewById(R.id.tv_page_channel_4)
    private val channelView5: StbChannelView = view.findViewById(R.id.tv_page_channel_5)
    private val channelView6: StbChannelView = view.findViewById(R.id.tv_page_channel_6)
    private val channelView7: StbChannelView = view.findViewById(R.id.tv_page_channel_7)
    private val channelView8: StbChannelView = view.findViewById(R.id.tv_page_channel_8)
    private val channelView9: StbChannelView = view.findViewById(R.id.tv_page_channel_9)
    private val channelView10: StbChannelView = view.findViewById(R.id.tv_page_channel_10)
    private val channelView11: StbChannelView = view.findViewById(R.id.tv_page_channel_11)
    private val channelView12: StbChannelView = view.findViewById(R.id.tv_page_channel_12)
    private val channelView13: StbChannelView = view.findViewById(R.id.tv_page_channel_13)
    private val channelView14: StbChannelView = view.findViewById(R.id.tv_page_channel_14)
    private val channelView15: StbChannelView = view.findViewById(R.id.tv_page_channel_15)
    private val channelView16: StbChannelView = view.findViewById(R.id.tv_page_channel_16)
    /**
     * Order matters, because bind matches entries to views by index.
     */
    val channelsViews = mutableListOf<StbChannelView>()

    init {
        channelsViews.add(channelView1)
        channelsViews.add(channelView2)
        channelsViews.add(channelView3)
        channelsViews.add(channelView4)
        channelsViews.add(channelView5)
        channelsViews.add(channelView6)
        channelsViews.add(channelView7)
        channelsViews.add(channelView8)
        channelsViews.add(channelView9)
        channelsViews.add(channelView10)
        channelsViews.add(channelView11)
        channelsViews.add(channelView12)
        channelsViews.add(channelView13)
        channelsViews.add(channelView14)
        channelsViews.add(channelView15)
        channelsViews.add(channelView16)
    }

    /**
     * For a list of 10 channels, slots 0 to 9 are bound and shown, and slots 10 to 15 are cleared
     * and made INVISIBLE. INVISIBLE keeps their space in the layout, unlike GONE. Null entries
     * inside the list are cleared the same way.
     */
    fun bind(items: List<ChannelItem>) {
        SPlog.d("TvLiveAdapter", "Bind")
        for ((index, value) in channelsViews.withIndex()) {
            if (index < items.size) {
                items[index]?.let {
                    value.bindChannel(it)
                    value.setTag(R.string.tv_channel_item_tag_key, it)
                    value.visibility = View.VISIBLE
                } ?: let {
                    value.setTag(R.string.tv_channel_item_tag_key, null)
                    value.visibility = View.INVISIBLE
                    value.clear()
                }
            } else {
                value.setTag(R.string.tv_channel_item_tag_key, null)
                value.visibility = View.INVISIBLE
                value.clear()
            }
        }
    }

    /**
     * Only direct children of the container are scanned, matched by channel id. If several match,
     * each requests focus in turn, so the last match ends up focused.
     */
    fun setSelectedItemFocused(selectedChannel: ChannelItem) {
        val parentViewGroup: ViewGroup = parentView
        if (parentViewGroup.childCount > 0) {
            for (i in 0 until parentViewGroup.childCount) {
                val viewChild = parentViewGroup.getChildAt(i)
                val tag = viewChild.getTag(R.string.tv_channel_item_tag_key) as? ChannelItem
                if (tag != null && tag.id == selectedChannel.id) {
                    viewChild.requestFocus()
                }
            }
        }
    }

    /**
     * The ids are compared with a safe call, so a null focusedChannelItemId also matches every
     * child whose tag is null, such as empty slots or non-channel children.
     */
    fun setUpFocusIfNeeded(focusedChannelItemId: Int?) {
        val parentViewGroup: ViewGroup = parentView
        if (parentViewGroup.childCount > 0) {
            for (i in 0 until parentViewGroup.childCount) {
                val viewChild = parentViewGroup.getChildAt(i)
                val tag = viewChild.getTag(R.string.tv_channel_item_tag_key) as? ChannelItem
                if (tag?.id == focusedChannelItemId) {
                    viewChild.requestFocus()
                }
            }
        }
    }

    /**
     * FocusFinder searches within the container, starting from its currently focused descendant.
     * The result is true only when the candidate is a direct child of the container; no candidate
     * or a nested one gives false.
     */
    fun isNextFocusInSamePage(direction: Int): Boolean {
        val nextFocus = FocusFinder.getInstance().findNextFocus(parentView, parentView?.findFocus(), direction)
        return if (nextFocus != null && (parentView?.indexOfChild(nextFocus) ?: -1) != -1) {
            true
        } else {
            false
        }
    }

    companion object {

        fun create(parent: ViewGroup, isEpgEnable:Boolean): StbTvParentHolder {
            val view: View = LayoutInflater.from(parent.context)
                .inflate(if (isEpgEnable) R.layout.stb_tv_parent_holder_item else R.layout.stb_tv_parent_holder_item_no_epg, parent, false)
            // With FOCUS_AFTER_DESCENDANTS the root takes focus only when none of its descendants
            // will.
            view.isFocusable = true
            (view as ViewGroup).descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
            return StbTvParentHolder(view, isEpgEnable)
        }
    }

}
