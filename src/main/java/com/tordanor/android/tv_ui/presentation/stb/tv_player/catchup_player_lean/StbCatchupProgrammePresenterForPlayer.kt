/*
 * Renders each catch-up or EPG programme row in the player's programme list and marks the row the
 * injected predicate reports as selected. onCreateViewHolder inflates a focusable row and sets the
 * text colours for name and time. onBindViewHolder stores the item in the holder and fills its
 * text through bindInfo. Attach and detach then switch the hover state on or off, and for EPG
 * items they swap the time text between the live-labelled form and the plain range. The same
 * selection predicate drives both bind-time rendering and attach-time state, so a selection change
 * shows only when a row is rebound or re-attached.
 */
package com.tordanor.android.tv_ui.presentation.stb.tv_player.catchup_player_lean

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.leanback.widget.Presenter

import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.tv_core.catchup.SmartCatchUpProgrammeItem
import com.tordanor.android.base_ui.common.ProportionalScreenLayout
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.tv_ui.R

/**
 * The predicate is asked per holder and never cached, so its answer reflects whatever selection
 * state it reads at the moment of each call.
 */
class StbCatchupProgrammePresenterForPlayer(
    private val viewFabric: ViewsFabric,
    private var checkIsProgrammSelected: (ViewHolder?) -> Boolean
) : Presenter() {
    /**
     * The row is inflated without being attached to the parent, since Leanback attaches it itself,
     * and it is made focusable so D-pad navigation can land on it.
     */
    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        viewFabric.playerListCardPainter
        return PlayerProgrammeViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.stb_tv_player_programme_item, parent, false)
                .apply {
                    this.isFocusable = true
                }
        ).apply {
            val progImg = view.findViewById<ProportionalScreenLayout>(R.id.stb_smart_catchup_programme_info_bg)
            viewFabric.stbBaseViewPainter.paintTextColorHoveredUnfocusMainInButtons(programmeName)
            viewFabric.stbBaseViewPainter.paintTextColorHoveredUnfocusSecondaryInButtons(programmeTime)
        }
    }

    /**
     * Both casts are unchecked: this presenter expects only its own holders and
     * SmartCatchUpProgrammeItem items, and anything else throws ClassCastException.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?) {
        (viewHolder as PlayerProgrammeViewHolder)
        viewHolder.bindInfo(item as SmartCatchUpProgrammeItem, checkIsProgrammSelected)
    }

    override fun onViewAttachedToWindow(holder: ViewHolder?) {
        // Hover is set on the row and on both text views so that their state-based colours agree
        // with the selection each time a recycled row reappears.
        val isFocused = checkIsProgrammSelected(holder)
        holder?.view?.isHovered = isFocused
        val playerViewHolder = holder as? PlayerProgrammeViewHolder
        playerViewHolder?.programmeName?.isHovered = isFocused
        playerViewHolder?.programmeTime?.isHovered = isFocused
        if (isFocused) {
            // Only EPG-backed items get the live-labelled time here; catch-up items keep the time
            // text that bindInfo wrote.
            if (playerViewHolder?.currentProgramm?.epgProgramme != null) {
                playerViewHolder.programmeTime.text = (holder as PlayerProgrammeViewHolder).view.context.getString(
                    R.string.atb_smart_catchup_programmes,
                    holder.view.context.getString(R.string.stb_smart_catchup_live_tv_label),
                    com.tordanor.android.base_core.DateFormatUtils.formProgrammeTimeString(
                        playerViewHolder.view.context,
                        playerViewHolder.currentProgramm!!.epgProgramme!!.startMillis,
                        playerViewHolder.currentProgramm!!.epgProgramme!!.stopMillis
                    )
                )
            }
        }
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder?) {
        // Clears hover and, for EPG items, restores the plain start–stop time, so a detached view
        // carries no live label into its next position.
        holder?.view?.isHovered = false
        if (holder is PlayerProgrammeViewHolder) {
            holder.programmeName.isHovered = false
            holder.programmeTime.isHovered = false
            if (holder?.currentProgramm?.epgProgramme != null) {
                holder.programmeTime.text = DateFormatUtils.formProgrammeTimeString(
                    holder.view.context,
                    holder.currentProgramm!!.epgProgramme!!.startMillis,
                    holder.currentProgramm!!.epgProgramme!!.stopMillis
                )
            }
        }
        super.onViewDetachedFromWindow(holder)
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {}

    class PlayerProgrammeViewHolder(view: View) : ViewHolder(view) {
        val programmeName: TextView = view.findViewById(R.id.stb_smart_catchup_programme_name)
        val programmeTime: TextView = view.findViewById(R.id.stb_smart_catchup_programme_time)

        /**
         * Written by bindInfo and read by the attach and detach callbacks to rebuild the time text
         * without going back to the adapter.
         */
        var currentProgramm: SmartCatchUpProgrammeItem? = null

        fun bindInfo(programme: SmartCatchUpProgrammeItem?, checkIsProgrammSelected: (ViewHolder?) -> Boolean) {
            currentProgramm = programme
            val catchupProgramme = programme?.catchupProgramme
            val epgProgramme = programme?.epgProgramme

            // Removes any live indicator drawable left by an earlier bind, because holders are
            // reused across items.
            programmeTime.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            val timeNow = System.currentTimeMillis()

            // Catch-up data takes priority when both parts are present; when both are null, no
            // branch runs and the views keep their previous text.
            when {
                catchupProgramme != null -> {
                    programmeName.visibility = View.VISIBLE
                    programmeName.text = catchupProgramme.name
                    programmeTime.text = DateFormatUtils.formProgrammeTimeString(
                        programmeTime.context,
                        catchupProgramme.startSec, catchupProgramme.endSec
                    )
                }

                epgProgramme != null -> {
                    programmeName.visibility = View.VISIBLE
                    // A selected EPG row shows the live label combined with the time range through
                    // a format string, puts the live indicator drawable at the start of the time
                    // view, and is marked hovered.
                    val isFocused = checkIsProgrammSelected(this)
                    if (isFocused) {
                        programmeTime.text = view.context.getString(
                            R.string.atb_smart_catchup_programmes,
                            view.context.getString(R.string.stb_smart_catchup_live_tv_label),
                            DateFormatUtils.formProgrammeTimeString(
                                programmeTime.context,
                                epgProgramme.startMillis,
                                epgProgramme.stopMillis
                            )
                        )
                        programmeName.text = epgProgramme.title
                        programmeTime.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.stb_tv_live_mode_indicator,
                            0, 0, 0
                        )
                        view.isHovered = true
                    } else {
                        // An unselected EPG row shows only the start–stop range, with no drawable.
                        programmeTime.text = DateFormatUtils.formProgrammeTimeString(
                            programmeTime.context,
                            epgProgramme.startMillis,
                            epgProgramme.stopMillis
                        )
                        programmeName.text = epgProgramme.title
                        programmeTime.setCompoundDrawablesWithIntrinsicBounds(
                            0, 0, 0, 0
                        )
                    }
                }
            }
        }
    }
}
