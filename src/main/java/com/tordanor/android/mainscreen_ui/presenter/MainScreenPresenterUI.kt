/*
 * Declares what the main screen's view layer may call on its presenter. That covers actions that
 * start loading or route user choices, links to the live data streams the view observes, read
 * access to the feature models, and banner and logo settings. In the implementation, initData sets
 * up the use cases the other calls go to, so it comes first.
 */
package com.tordanor.android.mainscreen_ui.presenter

import com.tordanor.android.base_core.domain.Action
import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupDashboardItem
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupItem
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.SingleLiveData
import com.tordanor.android.mainscreen_core.MainScreenModel
import com.tordanor.android.tv_core.TvModel
import com.tordanor.android.vod_core.movies.MoviesModel
import com.tordanor.android.vod_core.tv_show.TvShowModel

import kotlinx.coroutines.CoroutineScope

interface MainScreenPresenterUI {
    //actions
    fun initData(viewModelScope: CoroutineScope)
    fun onAction(action: Action)
    fun setActionChangedListener(listenerUI: OnUiEventRefreshListener?)
    fun getDataForScreen(actualRowTypes: List<SourceDataType>)
    /**
     * subSelected defaults to null, so callers can pass just the row type.
     */
    fun setLastSelectedRowType(type: SourceDataType?, subSelected: BaseNameEntity? = null)

    //data
    fun linkMainScreenDataLiveData(): SingleLiveData<Map<SourceDataType, List<BaseNameEntity>>>
    fun getMainScreenModel(): MainScreenModel

    fun getMovieModel(): MoviesModel

    fun getTvShowModel(): TvShowModel

    fun getCatchupITemByChannelId(id: Int): CatchupItem?

    fun getTvModel(): TvModel

    fun linkSingleChannelLiveData(): SingleLiveData<Pair<TvCategory, ChannelItem>>

    fun linkUrlLiveData(): SingleLiveData<MediaUrl>

    /**
     * Returns -1 when no item is selected for the type, or when the type is null or unmatched.
     */
    fun getSelectedItemIdByRowType(type: SourceDataType?): Int

    //action
    fun chooseRecord(item: LibraryRecord)

    fun chooseCatchupDashboardItem(item: CatchupDashboardItem)

    fun chooseChannelItem(item: ChannelItem)

    //main_screen_boilerplate
    fun getAppLogoUrl(): String

    fun getAppLogoID(theme: AppTheme?): Int

    fun getBannerAutoScrollEnable(): Boolean

    fun getBannerAutoScrollInt(): Int

    fun setBannerPosition(position: Int)

    fun getBannerPosition(): Int

    /**
     * Resets the banner position and the last selected row.
     */
    fun clearAll()
}
