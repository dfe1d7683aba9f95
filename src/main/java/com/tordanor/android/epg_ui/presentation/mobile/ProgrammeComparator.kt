/*
 * Sorts nullable items by casting them to BaseEpgProgramme and comparing startMillis in ascending
 * order.
 */
package com.tordanor.android.epg_ui.presentation.mobile

import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgramme
import kotlin.comparisons.compareValues

// Orders EPG programmes by their start time.
class ProgrammeComparator<T> : Comparator<T?> {
    override fun compare(o1: T?, o2: T?): Int {
        // Both items must be non-null BaseEpgProgramme, or the cast throws.
        val left = o1 as BaseEpgProgramme
        val right = o2 as BaseEpgProgramme
        return compareValues(left.startMillis, right.startMillis)
    }
}
