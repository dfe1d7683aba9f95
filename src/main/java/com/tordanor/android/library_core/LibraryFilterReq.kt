/*
 * Builds the filter and sort parts of a library records request. The status function fills only
 * the slots of a five-slot filter list that match the requested status, restricting each filter to
 * TV streams and the optional search text. Its time bounds come from the current clock in seconds.
 * The sort function turns optional name and date orders into a list, falling back to ascending ID.
 */
package com.tordanor.android.library_core

import com.tordanor.android.library_core.filters.LibrarySortFilter
import com.tordanor.android.library_core.filters.LibraryStatusDataFilter
import com.tordanor.android.library_core.filters.LibraryStatusDataFilterList
import com.tordanor.android.library_core.filters.LibraryTimeFilter

import java.util.ArrayList
import java.util.concurrent.TimeUnit

fun createStatusesForLibraryFilterRequest(status: LibraryRequestRecordStatus, search: String?): LibraryStatusDataFilterList {
    var ready: LibraryStatusDataFilter? = null
    var error: LibraryStatusDataFilter? = null
    var pending: LibraryStatusDataFilter? = null
    var scheduled: LibraryStatusDataFilter? = null
    // filter bounded by the "now minus 4 hours" limit
    var processing: LibraryStatusDataFilter? = null

    // Any status without a branch leaves all five slots null.
    when (status) {
        LibraryRequestRecordStatus.READY -> {
            pending = null;scheduled = null
            ready = LibraryStatusDataFilter(streamType = LibraryStreamType.TV.paramValue, searchStr = search)
        }
        LibraryRequestRecordStatus.SCHEDULED -> {
            ready = null;pending = null;error = null
            // Scheduled means a start time at or after now: with now at 20,000 s, records starting
            // from 20,000 s on match.
            scheduled = LibraryStatusDataFilter(streamType = LibraryStreamType.TV.paramValue,
                    startTimeFilter = LibraryTimeFilter(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()),
                    LibraryRequestOperator.GTE.paramValue), searchStr = search)
        }
        LibraryRequestRecordStatus.ERROR -> {
            error = LibraryStatusDataFilter(streamType = LibraryStreamType.TV.paramValue, searchStr = search)
            pending = null;scheduled = null
            // Alongside error, the processing slot matches records whose last retry is older than
            // four hours; for example, now at 20,000 s gives lastRetryTime < 5,600 s.
            processing = LibraryStatusDataFilter(streamType = LibraryStreamType.TV.paramValue, searchStr = search,
                    lastRetryTimeFilter = LibraryTimeFilter(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) - TimeUnit.HOURS.toSeconds(4),
                            LibraryRequestOperator.LT.paramValue))
        }
        LibraryRequestRecordStatus.PENDING -> {
            pending = LibraryStatusDataFilter(streamType = LibraryStreamType.TV.paramValue, searchStr = search)
            // This branch uses the opposite operators: start before now, and last retry within the
            // last four hours, the same threshold that the error branch uses with LT.
            scheduled = LibraryStatusDataFilter(streamType = LibraryStreamType.TV.paramValue,
                    startTimeFilter = LibraryTimeFilter(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()),
                    LibraryRequestOperator.LT.paramValue), searchStr = search)
            processing = LibraryStatusDataFilter(streamType = LibraryStreamType.TV.paramValue, searchStr = search,
                    lastRetryTimeFilter = LibraryTimeFilter(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) - TimeUnit.HOURS.toSeconds(4),
                            LibraryRequestOperator.GTE.paramValue))
        }
        else -> {
        }
    }

    // The arguments are positional and all share one type, so swapping two would move a filter
    // into another status slot without any compile error.
    return LibraryStatusDataFilterList(error, pending, ready, scheduled, processing)
}

fun createSortParamForLibraryFilterRequest(nameSort: LibraryRequestSortOrder?, dateSort: LibraryRequestSortOrder?): List<LibrarySortFilter> {
    val list = ArrayList<LibrarySortFilter>()
    nameSort?.let { list.add(LibrarySortFilter(LibraryRequestSortBy.NAME.paramValue, nameSort.paramValue)) }
    dateSort?.let { list.add(LibrarySortFilter(LibraryRequestSortBy.ADDEDTIME.paramValue, dateSort.paramValue)) }
    // The name entry always comes before the date entry. Both null gives a single ID ascending
    // entry, and only dateSort set gives one ADDEDTIME entry.
    if (nameSort == null && dateSort == null) {
        val defaultSort = LibrarySortFilter(LibraryRequestSortBy.ID.paramValue, LibraryRequestSortOrder.ASC.paramValue)
        list.add(defaultSort)
    }
    return list
}
