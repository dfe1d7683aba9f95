/*
 * Keeps the library screen's status filter, sort order and search text, and rebuilds requestModel
 * each time one of them changes through the setters. The setters keep the options exclusive: a
 * date sort clears the name sort and the other way round, and a search clears all filters and
 * sorts. requestModel is lateinit, so reading it before the first setter runs throws. The class
 * also holds screen state (list or player, normal or edit), the last selected record, a total
 * count and the records to leave out of the main list.
 */
package com.tordanor.android.library_core

import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.GlobalModelState
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.library_core.entity.LibraryUrl
import com.tordanor.android.library_core.filters.DateSortParamValue
import com.tordanor.android.library_core.filters.LibraryDataFilter
import com.tordanor.android.library_core.filters.LibrarySortFilter
import com.tordanor.android.library_core.filters.NameSortParamValue
import com.tordanor.android.library_core.filters.StatusFilterParamValue

class LibraryModel {

    private var lastSelectedPosition: Int = 0
    lateinit var requestModel: LibraryRequestModel
        private set
    private var statusFilterParamValue: StatusFilterParamValue = StatusFilterParamValue.NONE
    private var addedSortParamValue: DateSortParamValue = DateSortParamValue.NONE
    var nameSortParamValue: NameSortParamValue = NameSortParamValue.NONE
        private set
    private var searchStr: String? = null

    /**
     * Every filter, sort or search setter clears this except setUpRecentlyReadyModel.
     */
    var lastSelectedRecord: LibraryRecord? = null
        internal set
    /**
     * Stays null until setTotalElements is called.
     */
    private var totalElements: Int? = null

    internal fun setTotalElements(count: Int) {
        totalElements = count
    }

    val totalElemets: Int?
        get() = totalElements

    /**
     * Keeps the current sort and search text, and buildRequestModel combines the search text with
     * the status filter.
     */
    internal fun setStatusFilterValue(filterParam: StatusFilterParamValue) {
        this.statusFilterParamValue = filterParam
        lastSelectedRecord = null
        buildRequestModel()
    }

    val statusFilterParam: StatusFilterParamValue
        get() = statusFilterParamValue

    /**
     * Clears the search text as well as the name sort.
     */
    internal fun setDateSortParamValue(sortParam: DateSortParamValue) {
        this.addedSortParamValue = sortParam
        this.nameSortParamValue = NameSortParamValue.NONE
        lastSelectedRecord = null
        searchStr = null
        buildRequestModel()
    }

    val dateSortParamValue: DateSortParamValue
        get() = addedSortParamValue

    internal fun setNameSortParamValue(sortParam: NameSortParamValue) {
        this.nameSortParamValue = sortParam
        this.addedSortParamValue = DateSortParamValue.NONE
        lastSelectedRecord = null
        searchStr = null
        buildRequestModel()
    }

    /**
     * Each of the two setters rebuilds with size 25, so the final rebuild must come last. It
     * leaves page 0 and size 36 in requestModel.
     */
    internal fun setRecentlyRequestParamForDashboard() {
        setDateSortParamValue(DateSortParamValue.RECENTLY)
        setStatusFilterValue(StatusFilterParamValue.NONE)
        lastSelectedRecord = null
        searchStr = null
        buildRequestModel(0, LIBRARY_PAGE_SIZE_RECENTLY)
    }

    /**
     * An empty string ends up as null on rebuild, so setSearchValue("") builds the same request as
     * having no search.
     */
    internal fun setSearchValue(searchString: String) {
        statusFilterParamValue = StatusFilterParamValue.NONE
        addedSortParamValue = DateSortParamValue.NONE
        nameSortParamValue = NameSortParamValue.NONE
        lastSelectedRecord = null
        this.searchStr = searchString
        buildRequestModel()
    }

    internal fun resetFilterParamToDefault() {
        statusFilterParamValue = StatusFilterParamValue.NONE
        addedSortParamValue = DateSortParamValue.NONE
        nameSortParamValue = NameSortParamValue.NONE
        lastSelectedRecord = null
        // The rebuild turns this empty string into null.
        searchStr = ""
        buildRequestModel()
    }

