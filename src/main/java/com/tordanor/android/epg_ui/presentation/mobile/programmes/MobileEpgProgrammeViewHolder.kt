/*
 * Renders one EPG programme row with its title, time range, a background progress bar for elapsed
 * time, live markers and an optional recording button. create inflates the row and attaches the
 * shared npvr listener. The adapter then calls bind, which stores the programme so the click
 * listener set in init can hand it to programmeClick. Progress, dimming and live state come from
 * the clock at bind time only, so they stay fixed until the row is bound again.
 */
package com.tordanor.android.epg_ui.presentation.mobile.programmes

import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgramme
import com.tordanor.android.base_core.domain.tv_core.epg.EpgProgramme
import com.tordanor.android.base_core.domain.tv_core.epg.NoProgramme
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.epg_ui.R
import com.tordanor.android.epg_ui.presentation.mobile.UI_STATE
import com.tordanor.android.epg_ui.presentation.stb.grid.LibraryUiUtilsForEpg

internal class MobileEpgProgrammeViewHolder(view: View, private val programmeClick: (EpgProgramme) -> Unit) : RecyclerView.ViewHolder(view) {

    val programmeName: TextView
    val programmeTime: TextView
    val programmeLive: AppCompatTextView
    val programmeLiveImage: AppCompatImageView
    val programmeNpvr: AppCompatImageView
    val programmeInfoContainer: ConstraintLayout

    /**
     * Null until the first bind, and clicks are ignored while it is null.
     */
    var currentProgramme: EpgProgramme? = null

    init {
        programmeName = view.findViewById(R.id.mobile_epg_programme_name)
        programmeTime = view.findViewById(R.id.mobile_epg_programme_time)
        programmeLive = view.findViewById(R.id.mobile_epg_programme_live_indicator)
        programmeNpvr = view.findViewById(R.id.mobile_epg_programme_npvr)
        programmeLiveImage = view.findViewById(R.id.mobile_epg_programme_live_image)
        programmeInfoContainer = view.findViewById(R.id.mobile_epg_programme_info_container)

        view.setOnClickListener {
            currentProgramme?.let {
                programmeClick(it)
            }
        }
    }

    companion object {

        fun create(parent: ViewGroup, painter: ViewsFabric.BaseMobViewPainter, npvrClick: View.OnClickListener, programmeClick: (EpgProgramme) -> Unit): MobileEpgProgrammeViewHolder {

            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.mobile_epg_programme_item, parent, false)

            val holder = MobileEpgProgrammeViewHolder(view, programmeClick)
            // The same listener is used for every row and receives the button view, not the
            // programme.
            holder.programmeNpvr.setOnClickListener(npvrClick)
            return holder
        }
    }

    fun bind(programme: EpgProgramme?, libraryUiUtilsForEpg: LibraryUiUtilsForEpg, libEnabled: Boolean, channelScheduleTypeEpg: () -> Boolean, uiState: () -> UI_STATE) {
        currentProgramme = programme

        if (programme != null) {
            programmeInfoContainer.visibility = VISIBLE

            programmeName.text = programme.title
            programmeTime.text = DateFormatUtils.formProgrammeTimeString(programmeTime.context, programme.startMillis, programme.stopMillis)
            // The row background must be a LayerDrawable with a drawable_progress_layer layer, or
            // this cast throws.
            val layeredDrawable = itemView.background as LayerDrawable
            val progressDrawable: Drawable = layeredDrawable.findDrawableByLayerId(R.id.drawable_progress_layer)
            // Holders are recycled, so both live markers are reset here; only the in-progress
            // branch shows one again.
            programmeLive.visibility = GONE
            programmeLiveImage.visibility = GONE
            if (programme is NoProgramme) {
                programmeName.isEnabled = false
                programmeTime.isEnabled = false
            } else {
                programmeName.isEnabled = true
                programmeTime.isEnabled = true
            }

            // Progress layer level (0..10000) reflects the elapsed part of the programme
            val level = when {
                // An ended programme is dimmed and its bar is full.
                System.currentTimeMillis() > programme.stopMillis -> {
                    programmeName.isEnabled = false
                    programmeTime.isEnabled = false
                    10000
                }
                // A future programme stays enabled unless it is a NoProgramme placeholder, and its
                // bar is empty.
                System.currentTimeMillis() < programme.startMillis -> {
                    programmeName.isEnabled = programme !is NoProgramme
                    programmeTime.isEnabled = programme !is NoProgramme
                    0
                }
                else -> {
                    // A running programme is dimmed too. It shows the image marker in ALL_CONTENT
                    // and the text marker in any other state.
                    programmeName.isEnabled = false
                    programmeTime.isEnabled = false
                    if (uiState() == UI_STATE.ALL_CONTENT) {
                        programmeLiveImage.visibility = VISIBLE
                    } else {
                        programmeLive.visibility = VISIBLE
                    }
                    // Elapsed fraction times 10000. For example, start 0, stop 3,600,000 and now
                    // 900,000 give 0.25 × 10000 = 2500.
                    val progreessLong =
                            ((System.currentTimeMillis() - programme.startMillis).toFloat() / (programme.stopMillis - programme.startMillis) * 100f * 100f).toInt()
                    progreessLong
                }
            }
            // invalidateSelf makes the background redraw with the new level.
            progressDrawable.level = level
            layeredDrawable.invalidateSelf()

            // The recording button appears only for BaseEpgProgramme items, when the library is
            // enabled and the schedule check returns true. Its image is chosen from the
            // programme's record status.
            if (programme is BaseEpgProgramme && libEnabled && channelScheduleTypeEpg()) {
                libraryUiUtilsForEpg.configureDvrButtonImage(programme.recordStatus, programmeNpvr)
                programmeNpvr.visibility = VISIBLE
            } else {
                programmeNpvr.visibility = GONE
            }
        } else {
            // Clears both texts and hides the markers and the recording button. The info
            // container's visibility and the progress level stay as the previous bind left them.
            programmeName.text = null
            programmeTime.text = null
            programmeLive.visibility = GONE
            programmeLiveImage.visibility = GONE
            programmeNpvr.visibility = GONE
        }
    }

}
