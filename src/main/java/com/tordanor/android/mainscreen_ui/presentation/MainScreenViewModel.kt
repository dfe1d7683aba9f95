/*
 * Gives the mobile main screen a ViewModel that forwards nearly every call to the injected
 * presenter, which holds the screen state and the domain models. initData hands the presenter
 * viewModelScope, so coroutines it launches there are cancelled when this ViewModel is cleared.
 * Rows are requested with getDataForScreen and delivered through the LiveData returned by
 * linkMainScreenDataLiveData. Property getters query the presenter on each read and cache nothing.
 * Only getBannersList builds its result locally.
 */
package com.tordanor.android.mainscreen_ui.presentation

import androidx.lifecycle.viewModelScope
import com.tordanor.android.base_core.domain.Action
import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.domain.tv_core.PosterItem
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupItem
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.SingleLiveData
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseViewModel
import com.tordanor.android.mainscreen_core.MainScreenModel
import com.tordanor.android.mainscreen_ui.presenter.MainScreenPresenterUI
import com.tordanor.android.tv_core.TvModel
import com.tordanor.android.vod_core.movies.MoviesModel
import com.tordanor.android.vod_core.tv_show.TvShowModel
import javax.inject.Inject

class MainScreenViewModel @Inject constructor(private var mainScreenPresenter: MainScreenPresenterUI) : MobileBaseViewModel() {
    /**
     * User actions go straight to the presenter, since this ViewModel keeps no screen state of its
     * own to update.
     */
    override fun onAction(action: Action) {
        mainScreenPresenter.onAction(action)
    }

    override fun setStubStrategy() {}
    override fun setDefaultStrategy() {}

    fun initData() {
        mainScreenPresenter.initData(viewModelScope)
    }

    /**
     * tvModel, mainScreenModel and movieModel have no backing field, so they are re-read from the
     * presenter on every access rather than stored here.
     */
    val tvModel: TvModel get() = mainScreenPresenter.getTvModel()

    fun setActionChangedListener(listenerUI: OnUiEventRefreshListener?) {
        mainScreenPresenter.setActionChangedListener(listenerUI)
    }

    fun getDataForScreen(actualRowsType: List<SourceDataType>) {
        mainScreenPresenter.getDataForScreen(actualRowsType)
    }

    fun linkMainScreenDataLiveData(): SingleLiveData<Map<SourceDataType, List<BaseNameEntity>>> = mainScreenPresenter.linkMainScreenDataLiveData()

    /**
     * Always passes subSelected as null, so this call chooses only the row type and never an item
     * within it.
     */
    fun setLastSelectedRowType(rowType: SourceDataType?) {
        mainScreenPresenter.setLastSelectedRowType(type = rowType, subSelected = null)
    }

    val mainScreenModel: MainScreenModel get() = mainScreenPresenter.getMainScreenModel()

    val movieModel: MoviesModel get() = mainScreenPresenter.getMovieModel()

    fun getTvShowModel(): TvShowModel = mainScreenPresenter.getTvShowModel()

    fun getCatchupItemByChannelId(id: Int): CatchupItem? = mainScreenPresenter.getCatchupITemByChannelId(id)

    fun getSelectedItemIdByRowType(rowType: SourceDataType?): Int = mainScreenPresenter.getSelectedItemIdByRowType(rowType)

    fun getAppLogoID(theme: AppTheme?): Int = mainScreenPresenter.getAppLogoID(theme)

    val appLogoUrl: String get() = mainScreenPresenter.getAppLogoUrl()

    /**
     * Builds a fixed set of ten banner posters locally, with no presenter or repository call.
     * Phone images are created first. When isTablet is true, each slot is replaced by its tablet
     * image, so the list always has ten items in slot order one to ten.
     */
    fun getBannersList(isTablet: Boolean): List<PosterItem> {
        val m1 = PosterItem("https://i.ibb.co/HTqk8q2/Mobile-1.png", "", "")
        val m2 = PosterItem("https://i.ibb.co/zX0mtTK/Mobile-2.png", "", "")
        val m3 = PosterItem("https://i.ibb.co/c6QZDWq/Mobile-3.png", "", "")
        val m4 = PosterItem("https://i.ibb.co/r3tByr1/Mobile-4.png", "", "")
        val m5 = PosterItem("https://i.ibb.co/Qn61rWV/Mobile-5.png", "", "")
        val m6 = PosterItem("https://i.ibb.co/whsc4Bd/Mobile-6.png", "", "")
        val m7 = PosterItem("https://i.ibb.co/FwqTk3c/Mobile-7.png", "", "")
        val m8 = PosterItem("https://i.ibb.co/p10Z0rh/Mobile-8.png", "", "")
        val m9 = PosterItem("https://i.ibb.co/cDLBN1x/Mobile-9.png", "", "")
        val m10 = PosterItem("https://i.ibb.co/0Yv2fcV/Mobile-10.png", "", "")

        var s1 = m1
        var s2 = m2
        var s3 = m3
        var s4 = m4
        var s5 = m5
        var s6 = m6
        var s7 = m7
        var s8 = m8
        var s9 = m9
        var s10 = m10
        // Replaces all ten slots together, so phone and tablet images are never mixed in one list.
        if (isTablet) {
            s1 = PosterItem("https://i.ibb.co/DVmcQvm/Tablet-1.png", "", "")
            s2 = PosterItem("https://i.ibb.co/X3x5Yq9/Tablet-2.png", "", "")
            s3 = PosterItem("https://i.ibb.co/10mz66g/Tablet-3.png", "", "")
            s4 = PosterItem("https://i.ibb.co/dtxMjNs/Tablet-4.png", "", "")
            s5 = PosterItem("https://i.ibb.co/DKk4Nqq/Tablet-5.png", "", "")
            s6 = PosterItem("https://i.ibb.co/yfrJYhf/Tablet-6.png", "", "")
            s7 = PosterItem("https://i.ibb.co/m4HLTwZ/Tablet-7.png", "", "")
            s8 = PosterItem("https://i.ibb.co/Cbd9XmW/Tablet-8.png", "", "")
            s9 = PosterItem("https://i.ibb.co/H7th5SH/Tablet-9.png", "", "")
            s10 = PosterItem("https://i.ibb.co/FhXwHJ1/Tablet-10.png", "", "")
        }

        return listOf(s1, s2, s3, s4, s5, s6, s7, s8, s9, s10)

    }

    val bannerAutoScrollEnable: Boolean get() = mainScreenPresenter.getBannerAutoScrollEnable()

    val bannerAutoScrollInt: Int get() = mainScreenPresenter.getBannerAutoScrollInt()

    /**
     * Has no backing field: every read and write goes to the presenter, so the value seen here is
     * whatever the presenter currently returns.
     */
    var bannerPosition: Int
        get() = mainScreenPresenter.getBannerPosition()
        set(position) = mainScreenPresenter.setBannerPosition(position)
}
