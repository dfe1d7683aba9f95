/*
 * Feeds a RecyclerView with EPG programmes. Each row is a MobileEpgProgrammeViewHolder. The
 * adapter owns one mutable list: setItems replaces its contents and clearData empties it, and both
 * then refresh every row. On bind, the holder gets the item, the library utils, the library flag
 * and the two lambdas, which it calls at that moment.
 */
package com.tordanor.android.epg_ui.presentation.mobile.programmes

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.domain.tv_core.epg.EpgProgramme
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.epg_ui.presentation.mobile.UI_STATE
import com.tordanor.android.epg_ui.presentation.stb.grid.LibraryUiUtilsForEpg

internal class MobileEpgProgrammAdapter(
        private val painter: ViewsFabric.BaseMobViewPainter,
        private val libraryUiUtilsForEpg: LibraryUiUtilsForEpg,
        private val isChannelScheduleTypeEpg: () -> Boolean,
        private val npvrClick: View.OnClickListener,
        private val uiState: () -> UI_STATE,
        private val programmeClick: (EpgProgramme) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Changing this through setIsLibEnable does not notify the adapter, so it only affects rows
     * bound afterwards.
     */
    private var isLibEnabled: Boolean = false
    private var items: MutableList<EpgProgramme> = arrayListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MobileEpgProgrammeViewHolder.create(parent, painter, npvrClick, programmeClick)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Looks up the owned list directly, so a position outside 0 until itemCount throws.
     */
    fun getItemByAdapterPosition(position: Int): EpgProgramme {
        return items[position]
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MobileEpgProgrammeViewHolder).bind(items[position], libraryUiUtilsForEpg,isLibEnabled, isChannelScheduleTypeEpg,  uiState)
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list are
     * not seen until this is called again.
     */
    fun setItems(programms: List<EpgProgramme>) {
        items.clear()
        items.addAll(programms)
        notifyDataSetChanged()
    }

    fun clearData() {
        items.clear()
        notifyDataSetChanged()
    }

    /**
     * Same lookup as getItemByAdapterPosition, with the same bounds rule.
     */
    fun getItemByPosition(adapterPosition: Int): EpgProgramme {
        return items[adapterPosition]
    }

    fun setIsLibEnable(isLibEnabled: Boolean){
        this.isLibEnabled = isLibEnabled
    }
}
