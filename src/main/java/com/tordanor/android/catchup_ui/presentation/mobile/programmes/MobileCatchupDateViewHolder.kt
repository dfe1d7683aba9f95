/*
 * Holds one date cell. create inflates the item layout, and bind fills the day-of-week and
 * day-number labels from the date and installs the click listener. A null date leaves the cell as
 * it was, keeping any earlier text and listener.
 */
package com.tordanor.android.catchup_ui.presentation.mobile.programmes

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.catchup_ui.R

internal class MobileCatchupDateViewHolder(private var view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Nullable, so a layout without these ids still binds and only skips the missing label.
     */
    val dateNumberView: TextView? = view.findViewById(R.id.mobile_catchup_date_number)
    val dateDayView: TextView? = view.findViewById(R.id.mobile_catchup_date_day)

    fun bind(date: Long?, listener: View.OnClickListener) {
        if (date != null) {
            view.setOnClickListener(listener)
            dateDayView?.text = DateFormatUtils.formatMillisToDayofWeek(date)
            dateNumberView?.text = DateFormatUtils.formatMillisToDayNumber(date)
        }
    }

    companion object {
        fun create(parent: ViewGroup): MobileCatchupDateViewHolder {
            // Passing false leaves attaching the view to RecyclerView, which adds it itself.
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.mobile_catchup_date_item, parent, false)
            return MobileCatchupDateViewHolder(view)
        }
    }
}
