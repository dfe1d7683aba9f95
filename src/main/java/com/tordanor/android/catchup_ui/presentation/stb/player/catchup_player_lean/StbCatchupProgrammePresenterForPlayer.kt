/*
 * Leanback presenter that inflates a programme card showing a name and a formatted start–end time.
 * Its hovered state is driven from outside: on attach, the checkIsProgrammSelected callback
 * decides whether the root view and both text views are marked hovered, and on detach all three
 * are cleared. Text colours for those views are applied once, when the holder is created, through
 * the ViewsFabric base painter.
 */
package com.tordanor.android.catchup_ui.presentation.stb.player.catchup_player_lean

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.leanback.widget.Presenter

import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme
import com.tordanor.android.base_ui.common.ProportionalScreenLayout
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.catchup_ui.R

class StbCatchupProgrammePresenterForPlayer(
        private val viewFabric: ViewsFabric,
        private val checkIsProgrammSelected: (Presenter.ViewHolder) -> Boolean
) : Presenter() {

    class PlayerProgrammeViewHolder(view: View) : Presenter.ViewHolder(view) {
        val programmeName: TextView = view.findViewById(R.id.stb_catchup_programme_name)
        val programmeTime: TextView = view.findViewById(R.id.stb_catchup_programme_time)

        /**
         * A null programme leaves the views untouched, so a reused holder keeps whatever name and
         * time it showed before.
         */
        fun bindInfo(programme: CatchupProgramme?) {
            programme?.let {
                programmeName.visibility = View.VISIBLE
                programmeName.text = programme.name
                programmeTime.text = DateFormatUtils.formProgrammeTimeString(programmeTime.context, programme.startSec, programme.endSec)
            }
        }
    }

    override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?) {
        // Both casts are unchecked: a foreign holder type, a non-CatchupProgramme item or a null
        // item make the cast fail with an exception.
        val programmeViewHolder = viewHolder as PlayerProgrammeViewHolder
        programmeViewHolder.bindInfo(item as CatchupProgramme)
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder?) {
        super.onViewDetachedFromWindow(holder)
        // Hover flags are cleared here and recomputed on attach, so a recycled view shows a
        // highlight only if the callback approves it at its next attach.
        holder?.view?.isHovered = false
        val playerHolder = holder as? PlayerProgrammeViewHolder
        playerHolder?.programmeName?.isHovered = false
        playerHolder?.programmeTime?.isHovered = false
    }

    override fun onViewAttachedToWindow(holder: ViewHolder?) {
        // A null holder counts as not selected, and the callback is not called for it.
        val isSelected = if (holder == null) false else checkIsProgrammSelected(holder)
        holder?.view?.isHovered = isSelected
        val playerHolder = holder as? PlayerProgrammeViewHolder
        playerHolder?.programmeName?.isHovered = isSelected
        playerHolder?.programmeTime?.isHovered = isSelected
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {
    }

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        viewFabric.getPlayerListCardPainter()
        val gridItemLayout = LayoutInflater.from(parent.context).inflate(R.layout.stb_catchup_player_programme_item, parent, false)
        // Making the card focusable lets the grid move focus onto each programme item.
        gridItemLayout.isFocusable = true
        val viewHolder = PlayerProgrammeViewHolder(gridItemLayout)
        gridItemLayout.findViewById<ProportionalScreenLayout>(R.id.stb_catchup_programme_info_bg)
        // The name and time views get separate painter methods; these are the same views whose
        // hovered flag is toggled on attach and detach.
        viewFabric.getStbBaseViewPainter().paintTextColorHoveredUnfocusMainInButtons(viewHolder.programmeName)
        viewFabric.getStbBaseViewPainter().paintTextColorHoveredUnfocusSecondaryInButtons(viewHolder.programmeTime)
        return viewHolder
    }
}
