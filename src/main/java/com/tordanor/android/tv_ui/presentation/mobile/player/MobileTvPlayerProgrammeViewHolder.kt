/*
 * Shows one EPG programme as a list row with its title, its time range and a live marker. create
 * inflates the row layout. bindInfo runs on every bind: it decides the enabled state and the live
 * marker again from the programme and the current clock, then fills in the text.
 */
package com.tordanor.android.tv_ui.presentation.mobile.player

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.tv_core.epg.EpgProgramme
import com.tordanor.android.base_core.domain.tv_core.epg.NoProgramme
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.tv_ui.R

class MobileTvPlayerProgrammeViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    var programmeName: AppCompatTextView = view.findViewById(R.id.mobile_tv_smart_catchup_programme_name)
    var programmeTime: AppCompatTextView = view.findViewById(R.id.mobile_tv_smart_catchup_programme_time)

    var programmeLiveIndicator: AppCompatTextView = view.findViewById(R.id.mobile_tv_smart_catchup_programme_current_indicator)

    companion object {
        fun create(parent: ViewGroup, painter: ViewsFabric.BaseMobViewPainter): MobileTvPlayerProgrammeViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.mobile_tv_smart_catchup_programme_item, parent, false)

            return MobileTvPlayerProgrammeViewHolder(view)
        }
    }

    fun bindInfo(programme: EpgProgramme?) {
        // The marker is hidden before anything else, so a null programme leaves it hidden instead
        // of keeping the state of whatever programme this reused holder showed before.
        programmeLiveIndicator.visibility = View.GONE
        val currentTime = System.currentTimeMillis()

        programme?.apply {
            // NoProgramme rows get disabled text views. Both branches set the flag because a
            // holder that showed a placeholder may later be reused for a real programme.
            if (programme is NoProgramme) {
                programmeName.isEnabled = false
                programmeTime.isEnabled = false
            } else {
                programmeName.isEnabled = true
                programmeTime.isEnabled = true
            }

            // The row counts as live when start < now <= stop. With start 1000 and stop 2000, a
            // clock of 1000 is not live and a clock of 2000 is.
            if (startMillis < currentTime && currentTime <= stopMillis) {
                programmeLiveIndicator.visibility = View.VISIBLE
            } else {
                programmeLiveIndicator.visibility = View.GONE
            }

            programmeTime.text = DateFormatUtils.formProgrammeTimeString(programmeTime.context, startMillis, stopMillis)
            programmeName.text = title
        }
    }
}
