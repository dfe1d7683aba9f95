/*
 * Holds the TV show section's navigation and selection state: the current screen state, the chosen
 * category, show, season and episode, the search text, and a stack of earlier navigation items for
 * stepping back. Getters are public but setters are internal, so only code in this module changes
 * the state. The stack is filled by addPreviousGlobalVodState, peeked by previousGlobalState and
 * shrunk by removeStateLastFromStack, and getStateByNavAndDataType turns a navigation item back
 * into a screen state. Top-level constants fix page sizes and default categories, and
 * formDefaultZeroPageRequestModel builds a first-page request from them.
 */
package com.tordanor.android.vod_core.tv_show

import com.tordanor.android.base_core.domain.BaseSortByValues
import com.tordanor.android.base_core.domain.BaseSortOrderValues
import com.tordanor.android.base_core.domain.GlobalModelState
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.domain.tv_show.TvShow
import com.tordanor.android.base_core.domain.tv_show.TvShowEpisode
import com.tordanor.android.base_core.domain.tv_show.TvShowSeason
import com.tordanor.android.vod_core.tv_show.entity.TvShowCategory

const val TV_SHOW_DEFAULT_ID = 0
const val TV_SHOW_PAGE_SIZE = 36
const val TV_SHOW_RECOMMENDED_PAGE_SIZE = 12
const val TV_SHOW_LAST_ADDED_SIZE = 36
const val TV_SHOW_ROW_PAGE_SIZE = 5

/**
 * Both default categories use TV_SHOW_DEFAULT_ID, so the name is the only field that differs
 * between them.
 */
val LAST_ADDED_TV_SHOW_CATEGORY: TvShowCategory = TvShowCategory(TV_SHOW_DEFAULT_ID, "Last Added", null, 0)
val ALL_TV_SHOW_CATEGORY: TvShowCategory = TvShowCategory(TV_SHOW_DEFAULT_ID, "All TV Shows", null, 0)

class TvShowModel {
    /** Set by the player when the current episode is to be played again; cleared with each new page. */
    var isNeedToPlayCurrentEpisode: Boolean = false

    // Screens whose data source varies are data classes that carry a type, while MAIN, SEARCH and
    // CATEGORY_CONTENT fix their type to a single value.
    sealed class GlobalTvShowModelState(open val type: SourceDataType, val navItem: NavigationItems) : GlobalModelState {
        object MAIN : GlobalTvShowModelState(SourceDataType.DefaultType, NavigationItems.TV_SHOW)
        data class LIST(override val type: SourceDataType) : GlobalTvShowModelState(type, NavigationItems.TV_SHOW_LIST)
        object SEARCH : GlobalTvShowModelState(SourceDataType.SearchType, NavigationItems.TV_SHOW_SEARCH)
        data class PREVIEW(override val type: SourceDataType) : GlobalTvShowModelState(type, NavigationItems.TV_SHOW_PREVIEW)
        data class PLAYER(override val type: SourceDataType) : GlobalTvShowModelState(type, NavigationItems.TV_SHOW_PLAYER)
        object CATEGORY_CONTENT : GlobalTvShowModelState(SourceDataType.DefaultType, NavigationItems.TV_SHOW_CATEGORY_CONTENT)
    }

    val featuredCarouselsTvShowCategory: TvShowCategory =
        TvShowCategory(0, "FEATURED_CAROUSELS_TV_SHOW", null, -2, subCategories = emptyList())

    private var globalTvShowModelState: GlobalTvShowModelState = GlobalTvShowModelState.MAIN
    var isLastRequestetUrlTrailer: Boolean = false
        internal set

    var selectedMainCategory: TvShowCategory = ALL_TV_SHOW_CATEGORY
        internal set
    // This copies the initial main category reference once, so later changes to
    // selectedMainCategory do not update it.
    var selectedSubCategory: TvShowCategory = selectedMainCategory
        internal set
    var selectedTvShowItem: TvShow? = null
        internal set
    var selectedSeasonItem: TvShowSeason? = null
        internal set
    var selectedEpisodeItem: TvShowEpisode? = null
        internal set
    private var searchTvShowString: String = ""

    // Works as a stack whose top is the last element.
    private val tvShowPrevieStatesStack: MutableList<NavigationItems> = mutableListOf()

    val tvShowGlobalState: GlobalTvShowModelState
        get() = globalTvShowModelState

    internal fun setGlobalTvShowState(state: GlobalTvShowModelState) {
        globalTvShowModelState = state
    }

    val tvShowSearchString: String
        get() = searchTvShowString

    internal fun setSearhTvShowShtring(q: String) {
        searchTvShowString = q
    }

    // Pushes the state unless it is already on top of the stack
    internal fun addPreviousGlobalVodState(state: NavigationItems) {
        // When the stack is empty, the state is compared with null, so any state is pushed. For
        // example, [TV_SHOW] stays the same after adding TV_SHOW, but becomes [TV_SHOW,
        // TV_SHOW_PREVIEW] after adding TV_SHOW_PREVIEW.
        if (state !== if (tvShowPrevieStatesStack.isNotEmpty()) tvShowPrevieStatesStack[tvShowPrevieStatesStack.lastIndex] else null) {
            tvShowPrevieStatesStack.add(state)
        }
    }

    // Does nothing on an empty stack instead of throwing.
    internal fun removeStateLastFromStack() {
        if (tvShowPrevieStatesStack.isNotEmpty()) {
            tvShowPrevieStatesStack.removeAt(tvShowPrevieStatesStack.lastIndex)
        }
    }

    internal fun clearStateStack() {
        tvShowPrevieStatesStack.clear()
    }

    // Reads the top of the stack without removing it, and returns null when the stack is empty.
    val previousGlobalState: NavigationItems? get() {
        return if (tvShowPrevieStatesStack.isNotEmpty()) tvShowPrevieStatesStack[tvShowPrevieStatesStack.lastIndex] else null
    }

    // Only TV_SHOW, TV_SHOW_PREVIEW and TV_SHOW_PLAYER map to a state, and any other item gives
    // null, so callers must handle null. MAIN ignores the type.
    fun getStateByNavAndDataType(navValue: NavigationItems, type: SourceDataType) =
        when (navValue) {
            NavigationItems.TV_SHOW -> GlobalTvShowModelState.MAIN
            NavigationItems.TV_SHOW_PREVIEW -> GlobalTvShowModelState.PREVIEW(type)
            NavigationItems.TV_SHOW_PLAYER -> GlobalTvShowModelState.PLAYER(type)
            else -> null
        }
}

/**
 * Requests the first page, page 0 with TV_SHOW_PAGE_SIZE items, with no search text, sorted by
 * update time in descending order.
 */
fun formDefaultZeroPageRequestModel(categoryId: Int) =
    TvShowRequestModel(
        count = TV_SHOW_PAGE_SIZE,
        page = 0,
        q = "",
        sort = TvShowSort(BaseSortByValues.UPDATEDTIME.value, BaseSortOrderValues.DESC.value),
        categoryId = categoryId
    )
