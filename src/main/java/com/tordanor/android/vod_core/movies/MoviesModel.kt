/*
 * Holds the movie section's screen state: the selected movie, the main and sub category, the list
 * position, the search text, the trailer flag, the category item count, and the current global
 * state with a stack of navigation items for back handling. Setters are internal, so only code in
 * the same module changes this state, while anything can read it. getStateByNavAndDataType turns a
 * navigation item back into a GlobalMoviesModelState. For LIST, PLAYER and PREVIEW it copies the
 * data type and titles of the current state. Page sizes are fixed constants in the companion
 * object.
 */
package com.tordanor.android.vod_core.movies

import com.tordanor.android.base_core.domain.BaseModel
import com.tordanor.android.base_core.domain.GlobalModelState
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.vod_core.movies.entity.ALL_CATEGORY_MOVIE_CATEGORY_ID
import com.tordanor.android.vod_core.movies.entity.ALL_CATEGORY_MOVIE_CATEGORY_NAME
import com.tordanor.android.vod_core.movies.entity.FEATURED_CAROUSELS_MOVIES_CATEGORY_ID
import com.tordanor.android.vod_core.movies.entity.FEATURED_CAROUSELS_MOVIES_CATEGORY_NAME
import com.tordanor.android.vod_core.movies.entity.LAST_ADDED_CATEGORY_MOVIE_CATEGORY_NAME
import com.tordanor.android.vod_core.movies.entity.LAST_ADDED_MOVIE_CATEGORY_ID
import com.tordanor.android.vod_core.movies.entity.MovieCategory

class MoviesModel : BaseModel {

    /**
     * All and Last Added share id 0, so id alone does not tell them apart.
     */
    val allCategory = MovieCategory(id = ALL_CATEGORY_MOVIE_CATEGORY_ID, name = ALL_CATEGORY_MOVIE_CATEGORY_NAME)
    val lastAddedCategory = MovieCategory(id = LAST_ADDED_MOVIE_CATEGORY_ID, name = LAST_ADDED_CATEGORY_MOVIE_CATEGORY_NAME)
    val featuredCarouselsMoviesCategory = MovieCategory(id = FEATURED_CAROUSELS_MOVIES_CATEGORY_ID, name = FEATURED_CAROUSELS_MOVIES_CATEGORY_NAME)

    var selectedMovie : Movie? = null
        internal set(value) {
            // Logs every assignment before storing it, and a null selection is logged as the text
            // null.
            SPlog.d("SELECTED VOD", " vod ${value?.name}")
            field = value
        }
    /**
     * This is read and written through getIsTrailerActive and setIsTrailerActive, not through a
     * property accessor.
     */
    private var isTrailerActive: Boolean = false

    /**
     * Both levels start at allCategory, so a fresh model shows the All category as main and sub
     * selection.
     */
    var selectedMainCategory: MovieCategory = allCategory
        internal set
    var selectedSubCategory: MovieCategory = allCategory
        internal set

    /**
     * This is an item index, not a page: getLastVisiblePage divides it by the page size.
     */
    var listPosition : Int = 0
        internal set

    var searchStr: String? = null
        internal set
    /**
     * A value of 0 stands for both an empty category and an unknown count, because
     * setTotalItemsInCategory stores null as 0.
     */
    private var totalItemsInCategory: Int = 0

    // global states
    private var globalVodModelState: GlobalMoviesModelState = GlobalMoviesModelState.MAIN_PAGE
    // state stack for back stack managment
    private val moviePrevieStatesStack: MutableList<NavigationItems> = ArrayList()

    /**
     * pageSize and mainPageSize both expose the same constant of 36.
     */
    val pageSize = VOD_PAGE_SIZE
    val rowPageSize = MOVIE_ROW_PAGE_SIZE
    val recomendedPageSize = MOVIES_RECOMENDED_PAGE_SIZE

    fun getIsTrailerActive(): Boolean = isTrailerActive

    internal fun setIsTrailerActive(isTrailerActive: Boolean) {
        this.isTrailerActive = isTrailerActive
    }

    val movieGlobalState: GlobalMoviesModelState get() = globalVodModelState

    internal fun setGlobalMovieState(state: GlobalMoviesModelState) {
        globalVodModelState = state
    }

    /**
     * A state is pushed only when it differs from the top, so the same item twice in a row is kept
     * once: MOVIE_LIST, MOVIE_LIST leaves one entry, but MOVIE_LIST, MOVIE_PREVIEW, MOVIE_LIST
     * keeps three.
     */
    internal fun addPreviousGlobalVodState(state: NavigationItems) {
        if (state != moviePrevieStatesStack.lastOrNull()) {
            moviePrevieStatesStack.add(state)
        }
    }

