/*
 * Holds SmartCatchUpProgrammeItem rows in its own list instead of the base ArrayObjectAdapter
 * storage, and overrides get, size and indexOf to read from that list. setItems replaces the list
 * in one step and sends a full change notification. getItemPosition finds a row by the start and
 * stop times of its EPG programme.
 */
package com.tordanor.android.tv_ui.presentation.stb.tv_player.catchup_player_lean

import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.DiffCallback

import com.tordanor.android.base_core.domain.tv_core.catchup.SmartCatchUpProgrammeItem
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgramme

class StbSmartCatchUpProgrammsAdapter(
    stbCatchupProgrammePresenterForPlayer: StbCatchupProgrammePresenterForPlayer
) : ArrayObjectAdapter(stbCatchupProgrammePresenterForPlayer) {

    private val items: MutableList<SmartCatchUpProgrammeItem> = ArrayList()

    /**
     * The DiffCallback is ignored, so every visible row rebinds on each update; the cast is
     * unchecked, and a null itemList throws.
     */
    override fun setItems(itemList: List<*>?, callback: DiffCallback<*>?) {
        items.clear()
        this.items.addAll(itemList as List<SmartCatchUpProgrammeItem>)
        notifyChanged()
    }

    override fun get(index: Int): Any {
        return items[index]
    }

    override fun size(): Int {
        return items.size
    }

    /**
     * Lookup relies on the items' equals.
     */
    override fun indexOf(item: Any?): Int {
        return items.indexOf(item)
    }

    /**
     * Returns the index of the first row whose EPG start and stop millis both equal the given
     * programme's; rows without an EPG programme never match but still advance the index. Example:
     * rows [catch-up only, EPG 1000–2000] with an active 1000–2000 programme give 1. A null item
     * or no match gives -1.
     */
    fun getItemPosition(item: Any?): Int {
        var index = 0
        if (item != null) {
            val activeItem: BaseEpgProgramme = item as BaseEpgProgramme
            items.forEach {
                if (
                    it.epgProgramme?.startMillis == activeItem.startMillis &&
                            it.epgProgramme?.stopMillis == activeItem.stopMillis
                ) {
                    return index
                }
                index++
            }
        }
        return -1
    }
}
