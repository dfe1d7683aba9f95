/*
 * Holds the selected EPG item, writable only inside its module.
 */
package com.tordanor.android.epg_core

import com.tordanor.android.epg_core.entity.EpgItem

class EpgModel {
    var selectedEpgItem: EpgItem? = null
        internal set

    fun clear() {
        selectedEpgItem = null
    }
}
