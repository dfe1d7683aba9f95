/*
 * Converts library data between network and domain shapes in both directions. Responses go from
 * LibraryContentResponse down to each LibraryRecordResponse, whose Int timestamps pass through
 * DateFormatUtils.formatSecondsToMillis and whose status string becomes a LibraryRecordStatus.
 * Requests go the other way: LibraryRequestModel is walked into LibraryRequestBody, and its sort
 * list and filter tree are each handed to the matching transform extension. Optional nested
 * objects are mapped with ?. so an absent part stays null rather than being filled with defaults.
 */
package com.tordanor.android.data_net.library.response

import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.LibraryRecordStatus
import com.tordanor.android.base_core.domain.tv_core.library.LibraryContent
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.base_core.domain.tv_core.live.BaseSimpleChannel
import com.tordanor.android.data_net.library.request.LibraryFilterEntityRequest
import com.tordanor.android.data_net.library.request.LibraryRequestBody
import com.tordanor.android.data_net.library.request.LibraryRequestStatuses
import com.tordanor.android.data_net.library.request.LibrarySortFilterEntityRequest
import com.tordanor.android.data_net.library.request.LibraryStatusRequest
import com.tordanor.android.data_net.library.request.LibraryTimeFilterRequest
import com.tordanor.android.library_core.LibraryRequestModel
import com.tordanor.android.library_core.filters.LibraryDataFilter
import com.tordanor.android.library_core.filters.LibrarySortFilter
import com.tordanor.android.library_core.filters.LibraryStatusDataFilter
import com.tordanor.android.library_core.filters.LibraryStatusDataFilterList
import com.tordanor.android.library_core.filters.LibraryTimeFilter

/**
 * Paging fields are copied unchanged; a null content list stays null, and an exception from any
 * one record's transform aborts the whole page.
 */
fun LibraryContentResponse.transform(): LibraryContent {
    val content = this.content?.map { it.transform() }
    return LibraryContent(
        number = number,
        size = size,
        last = last,
        totalPages = totalPages,
        first = first,
        content = content,
        totalElements = totalElements
    )
}

fun LibraryRecordResponse.transform(): LibraryRecord {

    // The stop time, not start, is the value passed to the record as stop.
    val startDate = DateFormatUtils.formatSecondsToMillis(stop)
    // A missing retry time stays null; inside let the code reads the property directly rather than
    // it, which holds the same value.
    val checkExpired: Long? =
        lastRetryTime?.let { DateFormatUtils.formatSecondsToMillis(lastRetryTime) }
    val startTime = DateFormatUtils.formatSecondsToMillis(start)
    val addedTime = DateFormatUtils.formatSecondsToMillis(addedTime)
    // A response with a null name makes this throw NullPointerException, so the record cannot be
    // built.
    val nameTransform: String = (this.name)!!
    // On the right-hand side, channel still means the response's property, because a local only
    // comes into scope after its own declaration; addedTime above works the same way.
    val channel = BaseSimpleChannel(
        logoUrl = channel.logoUrl,
        id = channel.id,
        name = channel.name
    )
    val status: LibraryRecordStatus = chooseStatus(this.status)
    val id: Int = this.id

    return LibraryRecord(
        stop = startDate, lastRetryTime = checkExpired,
        name = nameTransform, start = startTime,
        addedTime = addedTime, channel = channel,
        id = id, status = status
    )
}

/**
 * Matching is exact and case-sensitive against the enum names, so "READY" gives READY while
 * "ready" or an unknown value falls through to PENDING.
 */
private fun chooseStatus(status: String): LibraryRecordStatus {
    return when (status) {
        LibraryRecordStatus.PENDING.name -> LibraryRecordStatus.PENDING
        LibraryRecordStatus.ERROR.name -> LibraryRecordStatus.ERROR
        LibraryRecordStatus.READY.name -> LibraryRecordStatus.READY
        LibraryRecordStatus.RETRY.name -> LibraryRecordStatus.RETRY
        LibraryRecordStatus.SCHEDULED.name -> LibraryRecordStatus.SCHEDULED
        else -> LibraryRecordStatus.PENDING
    }

}

fun LibraryRequestModel.transform(): LibraryRequestBody {
    // A null sort list gives a null sortRequest, and null entries inside the list stay null in the
    // mapped list.
    val requestSort = this.requestSort?.map { it?.transform() }
    val requestFilterData = this.requestFilterData?.transform()

    return LibraryRequestBody(
        page = page,
        size = size,
        sortRequest = requestSort,
        filterRequest = requestFilterData
    )
}

fun LibrarySortFilter.transform(): LibrarySortFilterEntityRequest {
    return LibrarySortFilterEntityRequest(
        property = property,
        direction = direction
    )
}

/**
 * Each of the two time filters and the status list is mapped only when present, so the request
 * carries null for whatever the caller left unset.
 */
fun LibraryDataFilter.transform(): LibraryFilterEntityRequest {
    val startTimeFilter = this.startTimeFilter?.transform()
    val stopTimeFilter = this.stopTimeFilter?.transform()
    val libraryStatusDataFilterList = this.libraryStatusDataFilterList?.transform()
    return LibraryFilterEntityRequest(
        channelIds = channelIds,
        startTimeFilter = startTimeFilter,
        stopTimeFilter = stopTimeFilter,
        searchStr = searchStr,
        statuses = libraryStatusDataFilterList
    )
}

fun LibraryTimeFilter.transform(): LibraryTimeFilterRequest {
    return LibraryTimeFilterRequest(
        timeSec = this.timeSec, operator = this.operator
    )
}

/**
 * The five status buckets are mapped independently, so a request can filter, for example, error
 * and retry records while leaving the others null.
 */
fun LibraryStatusDataFilterList.transform(): LibraryRequestStatuses {
    val error = this.error?.transform()
    val pending = this.pending?.transform()
    val ready = this.ready?.transform()
    val scheduled = this.scheduled?.transform()
    val retry = this.retry?.transform()
    return LibraryRequestStatuses(
        error = error,
        pending = pending,
        ready = ready,
        scheduled = scheduled,
        retry = retry
    )
}

/**
 * Fields keep their values but change names on the way out: each time filter ends up in the
 * matching ...FilterRequest parameter of LibraryStatusRequest.
 */
fun LibraryStatusDataFilter.transform(): LibraryStatusRequest {
    val channels = this.channelIds
    val streamTypes = this.streamType
    val startTimeFilter = this.startTimeFilter?.transform()
    val stopTimeFilter = this.stopTimeFilter?.transform()
    val addedTimeFilter = this.addedTimeFilter?.transform()
    val lastRetryTimeFilter = this.lastRetryTimeFilter?.transform()
    val searchStr = this.searchStr

    return LibraryStatusRequest(
        channelIds = channels, streamType = streamTypes,
        stopTimeFilterRequest = stopTimeFilter, searchStr = searchStr,
        startTimeFilterRequest = startTimeFilter, addedTimeFilterRequest = addedTimeFilter,
        lastRetryTimeFilterRequest = lastRetryTimeFilter
    )
}