    internal fun removeStateLastFromStack() {
        // Pops the top entry. On an empty stack it does nothing instead of throwing.
        if (moviePrevieStatesStack.isNotEmpty()) moviePrevieStatesStack.removeAt(moviePrevieStatesStack.lastIndex)
    }

    internal fun clearMovieStateStack() {
        moviePrevieStatesStack.clear()
    }

    /**
     * Peeks at the top without removing it, and gives null when the stack is empty.
     */
    val previousGlobalVodState: NavigationItems? get() = moviePrevieStatesStack.lastOrNull()

    internal fun setTotalItemsInCategory(totalElements: Int?) {
        totalItemsInCategory = totalElements ?: 0
    }

    fun getTotalElementsInCategory(): Int {
        return totalItemsInCategory
    }

    /**
     * Zero-based page by integer division: positions 0 to 35 give page 0, and position 75 gives 75
     * / 36 = 2.
     */
    fun getLastVisiblePage(): Int {
        return listPosition / VOD_PAGE_SIZE
    }

    val mainPageSize: Int
        get() = VOD_PAGE_SIZE

    /**
     * MOVIE_MAIN and TV_MAIN_SCREEN both map to MAIN_PAGE, and any item not listed yields null.
     * The three data variants are rebuilt from the current globalVodModelState, so they carry its
     * data type and titles, not ones from the stack.
     */
    fun getStateByNavAndDataType(navValue: NavigationItems, type: SourceDataType): GlobalMoviesModelState? {
        return when (navValue) {
            NavigationItems.MOVIE_LIST -> GlobalMoviesModelState.LIST(globalVodModelState.dataType, globalVodModelState.dataTitleDefault, globalVodModelState.dataTitleForOneItem)
            NavigationItems.MOVIE_SEARCH -> GlobalMoviesModelState.SEARCH
            NavigationItems.MOVIE_PLAYER -> GlobalMoviesModelState.PLAYER(globalVodModelState.dataType, globalVodModelState.dataTitleDefault, globalVodModelState.dataTitleForOneItem)
            NavigationItems.MOVIE_PREVIEW -> GlobalMoviesModelState.PREVIEW(globalVodModelState.dataType, globalVodModelState.dataTitleDefault, globalVodModelState.dataTitleForOneItem)
            NavigationItems.MOVIE_MAIN, NavigationItems.TV_MAIN_SCREEN -> GlobalMoviesModelState.MAIN_PAGE
            NavigationItems.MOVIE_CATEGORY_CONTENT -> GlobalMoviesModelState.CATEGORY_CONTENT
            else -> null
        }
    }

    companion object {
        private val VOD_PAGE_SIZE = 36
        private val MOVIE_ROW_PAGE_SIZE = 5
        private val MOVIES_RECOMENDED_PAGE_SIZE = 27
    }

    /**
     * Object states keep the defaults of DefaultType and empty titles, except SEARCH, which uses
     * SearchType. Each state carries the navigation item that getStateByNavAndDataType maps back
     * to it.
     */
    sealed class GlobalMoviesModelState(open val dataType: SourceDataType = SourceDataType.DefaultType,
                                        open val dataTitleDefault: String = "",
                                        open val dataTitleForOneItem: String = "",
                                        val navItem: NavigationItems) : GlobalModelState {
        object MAIN_PAGE : GlobalMoviesModelState(navItem = NavigationItems.MOVIE_MAIN)

        /**
         * As data classes, two LIST states with equal type and titles compare equal.
         */
        data class LIST(override val dataType: SourceDataType, override val dataTitleDefault: String, override val dataTitleForOneItem: String) : GlobalMoviesModelState(navItem = NavigationItems.MOVIE_LIST)
        data class PREVIEW(override val dataType: SourceDataType, override val dataTitleDefault: String, override val dataTitleForOneItem: String) : GlobalMoviesModelState(navItem = NavigationItems.MOVIE_PREVIEW)
        data class PLAYER(override val dataType: SourceDataType, override val dataTitleDefault: String, override val dataTitleForOneItem: String) : GlobalMoviesModelState(navItem = NavigationItems.MOVIE_PLAYER)

        object CATEGORY_CONTENT : GlobalMoviesModelState(navItem = NavigationItems.MOVIE_CATEGORY_CONTENT)

        object SEARCH : GlobalMoviesModelState(dataType = SourceDataType.SearchType, navItem = NavigationItems.MOVIE_SEARCH)
    }
}
