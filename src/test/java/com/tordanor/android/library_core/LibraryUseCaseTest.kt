/*
 * Checks that LibraryUseCase turns a status filter, a date sort and a search into its
 * requestModel, using a repository proxy that returns null for every call. Each setter is followed
 * by a fresh read of useCase.model.requestModel through the request getter.
 */
package com.tordanor.android.library_core

import com.tordanor.android.library_core.filters.DateSortParamValue
import com.tordanor.android.library_core.filters.StatusFilterParamValue
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class LibraryUseCaseTest {

    private val useCase = LibraryUseCase(
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(LibraryRepository::class.java)) { _, _, _ -> null } as LibraryRepository
    )

    /**
     * A getter, so each read sees the current requestModel even if the use case replaces the
     * object.
     */
    private val request get() = useCase.model.requestModel

    @Test
    fun filtersSortAndSearchReachTheRecordsRequest() {
        useCase.setStatusFilterValue(StatusFilterParamValue.PENDING)
        // Setting a filter leaves paging on the first page at LIBRARY_PAGE_SIZE.
        assertEquals(0 to LIBRARY_PAGE_SIZE, request.page to request.size)
        val statuses = request.requestFilterData!!.libraryStatusDataFilterList!!
        // Pending takes the scheduled records already started and the retries of the last 4 hours.
        assertEquals("LT", statuses.scheduled!!.startTimeFilter!!.operator)
        assertEquals("GTE", statuses.retry!!.lastRetryTimeFilter!!.operator)
        assertNull(statuses.ready)

        useCase.setDateSortParamValue(DateSortParamValue.RECENTLY)
        assertEquals(listOf("addedTime" to "DESC"), request.requestSort!!.map { it.property to it.direction })

        useCase.setSearchParamValue("news")
        assertEquals("news", request.requestFilterData!!.searchStr)
        // After the search, the sort reads id ascending instead of the date sort set before it.
        assertEquals(listOf("id" to "ASC"), request.requestSort!!.map { it.property to it.direction })
    }
}
