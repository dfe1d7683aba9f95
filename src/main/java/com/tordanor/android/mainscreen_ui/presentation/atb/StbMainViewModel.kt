/*
 * Acts as the set-top-box main screen's view model by forwarding calls to three collaborators
 * rather than keeping state of its own. MainScreenPresenterUI supplies screen data, selection
 * memory, catch-up and record choices, banner settings and the TV, movie, show and main-screen
 * models. The data-source strategy switches go to MoviesPresenterUI, and logo and icon lookups go
 * to SystemProvider. The view asks for rows with getDataForScreen and receives them, keyed by row
 * type, through the LiveData from linkMainScreenDataLiveData. The banner list is the one value
 * built here.
 */
package com.tordanor.android.mainscreen_ui.presentation.atb

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope

import com.tordanor.android.base_core.domain.Action
import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.base_core.domain.isDarkTheme
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.PosterItem
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupDashboardItem
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.SingleLiveData
import com.tordanor.android.base_ui.stb.base_controls.StbBaseViewModel
import com.tordanor.android.mainscreen_core.MainScreenModel
import com.tordanor.android.mainscreen_ui.presenter.MainScreenPresenterUI
import com.tordanor.android.tv_core.TvModel
import com.tordanor.android.vod_core.movies.MoviesModel
import com.tordanor.android.vod_core.tv_show.TvShowModel
import com.tordanor.android.vod_ui.presenter.movies.MoviesPresenterUI

import javax.inject.Inject

import kotlin.Pair

class StbMainViewModel @Inject constructor(
    private val moviesPresenter: MoviesPresenterUI,
    private val mainScreenPresenter: MainScreenPresenterUI,
    private val systemProvider: SystemProvider,
) : StbBaseViewModel() {

    /**
     * User actions go straight to the main-screen presenter with no filtering in this class.
     */
    public override fun onAction(action: Action) {
        mainScreenPresenter.onAction(action)
    }

    /**
     * Passes viewModelScope so that coroutines the presenter launches there are cancelled when
     * this view model is cleared.
     */
    fun initData() {
        mainScreenPresenter.initData(viewModelScope)
    }

    /**
     * Both strategy switches reach only the movies presenter; the main-screen presenter is not
     * told about them.
     */
    override fun setDefaultStrategy() {
        moviesPresenter.setDefaultStrategy()
    }

    override fun setStubStrategy() {
        moviesPresenter.setStubStrategy()
    }

    /**
     * Each emission pairs a TV category with a channel, and the stream object belongs to the
     * presenter.
     */
    fun linkSingleChannelLiveData(): SingleLiveData<Pair<TvCategory, ChannelItem>> {
        return mainScreenPresenter.linkSingleChannelLiveData()
    }

    fun getTvModel(): TvModel {
        return mainScreenPresenter.getTvModel()
    }

    /**
     * Picks the dark-theme logo when isDarkTheme(theme) is true and the regular logo otherwise.
     */
    fun getAppLogoId(theme: AppTheme) = if (isDarkTheme(theme)) systemProvider.getAppLogoIDForDarkTheme() else systemProvider.getAppLogoID()

    fun linkUrlLiveData(): LiveData<MediaUrl> {
        return mainScreenPresenter.linkUrlLiveData()
    }

    /**
     * This overload skips the theme check and always returns the regular logo id.
     */
    fun getAppLogoId(): Int = systemProvider.getAppLogoID()

    fun getPackageAppIconUrl(): String = systemProvider.getPackageAppIconUrl()

    fun setActionChangedListener(listenerUI: OnUiEventRefreshListener) {
        mainScreenPresenter.setActionChangedListener(listenerUI)
    }

    fun chooseCatchupDashboardItem(item: CatchupDashboardItem) {
        mainScreenPresenter.chooseCatchupDashboardItem(item)
    }

    /**
     * Nothing is returned here; results are published through linkMainScreenDataLiveData as a map
     * from each row type to its entities.
     */
    fun getDataForScreen(actualRowsType: List<SourceDataType>) {
        mainScreenPresenter.getDataForScreen(actualRowsType)
    }

    fun linkMainScreenDataLiveData(): SingleLiveData<Map<SourceDataType, List<BaseNameEntity>>> {
        return mainScreenPresenter.linkMainScreenDataLiveData()
    }

    /**
     * subSelected defaults to null, so a caller can record just the row type without an item
     * inside it.
     */
    fun setLastSelectedRowType(type: SourceDataType, subSelected: BaseNameEntity? = null) {
        mainScreenPresenter.setLastSelectedRowType(type, subSelected)
    }

    fun getMainScreenModel(): MainScreenModel {
        return mainScreenPresenter.getMainScreenModel()
    }

    /**
     * The selection memory lives in the presenter, so this reads back what it holds for the given
     * row type.
     */
    fun getSelectedItemIdByRowType(type: SourceDataType): Int {
        return mainScreenPresenter.getSelectedItemIdByRowType(type)
    }

    fun chooseRecord(item: LibraryRecord) {
        mainScreenPresenter.chooseRecord(item)
    }

    fun getMovieModel(): MoviesModel {
        return mainScreenPresenter.getMovieModel()
    }

    fun getTvShowModel(): TvShowModel {
        return mainScreenPresenter.getTvShowModel()
    }

    fun getCatchupItemByChannelId(id: Int) = mainScreenPresenter.getCatchupITemByChannelId(id)

    /**
     * Builds a new list of ten PosterItem objects on every call from fixed image addresses, with
     * the second and third fields left empty; unlike the other data, it does not come from the
     * presenter.
     */
    fun getBannersList(): List<PosterItem> = listOf(
        PosterItem("https://i.ibb.co/Wz7jjSj/TV-1.png", "", ""),
        PosterItem("https://i.ibb.co/2g6YqPd/TV-2.png", "", ""),
        PosterItem("https://i.ibb.co/rHyjy0J/TV-3.png", "", ""),
        PosterItem("https://i.ibb.co/ZXTNdZc/TV-4.png", "", ""),
        PosterItem("https://i.ibb.co/jh7TVMs/TV-5.png", "", ""),
        PosterItem("https://i.ibb.co/6NSBLFX/TV-6.png", "", ""),
        PosterItem("https://i.ibb.co/0cFNYQy/TV-7.png", "", ""),
        PosterItem("https://i.ibb.co/syhZ3NP/TV-8.png", "", ""),
        PosterItem("https://i.ibb.co/PTq7y2P/TV-9.png", "", ""),
        PosterItem("https://i.ibb.co/mHSZBG8/TV-10.png", "", ""),
    )

    /**
     * The auto-scroll settings and the current banner position are all held by the presenter;
     * these methods only read or write them.
     */
    fun getBannerAutoScrollEnable(): Boolean = mainScreenPresenter.getBannerAutoScrollEnable()

    fun getBannerAutoScrollInt(): Int = mainScreenPresenter.getBannerAutoScrollInt()

    fun getBannerPosition(): Int = mainScreenPresenter.getBannerPosition()

    fun setBannerPosition(position: Int) {
        mainScreenPresenter.setBannerPosition(position)
    }

}
