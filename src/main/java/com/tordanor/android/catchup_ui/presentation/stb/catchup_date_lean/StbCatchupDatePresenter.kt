/*
 * Leanback presenter that shows each date item, a Long millisecond timestamp, as a card with its
 * day number and month. Every card sends its key events to the shared key listener passed in. The
 * view holder keeps the last bound timestamp so that the attach callback can ask the supplied
 * predicate whether that date is selected. That answer is shown through the view's hovered state.
 * Detaching clears the state, so a recycled card starts unmarked until it is attached again.
 */
package com.tordanor.android.catchup_ui.presentation.stb.catchup_date_lean

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.leanback.widget.Presenter
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.catchup_ui.R
import java.util.Locale

class StbCatchupDatePresenter(
    private val dateKeyListener: View.OnKeyListener,
    private val checkDateItemSelected: (Long) -> Boolean
) :
    Presenter() {

    /**
     * Holds the two text views and the last bound timestamp, which the attach callback reads.
     */
    class StbCatchupDateViewHolder(view: View) : Presenter.ViewHolder(view) {
        internal val catchupDate: AppCompatTextView = view.findViewById(R.id.stb_catchup_date_month)
        internal var catchupNum: AppCompatTextView = view.findViewById(R.id.stb_catchup_date_number)

        internal var date: Long? = null

        fun bind(date: Long?) {
            // A null item is ignored, so the holder keeps its earlier date and text.
            if (date == null) return
            this.date = date

            catchupNum.text = DateFormatUtils.formatMillisToDayNumber((date)).uppercase(Locale.getDefault())
            catchupDate.text = DateFormatUtils.formatMillisToMonth(date)
        }
    }

    var viewFabric: ViewsFabric? = null

    override fun onCreateViewHolder(parent: ViewGroup): StbCatchupDateViewHolder {
        val rootView =
            LayoutInflater
                .from(parent.context)
                .inflate(R.layout.stb_catchup_date_item, parent, false)

        rootView.isFocusable = true
        viewFabric?.getStbBaseViewPainter()

        val holder = StbCatchupDateViewHolder(rootView)
        // All cards share one key listener, so key handling stays with whoever built this
        // presenter.
        rootView.setOnKeyListener(dateKeyListener)
        return holder
    }

    /**
     * Items must be Long timestamps; any other item type fails the cast here.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?) {
        (viewHolder as StbCatchupDateViewHolder).bind(item as Long)
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {

    }

    override fun onViewDetachedFromWindow(holder: ViewHolder?) {
        super.onViewDetachedFromWindow(holder)
        // Clears the mark so a recycled view does not show a stale selection before the attach
        // callback recomputes it.
        holder?.view?.isHovered = false
    }

    override fun onViewAttachedToWindow(holder: ViewHolder?) {
        super.onViewAttachedToWindow(holder)
        val viewHolder = (holder as StbCatchupDateViewHolder)
        val date = viewHolder.date
        // Hovered acts as the selection mark; a holder never bound to a date stays unmarked.
        viewHolder.view?.isHovered = if (date == null) false else checkDateItemSelected(date)
    }
}
