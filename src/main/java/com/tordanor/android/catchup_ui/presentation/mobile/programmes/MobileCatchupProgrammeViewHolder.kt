/*
 * Builds and fills one programme row. create inflates the layout and sends taps on the info
 * container to the play listener. It also decides once per holder whether the record button is
 * wired and visible. bind then writes the name, time range and record-button look from a
 * CatchupProgramme each time the row is reused.
 */
package com.tordanor.android.catchup_ui.presentation.mobile.programmes

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.InternalRecordStatus
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.catchup_ui.R
import com.tordanor.android.catchup_ui.presentation.stb.LibraryUiUtilsForCatchup

internal class MobileCatchupProgrammeViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val programmeName: TextView = view.findViewById(R.id.mobile_catchup_programme_name)
    val programmeTime: TextView = view.findViewById(R.id.mobile_catchup_programme_time)
    val programmeNpvr: TextView = view.findViewById(R.id.mobile_catchup_programme_npvr)
    val programmeInfoContainer: ConstraintLayout = view.findViewById(R.id.mobile_catchup_programme_info_container)
    val programmePlayIndicator: View = view.findViewById(R.id.mobile_catchup_programme_play_indicator)

    fun bind(catchupProgramme: CatchupProgramme?, libraryUiUtilsForCatchup: LibraryUiUtilsForCatchup) {
        // A null programme leaves the row exactly as it was.
        catchupProgramme?.let {
            programmeInfoContainer.visibility = View.VISIBLE

            programmeName.text = it.name
            // Formats the start and end seconds into one time string using the row's context.
            programmeTime.text = DateFormatUtils.formProgrammeTimeString(programmeTime.context, it.startSec, it.endSec)

            // ABSENT gets the can-record look in the accent colour, and every other status gets
            // the recorded look in the secondary colour.
            if (it.internalRecordStatus is InternalRecordStatus.ABSENT) {
                // This runs even when create set the button to GONE, so its look is current if it
                // is ever shown.
                libraryUiUtilsForCatchup.configureMobileDvrButtonForCanRecordState(programmeNpvr)
                programmeNpvr.setTextColor(itemView.context.getColorFromAttr(R.attr.custom_theme_accent_color))
            } else {
                libraryUiUtilsForCatchup.configureMobileDvrButtonForRecordedState(programmeNpvr)
                programmeNpvr.setTextColor(itemView.context.getColorFromAttr(R.attr.custom_theme_secondary_color))
            }
        }
    }

    companion object {
        fun create(parent: ViewGroup, painter: ViewsFabric.BaseMobViewPainter, isLibEnabled: Boolean, isEpgScheduleType: Boolean, programmePlayListener: View.OnClickListener, programmeNpvrClickListener: View.OnClickListener? = null): MobileCatchupProgrammeViewHolder {

            val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.mobile_catchup_programme_item, parent, false)

            val viewHolder = MobileCatchupProgrammeViewHolder(itemView)
            // The row is made non-clickable so that taps are handled by the info container and the
            // record button.
            itemView.isClickable = false
            (itemView as ViewGroup).requestDisallowInterceptTouchEvent(true)
            viewHolder.programmeInfoContainer.isClickable = true
            viewHolder.programmeInfoContainer.setOnClickListener(programmePlayListener)

            // All three conditions must hold. Otherwise the button gets no listener and is GONE,
            // taking no space in the row.
            if (programmeNpvrClickListener != null && isLibEnabled && isEpgScheduleType) {
                viewHolder.programmeNpvr.setOnClickListener(programmeNpvrClickListener)
                viewHolder.programmeNpvr.visibility = View.VISIBLE
            } else {
                viewHolder.programmeNpvr.visibility = View.GONE
            }

            return viewHolder
        }
    }
}