    private fun buildRequestModel(startPage: Int = 0, pageSize: Int = LIBRARY_PAGE_SIZE) {
        // Blank search text is stored as null, so searchString never returns an empty string
        // after a rebuild.
        if (searchStr.orEmpty().isEmpty()) searchStr = null

        // A status that has an itemStatus wins and takes the search text with it. Otherwise the
        // filter holds the search text alone. With no search it is null, for example no status and
        // search "abc" gives LibraryDataFilter(searchStr = "abc").
        val filterValues: LibraryDataFilter? = statusFilterParamValue.itemStatus?.let {
            LibraryDataFilter(libraryStatusDataFilterList = createStatusesForLibraryFilterRequest(it, searchStr))
        } ?: run {
            searchStr?.let {
                LibraryDataFilter(searchStr = it)
            }
        }

        // Both sorts are always passed, but every setter leaves at least one of them NONE.
        val sortValues: List<LibrarySortFilter> = createSortParamForLibraryFilterRequest(nameSortParamValue.sortParam, addedSortParamValue.sortParam)

        requestModel = LibraryRequestModel(
            page = startPage,
            size = pageSize,
            requestSort = sortValues,
            requestFilterData = filterValues
        )
    }

    /**
     * Ignores the search text, so a search with no filters still counts as default.
     */
    val isFilterParamsDefault: Boolean get() {
        return nameSortParamValue == NameSortParamValue.NONE && addedSortParamValue == DateSortParamValue.NONE &&
            statusFilterParamValue == StatusFilterParamValue.NONE
    }

    /**
     * Unlike the other setters, this one keeps the search text and lastSelectedRecord. It builds
     * with the default page size of 25.
     */
    fun setUpRecentlyReadyModel() {
        statusFilterParamValue = StatusFilterParamValue.READY
        addedSortParamValue = DateSortParamValue.RECENTLY
        nameSortParamValue = NameSortParamValue.NONE
        buildRequestModel()
    }

    val searchString: String?
        get() = searchStr

    var libraryModelState: GlobalLibraryModelState = GlobalLibraryModelState.LIST(ListModState.NORMAL)
        internal set
    /**
     * Public, while the property's own setter is internal.
     */
    fun setGlobalState(state: GlobalLibraryModelState) {
        libraryModelState = state
    }

    /**
     * Replaced as a whole by setDeletedList and never merged.
     */
    private val deletedItemListMustBeExcludeFromMainList: MutableList<LibraryRecord> = mutableListOf()

    internal fun setDeletedList(list: List<LibraryRecord>) {
        deletedItemListMustBeExcludeFromMainList.clear()
        deletedItemListMustBeExcludeFromMainList.addAll(list)
    }

    /**
     * Returns the backing list itself and not a copy, so a later setDeletedList changes what
     * earlier callers hold.
     */
    fun getDeletedList(): List<LibraryRecord> = deletedItemListMustBeExcludeFromMainList

    fun setLastPage(page: Int) {
    }

    /**
     * Each state carries the navigation item it stands for. LIST keeps listModState as a var, so
     * the edit mode can change without replacing the state.
     */
    sealed class GlobalLibraryModelState(val navItem: NavigationItems) : GlobalModelState {
        data class LIST(var listModState: ListModState) : GlobalLibraryModelState(NavigationItems.LIBRARY)
        object PLAYER : GlobalLibraryModelState(NavigationItems.LIBRARY_PLAYER)
    }

    sealed class ListModState {
        object NORMAL : ListModState()
        object EDIT : ListModState()
    }

    internal fun updateDeletedList(list: List<LibraryRecord>) {
    }

    /**
     * navItem is null for every event. The payloads match the parameters of LibraryPresenter's
     * methods one for one.
     */
    sealed class LibraryEvent : Event {
        override val navItem: NavigationItems?
            get() = null

        data class ModelChangeEvent(val model: LibraryModel) : LibraryEvent()
        data class RefreshRecordsLiveDataEvent(val items: List<LibraryRecord>) : LibraryEvent()
        data class RefreshMainScreenRecordsEvent(val content: List<LibraryRecord>) : LibraryEvent()
        data class RefreshRecordUrlLiveDataEvent(val url: LibraryUrl) : LibraryEvent()
        data class ObtainDeleteResponseEvent(val recordName: String) : LibraryEvent()
        object RunNoVideoInputEvent : LibraryEvent()
    }
}
