/*
 * Shows EPG channel rows in a Leanback vertical grid and routes key events from the row views, so
 * rows can expand, move programme selection left and right, and report channel actions. setAdapter
 * needs an AtbEpgListAdapter and gives it this grid's key listener and channel-selected lambda, so
 * row views call back into handleKeyEvent. Each row's expanded state is stored on the adapter's
 * items; expandCollapseItem changes it, rebinds the row and tells OnItemExpandListener. Left/right
 * moves the selection inside the selected row's programme view, and the result goes to
 * OnHorizontalAnimation. setNdvrButtonClickListener must be called before an expanded row gets
 * up/down or any row gets OK, because those paths read the lateinit nDvrButtonClick.
 */
package com.tordanor.android.epg_ui.presentation.stb.grid

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import androidx.leanback.widget.VerticalGridView
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgramme
import com.tordanor.android.base_core.domain.tv_core.live.BaseChannel
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.checkOKBtn
import com.tordanor.android.epg_core.entity.EpgItem

class StbEpgGrid @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : VerticalGridView(context, attrs, defStyleAttr) {
    var onItemExpandListener: OnItemExpandListener? = null
    var onHorizontalAnimation: OnHorizontalAnimation? = null

    /**
     * These three lambdas are passed into StbEpgViewHolder.onCaptureKeyPress, so the holder can
     * expand, move focus or start playback through this grid.
     */
    var expandCollapseLambda: (Int, StbEpgViewHolder, Boolean?) -> Unit
    var requestUpDownFocusLambda: (Int) -> Unit
    var watchChannel: (BaseChannel) -> Unit
    private var onChannelSelected: (BaseChannel) -> Unit
    /**
     * Given to the adapter in setAdapter; each row view's keys reach handleKeyEvent through it.
     */
    var onKeyEvent: OnKeyListener
    private lateinit var nDvrButtonClick: (requestCode: Int, programme: BaseEpgProgramme) -> Unit
    private var onChanelEventListener: OnChanelEventListener? = null

    /**
     * Gets focus when UP is pressed on the row at position 0.
     */
    var topFocusableView: View? = null

    init {
        // With no item animator, notifyItemChanged in expandCollapseItem rebinds the row without
        // RecyclerView's change animation.
        itemAnimator = null
        setHasFixedSize(true)

        expandCollapseLambda = { position, viewHolder, expand -> expandCollapseItem(position, viewHolder, expand) }
        requestUpDownFocusLambda = { position -> requestUpDownFocus(position) }
        // The call inside the lambda resolves to the private function, which passes the channel to
        // onChannelClicked.
        watchChannel = { channel -> watchChannel(channel) }

        onChannelSelected = { baseChannel -> onChanelEventListener?.onChannelSelected(baseChannel) }

        onKeyEvent = OnKeyListener { v, keyCode, event -> handleKeyEvent(v, keyCode, event) }
    }

    /**
     * The cast throws for null or for any adapter that is not an AtbEpgListAdapter.
     */
    override fun setAdapter(adapter: Adapter<*>?) {
        super.setAdapter(adapter)
        (adapter as AtbEpgListAdapter).apply {
            setOnKeyEvent(onKeyEvent)
            setOnChannelSelectedLambda(onChannelSelected)
        }
    }

    private fun watchChannel(channel: BaseChannel) {
        onChanelEventListener?.onChannelClicked(channel)
    }

    /**
     * A null expand toggles the item's state and true/false sets it: with expanded=false and
     * expand=null the item becomes true and the listener gets onExpandEpgItem. If there is no item
     * or the holder has no epgProgrammesView, it only logs.
     */
    fun expandCollapseItem(position: Int, viewHolder: StbEpgViewHolder, expand: Boolean? = null) {
        val item = (adapter as AtbEpgListAdapter).getItem(position)
        if (item != null && viewHolder.epgProgrammesView != null) {
            item.expanded = expand ?: !item.expanded
            (adapter as AtbEpgListAdapter).notifyItemChanged(position)

            if (item.expanded) {
                onItemExpandListener?.onExpandEpgItem(viewHolder.itemView)
            } else {
                onItemExpandListener?.onCollapseEpgItem()
            }
        }
        SPlog.d("EPGAnim", " position $position expand $expand ${item?.expanded}")
    }

    private fun requestUpDownFocus(position: Int) {
        val itemCount = adapter?.itemCount ?: 0
        // Focus moves only for positions 1 to itemCount-1, and only if that row has a bound
        // holder.
        if (position > 0 && position < itemCount) {
            val holder =  findViewHolderForAdapterPosition(position)
            holder?.itemView?.requestFocus()
        }
    }

    /**
     * If the selected row has no holder yet, the lookup runs once more on a posted message, after
     * a pending layout pass.
     */
    fun selectProgramme(time: Long) {
        val holder = findViewHolderForAdapterPosition(selectedPosition)
        if (holder == null) {
            post { selectProgrammeAfterLayout(time) }
        } else {
            val dto = (holder as StbEpgViewHolder).epgProgrammesView?.selectProgrammeByTime(time)
            onHorizontalAnimation?.doAnimation(dto)
        }
    }

