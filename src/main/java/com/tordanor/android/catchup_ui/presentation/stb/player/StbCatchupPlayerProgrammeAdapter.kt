/*
 * ArrayObjectAdapter that keeps CatchupProgramme items in its own list instead of the base class
 * storage. setItems replaces the whole list and reports a full change without using the diff
 * callback. get, size and indexOf all read that list, and indexOf matches programmes by id rather
 * than by object equality.
 */
package com.tordanor.android.catchup_ui.presentation.stb.player

import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.DiffCallback
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme
import com.tordanor.android.catchup_ui.presentation.stb.player.catchup_player_lean.StbCatchupProgrammePresenterForPlayer

class StbCatchupPlayerProgrammeAdapter(stbCatchupProgrammePresenterForPlayer: StbCatchupProgrammePresenterForPlayer) : ArrayObjectAdapter(stbCatchupProgrammePresenterForPlayer) {

    private val items: MutableList<CatchupProgramme> = mutableListOf()

    override fun setItems(itemList: List<*>, callback: DiffCallback<*>?) {
        items.clear()
        // The cast is unchecked, so a non-CatchupProgramme element only fails when it is read.
        items.addAll(itemList as List<CatchupProgramme>)
        notifyChanged()
    }

    override fun get(index: Int): Any = items[index]

    override fun size(): Int = items.size

    override fun indexOf(item: Any?): Int {
        // A null item gives -1. If two items share an id, the first index wins; for example, ids 5
        // and 5 at indices 1 and 3 return 1.
        val resultItem = (item ?: return -1) as CatchupProgramme
        items.withIndex().forEach {
            if (it.value.id == resultItem.id) return it.index
        }
        return -1
    }
}
