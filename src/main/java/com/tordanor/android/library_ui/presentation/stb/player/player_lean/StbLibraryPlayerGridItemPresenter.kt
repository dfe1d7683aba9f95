/*
 * Builds and binds the cards in the player row, each one showing a programme name and its time
 * span. onCreateViewHolder inflates the card and colours its two text views through the
 * ViewsFabric painters once, onBindViewHolder fills in the texts, and the attach and detach
 * callbacks set and clear the hovered state. Whether a card counts as selected is decided by the
 * checkIsRecordSelected predicate supplied by the owner, so this presenter keeps no selection of
 * its own.
 */
package com.tordanor.android.library_ui.presentation.stb.player.player_lean

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.leanback.widget.Presenter

import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.base_ui.common.ProportionalScreenLayout
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.library_ui.R

class StbLibraryPlayerGridItemPresenter(private val viewFabric: ViewsFabric,
                                        private var checkIsRecordSelected: (ViewHolder) -> Boolean) : Presenter() {

    /**
     * Casts without checking, so a holder that was not created here or an item that is not a
     * LibraryRecord throws ClassCastException.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?) {
        (viewHolder as PlayerProgrammeViewHolder).bindInfo(item as LibraryRecord)
    }


    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {
    }

    /**
     * Only the root view loses its hovered state here; onViewAttachedToWindow sets the root and
     * both text views again from the predicate.
     */
    override fun onViewDetachedFromWindow(viewHolder: ViewHolder?) {
        super.onViewDetachedFromWindow(viewHolder)
        viewHolder?.view?.isHovered = false
    }

    /**
     * Runs each time a card comes back on screen, so the hovered state follows the current
     * selection rather than the one at bind time. A null holder throws at the !! below.
     */
    override fun onViewAttachedToWindow(viewHolder: ViewHolder?) {
        super.onViewAttachedToWindow(viewHolder)
        val isRecordSelected = checkIsRecordSelected.invoke(viewHolder!!)

        viewHolder.view?.isHovered = isRecordSelected
        if (viewHolder is PlayerProgrammeViewHolder) viewHolder.programmeName.isHovered = isRecordSelected
        if (viewHolder is PlayerProgrammeViewHolder) viewHolder.programmeTime.isHovered = isRecordSelected
    }

    public override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        viewFabric.getPlayerListCardPainter()

        val inflatedView = LayoutInflater.from(parent.context).inflate(R.layout.stb_library_player_programme_item, parent, false)
        // Focusable so that D-pad navigation can land on each card.
        inflatedView.isFocusable = true


        val cardHolder = PlayerProgrammeViewHolder(inflatedView)

        val programmeBg = inflatedView.findViewById<ProportionalScreenLayout>(R.id.stb_library_programme_info_bg)
        viewFabric.getStbBaseViewPainter().paintTextColorHoveredUnfocusMainInButtons(cardHolder.programmeName)
        viewFabric.getStbBaseViewPainter().paintTextColorHoveredUnfocusSecondaryInButtons(cardHolder.programmeTime)
        return cardHolder
    }

    class PlayerProgrammeViewHolder(view: View) : ViewHolder(view) {
        val programmeName: TextView = view.findViewById(R.id.stb_library_programme_name)
        val programmeTime: TextView = view.findViewById(R.id.stb_library_programme_time)


        /**
         * A null record leaves the texts and visibility as they already are.
         */
        fun bindInfo(programme: LibraryRecord?) {
            if (programme != null) {
                programmeName.visibility = View.VISIBLE
                programmeName.text = programme.name

                // The time text is built from the record's start and stop values by
                // DateFormatUtils.
                programmeTime.text = DateFormatUtils.formProgrammeTimeString(programmeTime.context, programme.start, programme.stop)
            }
        }
    }


}