    private fun selectProgrammeAfterLayout(time: Long) {
        val holder = findViewHolderForAdapterPosition(selectedPosition) as StbEpgViewHolder?
        val dto = holder?.epgProgrammesView?.selectProgrammeByTime(time)
        // If there is still no holder, doAnimation gets null.
        onHorizontalAnimation?.doAnimation(dto)
    }

    fun selectNextProgramme() {
        val holder = findViewHolderForAdapterPosition(selectedPosition) as StbEpgViewHolder?
        val dto = holder?.epgProgrammesView?.selectNextProgramme()
        onHorizontalAnimation?.doAnimation(dto)
    }

    fun selectPrevProgramme() {
        val holder = findViewHolderForAdapterPosition(selectedPosition) as StbEpgViewHolder?
        val dto = holder?.epgProgrammesView?.selectPrevProgramme()
        onHorizontalAnimation?.doAnimation(dto)
    }

    /**
     * Checks only the item at selectedPosition.
     */
    fun isAnyItemExpanded() = (adapter as AtbEpgListAdapter).getItem(selectedPosition)?.expanded == true

    /**
     * Returns true when the event is consumed; false lets the grid handle it, for example moving
     * focus to the next row when DOWN is pressed on a collapsed row.
     */
    private fun handleKeyEvent(view: View, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            val position = getChildAdapterPosition(view)
            // An event from a view that is no longer bound is consumed and ignored.
            if (position == NO_POSITION) return true
            val item = (adapter as AtbEpgListAdapter).getItem(position)
            if (item != null && item.expanded) {
                val viewHolder = findContainingViewHolder(view) as StbEpgViewHolder
                return viewHolder.onCaptureKeyPress(
                    keyCode, event, position,
                    nDvrButtonClick, expandCollapseLambda, requestUpDownFocusLambda, watchChannel
                )
            }
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            val position = getChildAdapterPosition(view)
            // On the first row the key down moves focus to topFocusableView; control then falls
            // through and returns false.
            if (position == 0 && event.action == KeyEvent.ACTION_DOWN) {
                topFocusableView?.requestFocus()
            } else {
                if (position == NO_POSITION) return true
                val item = (adapter as AtbEpgListAdapter).getItem(position)
                if (item != null && item.expanded) {
                    val viewHolder = findContainingViewHolder(view) as StbEpgViewHolder
                    return viewHolder.onCaptureKeyPress(
                        keyCode, event, position,
                        nDvrButtonClick, expandCollapseLambda, requestUpDownFocusLambda, watchChannel
                    )
                }
            }
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val position = getChildAdapterPosition(view)
            if (position == NO_POSITION) return true
            val item = (adapter as AtbEpgListAdapter).getItem(position)
            if (item != null && item.expanded) {
                // Both halves of Back are consumed, but only the key up collapses, so one press
                // collapses the row once. On a collapsed row Back falls through and returns false.
                if (event.action == KeyEvent.ACTION_DOWN) return true
                val viewHolder = findContainingViewHolder(view) as StbEpgViewHolder
                expandCollapseItem(position, viewHolder, false)
                return true
            }
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // Both actions are consumed; only ACTION_DOWN moves the selection, so one press moves
            // it one programme.
            if (event.action == KeyEvent.ACTION_DOWN) selectNextProgramme()
            return true
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (event.action == KeyEvent.ACTION_DOWN) selectPrevProgramme()
            return true
        }
        // OK acts on key up and uses selectedPosition, not the adapter position of the view.
        if (event.action == KeyEvent.ACTION_UP && checkOKBtn(keyCode)) {
            val viewHolder = findContainingViewHolder(view) as StbEpgViewHolder
            viewHolder.onCaptureKeyPress(
                keyCode, event, selectedPosition,
                nDvrButtonClick, expandCollapseLambda, requestUpDownFocusLambda, watchChannel
            )
            return true
        }
        return false
    }

    fun offsetChanged() {
        // findViewHolderForLayoutPosition returns null for rows that are not bound, so only rows
        // with a holder refresh their offset.
        for (i in 0..(adapter?.itemCount ?: 0)) {
            val holder = findViewHolderForLayoutPosition(i) as StbEpgViewHolder?
            holder?.epgProgrammesView?.offsetChanged()
        }
    }

    fun setNdvrButtonClickListener(nDvrButtonClick: (requestCode: Int, programme: BaseEpgProgramme) -> Unit) {
        this.nDvrButtonClick = nDvrButtonClick
    }

    fun setOnChannelSelectedListener(onChanelEventListener: OnChanelEventListener){
        this.onChanelEventListener = onChanelEventListener
    }

    /**
     * Tells the host when a row expands, passing the row's item view, or collapses.
     */
    interface OnItemExpandListener {
        fun onExpandEpgItem(expandedView: View)
        fun onCollapseEpgItem()
    }

    /**
     * Gets the animation data from a programme selection; it is null when the selected row has no
     * programme view or no holder.
     */
    interface OnHorizontalAnimation {
        fun doAnimation(animationDTO: StbEpgAnimationDTO?)
    }

    /**
     * onChannelClicked comes from the watchChannel lambda; onChannelSelected comes from the lambda
     * given to the adapter.
     */
    interface OnChanelEventListener{
        fun onChannelClicked(channel: BaseChannel)
        fun onChannelSelected(channel: BaseChannel)
    }
}
