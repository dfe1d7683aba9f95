/*
 * Holds the TV section's screen state: the current top-level screen (main screen, list, search, or
 * player in live, rewind or catch-up mode), the selected category and channel, the search text,
 * the playback start time and a stack of earlier navigation items. Selecting a channel clears the
 * cached programme. currentEpgProgramme then finds the programme airing now in that channel's list
 * and caches it until it ends. Record-status reads and writes both go through that lookup. The
 * stack skips adjacent duplicates, so going back means reading previousGlobalTvState and then
 * calling removeStateLastFromStack.
 */
package com.tordanor.android.tv_core

import com.tordanor.android.base_core.domain.GlobalModelState
import com.tordanor.android.base_core.domain.InternalRecordStatus
import com.tordanor.android.base_core.domain.LoadingState
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.domain.tv_core.ALL_CATEGORY_TV_CATEGORY_ID
import com.tordanor.android.base_core.domain.tv_core.CAROUSELS_CATEGORY_TV_CATEGORY_ID
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgramme
import com.tordanor.android.base_core.qa.SPlog

internal const val TV_PAGE_SIZE = 16
internal const val TV_MAIN_SCREEN_PAGE_SIZE = 36
internal const val TV_PAGE_ROW_LENGTH = 4

class TvModel {
    /**
     * The initial selectedCategory, and so the category in use until another is chosen.
     */
    val allCategory = TvCategory(id = ALL_CATEGORY_TV_CATEGORY_ID, state = LoadingState.READY_FOR_LOADING, name = "All")
    val carouselsCategory = TvCategory(0, LoadingState.READY_FOR_LOADING, "CAROUSELS", CAROUSELS_CATEGORY_TV_CATEGORY_ID)

    /**
     * Previous navigation items, newest last. It is only changed through the three internal stack
     * methods below.
     */
    private val livePreviousStatesStack: MutableList<NavigationItems> = mutableListOf()
    private val TV_PREFETCH_DISTANCE_SIZE = 16
    private val TV_ROW_PAGE_SIZE = 6

    var globalTvState: GlobalTvModelState = GlobalTvModelState.MAIN_SCREEN
        internal set
    var selectedCategory: TvCategory = allCategory
        internal set
    var selectedChannelItem: ChannelItem? = null
        /**
         * Clears the cached programme on every channel change, so currentEpgProgramme never
         * returns a programme from the previously selected channel.
         */
        internal set(value) {
            nowProgramme = null
            field = value
        }
    /**
     * Starts at 0L rather than null, but setStartPlaying can later store null.
     */
    private var startPlaying: Long? = 0L
    private var nowProgramme: BaseEpgProgramme? = null
    var searchString: String? = null

    /**
     * The type argument is not read. TV_PLAYER always maps to a new PLAYER in LIVE mode with
     * DefaultType, and any other navigation item gives null.
     */
    fun getStateByNavAndDataType(navValue: NavigationItems, type: SourceDataType): GlobalTvModelState? {
        return when (navValue) {
            NavigationItems.TV_LIST -> GlobalTvModelState.LIST
            NavigationItems.TV_SEARCH -> GlobalTvModelState.SEARCH
            NavigationItems.TV_PLAYER -> GlobalTvModelState.PLAYER(PlayerModState.LIVE, SourceDataType.DefaultType)
            NavigationItems.TV_MAIN_SCREEN -> GlobalTvModelState.MAIN_SCREEN
            else -> null
        }
    }

    /**
     * Null unless globalTvState is PLAYER. The mode is a var, so it can change without a new
     * PLAYER state.
     */
    val playerModeState get() = (this.globalTvState as? GlobalTvModelState.PLAYER)?.playerModState

    sealed class PlayerModState {
        object LIVE : PlayerModState()
        data class LIVE_REWIND(val baseEpgProgramme: BaseEpgProgramme) : PlayerModState()
        data class SMART_CATCH_UP_LIST(val channelItem: ChannelItem) : PlayerModState()
    }

