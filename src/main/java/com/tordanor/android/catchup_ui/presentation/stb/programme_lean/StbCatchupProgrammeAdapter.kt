/*
 * Serves catch-up programmes to a Leanback list from its own list instead of the base adapter's
 * storage. While the NPVR lambda returns true, each programme takes two positions: the programme
 * at 2k and a StbCatchupProgrammeWrapper of it at 2k+1. The lambda is asked again on every size
 * and get call.
 */
package com.tordanor.android.catchup_ui.presentation.stb.programme_lean

import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.DiffCallback

import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme

import kotlin.math.ceil

class StbCatchupProgrammeAdapter(
    stbCatchupProgrammePresenter: StbCatchupProgrammePresenter
) : ArrayObjectAdapter(stbCatchupProgrammePresenter) {

    private var items: MutableList<CatchupProgramme> = mutableListOf()
    private var isNpvrActiveLambda: (() -> Boolean)? = null
    private var isLibEnable: Boolean = false

    override fun setItems(itemList: List<*>, callback: DiffCallback<*>?) {
        items.clear()
        // The diff callback is ignored. The list is replaced and every row is redrawn.
        items.addAll(itemList as List<CatchupProgramme>)
        notifyChanged()
    }

    // With NPVR active every programme is followed by its record row
    override fun size(): Int {
        return if (isNpvrActiveLambda?.invoke() == true) items.size * 2 else items.size
    }

    override fun get(index: Int): Any {
        return if (isNpvrActiveLambda?.invoke() == true) {
            if (index % 2 == 0) {
                items[index / 2]
            } else {
                // For an odd index i, ceil(i/2)-1 gives the programme shown just before it. For
                // example, 5 gives ceil(2.5)=3, then 2, the same programme that is shown at 4.
                val programme = items[ceil(index.toDouble() / 2).toInt() - 1]
                StbCatchupProgrammeWrapper(programme)
            }
        } else {
            items[index]
        }
    }

    fun notifyRecordItem(catchupProgramme: CatchupProgramme) {
        if (isNpvrActiveLambda?.invoke() == true) {
            val index = getItemPosition(catchupProgramme)
            // Only the record row at 2·index+1 is rebound, not the programme row above it.
            if (index != -1 && index < size()) notifyItemRangeChanged(index * 2 + 1, 1)
        }
    }

    fun getItemPosition(item: Any?): Int {
        if (item is CatchupProgramme) {
            return items.indexOfFirst { item.id == it.id }
        } else if (item is StbCatchupProgrammeWrapper) {
            return items.indexOfFirst { item.programme.id == it.id }
        }
        return -1
    }

    override fun clear() {
        items.clear()
        notifyChanged()
    }

    fun setIsLibEnable(libraryEnable: Boolean) {
        isLibEnable = libraryEnable
    }

    fun setIsNpvrActiveLambda(isNpvrActiveLambda: (() -> Boolean)?) {
        this.isNpvrActiveLambda = isNpvrActiveLambda
    }
}
