/*
 * Holds one date cell and shows the weekday and day number formatted from a millisecond value.
 * bind also attaches the click listener supplied by the adapter.
 */
package com.tordanor.android.epg_ui.presentation.mobile.dates

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.epg_ui.R

class MobileEpgDateViewHolder(private var view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Nullable, so a layout without these ids leaves that text unset instead of failing.
     */
    val dateNumberView: TextView? = view.findViewById(R.id.mobile_epg_date_number)
    val dateDayView: TextView? = view.findViewById(R.id.mobile_epg_date_day)

    fun bind(
        date: Long?,
        listener: View.OnClickListener
    ) {
        // A null date returns early, leaving the previous text and click listener on a reused
        // view.
        if (date == null) return
        view.setOnClickListener(listener)
        dateDayView?.text = DateFormatUtils.formatMillisToDayofWeek(date)
        dateNumberView?.text = DateFormatUtils.formatMillisToDayNumber(date)
    }

    companion object {
        /**
         * Inflated with attachToRoot false because RecyclerView adds the view to the parent
         * itself.
         */
        fun create(parent: ViewGroup): MobileEpgDateViewHolder {
            return MobileEpgDateViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.mobile_epg_date_item, parent, false)
            )
        }
    }
}