    /**
     * type falls back to DefaultType unless a subclass passes one. PLAYER overrides it with its
     * own constructor value.
     */
    sealed class GlobalTvModelState(open val type: SourceDataType = SourceDataType.DefaultType, val navValue: NavigationItems) : GlobalModelState {
        object MAIN_SCREEN : GlobalTvModelState(SourceDataType.CategoryType, NavigationItems.TV_MAIN_SCREEN)
        object LIST : GlobalTvModelState(SourceDataType.DefaultType, NavigationItems.TV_LIST)
        object SEARCH : GlobalTvModelState(SourceDataType.SearchType, NavigationItems.TV_SEARCH)
        data class PLAYER(var playerModState: PlayerModState, override val type: SourceDataType) : GlobalTvModelState(navValue = NavigationItems.TV_PLAYER)
    }

    val rowPageSize = TV_ROW_PAGE_SIZE

    val startPlayingTime get() = startPlaying

    internal fun setStartPlaying(currentTimeMillis: Long?) {
        startPlaying = currentTimeMillis
    }

    fun clearSearchString() {
        searchString = null
    }

    /**
     * Assigning null through the setter already clears nowProgramme, so the next line repeats that
     * reset.
     */
    fun clearSelectedChannel() {
        selectedChannelItem = null
        nowProgramme = null
    }

    val tvPageSize = TV_PAGE_SIZE

    /** The EPG's record buttons show by default; no channel schedule type hides them. */
    fun isScheduledTypeForRecordDialogDefaultStateVisible(): Boolean = true

    /**
     * A null programme is not ABSENT, so this is also true when no channel is selected or nothing
     * is airing now.
     */
    val isNowProgrammeRecorded: Boolean get() {
        val programme = currentEpgProgramme
        SPlog.d("Player", " programme $programme programme.epgProgramme ${programme?.recordStatus} isRecorded ${!(programme?.recordStatus is InternalRecordStatus.ABSENT)}")
        return !(programme?.recordStatus is InternalRecordStatus.ABSENT)
    }

    // Returns the cached programme while it is still airing, otherwise looks it up in the selected channel
    val currentEpgProgramme: BaseEpgProgramme? get() {
        val now = System.currentTimeMillis()
        // Both bounds are strict. A programme whose startMillis equals now is not returned from
        // the cache, and the list search below skips it too.
        if (nowProgramme != null && nowProgramme!!.startMillis < now && nowProgramme!!.stopMillis > now) return nowProgramme

        // Replaces the cache every time, including with null when no channel is selected or no
        // programme in its list covers now.
        nowProgramme = selectedChannelItem?.programmeList?.find { it.startMillis < now && it.stopMillis > now }
        return nowProgramme
    }

    /**
     * Does nothing when no programme airs now. Otherwise it changes the programme object found in
     * the selected channel's list.
     */
    fun setNowProgrammeRecordState(recordStatus: InternalRecordStatus) {
        currentEpgProgramme?.recordStatus = recordStatus
    }

    fun getPrefetchDistance() = TV_PREFETCH_DISTANCE_SIZE

    internal fun addPreviousGlobalLiveState(state: NavigationItems) {
        // Only adjacent duplicates are dropped. Adding LIST, LIST, PLAYER, LIST gives [LIST,
        // PLAYER, LIST].
        if (state != livePreviousStatesStack.lastOrNull()) livePreviousStatesStack.add(state)
    }

    internal fun removeStateLastFromStack() {
        // Safe to call on an empty stack, where it does nothing.
        if (livePreviousStatesStack.isNotEmpty()) livePreviousStatesStack.removeAt(livePreviousStatesStack.lastIndex)
    }

    internal fun clearTvStateStack() {
        livePreviousStatesStack.clear()
    }

    /**
     * Only reads the top item and leaves the stack unchanged.
     */
    val previousGlobalTvState get() = livePreviousStatesStack.lastOrNull()
}
