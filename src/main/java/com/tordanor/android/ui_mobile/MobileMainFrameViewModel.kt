/*
 * Fronts the mobile main frame screen, and nearly every method passes straight through to the
 * injected MainFramePresenter. That presenter supplies the frame model LiveData, navigation,
 * feature flags, login, maintenance state and network checking. The other presenters are held
 * mainly so their data can be cleared: clearAllUseCaseData wipes all of them, and narrower methods
 * clear smaller sets. Statistics sending starts when the view model is built and stops in
 * onCleared, so it lasts exactly as long as the view model. The view model's own coroutine scope
 * goes to the presenter in initMaindata, so coroutines launched in it are cancelled when the view
 * model is cleared.
 */
package com.tordanor.android.ui_mobile

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.tordanor.android.base_core.domain.Action
import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.ChatUserData
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.OutSideLoginListener
import com.tordanor.android.base_core.domain.main_frame.MainFrameModel
import com.tordanor.android.base_core.domain.maintenance.MaintenanceEngine
import com.tordanor.android.base_core.domain.maintenance.MaintenanceListener
import com.tordanor.android.base_core.domain.media.StatisticGather
import com.tordanor.android.base_ui.main_frame.MainFramePresenter
import com.tordanor.android.base_ui.main_frame.NetworkCheckingPresenter
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseViewModel
import com.tordanor.android.catchup_ui.presenter.CatchupPresenterUI
import com.tordanor.android.epg_ui.presenter.epg.EpgPresenterImpl
import com.tordanor.android.library_ui.presenter.LibraryPresenterUI
import com.tordanor.android.login_core.domain.LoginModel
import com.tordanor.android.login_ui.presenter.LoginPresenter
import com.tordanor.android.mainscreen_ui.presenter.MainScreenPresenterUI
import com.tordanor.android.tv_ui.presenter.LivePresenterUI
import com.tordanor.android.vod_ui.presenter.VodPresenterUi
import com.tordanor.android.vod_ui.presenter.movies.MoviesPresenterUI
import com.tordanor.android.vod_ui.presenter.tv_shows.TvShowPresenterUI
import javax.inject.Inject

class MobileMainFrameViewModel @Inject constructor(
    private val mainFramePresenter: MainFramePresenter,
    private val livePresenter: LivePresenterUI,
    private val moviesPresenter: MoviesPresenterUI,
    private val catchupPresenterUI: CatchupPresenterUI,
    private val libraryPresenterUI: LibraryPresenterUI,
    private val epgPresenter: EpgPresenterImpl,
    private val tvShowPresenter: TvShowPresenterUI,
    private val vodPresenterUi: VodPresenterUi,
    private val loginPresenter: LoginPresenter,
    private val mainScreenPresenterUI: MainScreenPresenterUI
) : MobileBaseViewModel() {

    /**
     * Starts statistics sending at construction, with no further call needed; onCleared stops it
     * through the same getStatGather accessor.
     */
    init {
        mainFramePresenter.getStatGather().startStatSending()
    }

    /**
     * Passes viewModelScope rather than a longer-lived scope, so work the presenter launches in it
     * ends with this view model.
     */
    fun initMaindata(maintenanceListener: MaintenanceListener) {
        mainFramePresenter.initData(viewModelScope, maintenanceListener)
    }

    fun getMainFrameModel(): LiveData<MainFrameModel> {
        return mainFramePresenter.getMainFrameModel()
    }

    fun changeTheme(appTheme: AppTheme) {
        mainFramePresenter.changeTheme(appTheme)
    }

    fun moveToNavigationItem(
        navigationItem: NavigationItems,
        isCheckErrorOrLoginIsCurrentState: Boolean
    ) {
        mainFramePresenter.moveToNavigationItem(navigationItem, isCheckErrorOrLoginIsCurrentState)
    }

    fun saveAppLanguage(language: String) {
        mainFramePresenter.saveAppLanguage(language)
    }

    fun showNavigationMenu() {
        mainFramePresenter.showNavigationMenu()
    }

    fun hideNavigationMenu() {
        mainFramePresenter.hideNavigationMenu()
    }

    fun enableNavigation(enable: Boolean) {
        mainFramePresenter.enableNavigation(enable)
    }

    fun getStatisticGather(): StatisticGather {
        return mainFramePresenter.getStatGather()
    }

    fun isFeaturedEnable(): Boolean {
        return mainFramePresenter.isFeaturedEnabled()
    }

    fun isEpgEnable(): Boolean {
        return mainFramePresenter.isEpgEnable()
    }

    fun isCatchupEnable(): Boolean {
        return mainFramePresenter.isCatchupEnable()
    }

    fun isLibraryEnable(): Boolean {
        return mainFramePresenter.isLibraryEnable()
    }

    fun isTvshowEnable(): Boolean {
        return mainFramePresenter.isTvshowEnable()
    }

    fun isMoviesEnable(): Boolean {
        return mainFramePresenter.isMoviesEnable()
    }

    fun isChatEnable(): Boolean {
        return mainFramePresenter.isChatEnable()
    }

    fun isTvEnable(): Boolean {
        return mainFramePresenter.isTVEnable()
    }

    fun getPreviousNavigaionItem(): NavigationItems {
        return mainFramePresenter.getPreviousNavItem()
    }

    fun getChatUserData(): ChatUserData {
        return mainFramePresenter.getChatUserData()
    }

    fun isDeviceTvBox(): Boolean {
        return mainFramePresenter.isDeviceTvBox()
    }

    fun showExitDialog() {
        mainFramePresenter.showExitDialog()
    }

    /**
     * A null value is turned into an empty string by orEmpty, so the presenter always receives a
     * non-null String.
     */
    fun isLockedChannelEnableWithThisPid(value: String?, id: Int): Boolean {
        return mainFramePresenter.isLockedChannelEnableWithThisPid(value.orEmpty(), id)
    }

    fun setDefaultLockedValue() {
        mainFramePresenter.setDefaultLockedValue()
    }

    /**
     * Order matters: stored login data and the login use case go first, then the content
     * presenters, then the main frame data. Login profiles are cleared and the locked value is
     * reset only after mainFramePresenter.clearData, so the default locked value stays in place
     * after the frame data is wiped.
     */
    fun clearAllUseCaseData() {
        loginPresenter.clearLoginStoredData()
        loginPresenter.clearLoginUseCase()
        livePresenter.clearAll()
        moviesPresenter.clearAll()
        catchupPresenterUI.clearAll()
        libraryPresenterUI.clearAll()
        tvShowPresenter.clearAll()
        vodPresenterUi.clearData()
        mainFramePresenter.clearData()
        loginPresenter.clearLoginProfilesLiveData()
        setDefaultLockedValue()

        mainScreenPresenterUI.clearAll()
    }

    /**
     * Calls super first, then stops the statistics sending that init started.
     */
    override fun onCleared() {
        super.onCleared()
        mainFramePresenter.getStatGather().stopStatSending()
    }

    fun isNeedLogin(): Boolean {
        return mainFramePresenter.isNeedLogin()
    }

    fun getAnnouncements() {
        mainFramePresenter.getAnnouncements()
    }

    fun simpleLogin(outSideLoginListener: OutSideLoginListener) {
        mainFramePresenter.loginSimple(outSideLoginListener)
    }

    fun isScreenRecordProtectionEnable(): Boolean {
        return mainFramePresenter.isScreenRecordProtectionEnable()
    }

    fun onStartScreen(
        fragmentInstance: Fragment,
        fragmentNavigationItems: NavigationItems,
        isNeedRefreshSessionWhenScreenOnStarting: Boolean
    ) {
        mainFramePresenter.onStartScreen(
            fragmentInstance,
            fragmentNavigationItems,
            isNeedRefreshSessionWhenScreenOnStarting
        )
    }

    fun onStopScreen(screen: Fragment, navigationItem: NavigationItems) {
        mainFramePresenter.onStopScreen(screen, navigationItem)
    }

    fun isLogining(): Boolean {
        return mainFramePresenter.isLogining()
    }

    fun reLoginInBG() {
        mainFramePresenter.reLoginInBg()
    }

    /**
     * Reads the current value of the network state LiveData. Before any state is posted the value
     * is null, and null never equals CONNECT_CHECKING, so this returns false.
     */
    fun isConnectChecking(): Boolean {
        return mainFramePresenter.getNetworkCheckingPresenter()
            .getNetworkConnectionState().value == NetworkCheckingPresenter.WaitNetworkScreenState.CONNECT_CHECKING
    }

    /**
     * Background mode is set before checking starts, so the check runs in background mode from the
     * beginning.
     */
    fun startBackgroundInternetChecking() {
        mainFramePresenter.getNetworkCheckingPresenter().setCheckingConnectInBackground(true)
        mainFramePresenter.getNetworkCheckingPresenter().startConnectionChecking()
    }

    fun isTvChannelsRepositoryEmpty(): Boolean {
        return livePresenter.isTvChannelsRepositoryEmpty()
    }

    /**
     * Returns the same LiveData that isConnectChecking reads, so an observer sees every state that
     * method could report.
     */
    fun getNetworkConnectionStateObservable(): LiveData<NetworkCheckingPresenter.WaitNetworkScreenState> {
        return mainFramePresenter.getNetworkCheckingPresenter().getNetworkConnectionState()
    }

    /**
     * Clears the same five content presenters as clearAllUseCaseData. Login data, VOD data, main
     * frame and main screen data, profiles and the locked value are all left untouched.
     */
    fun crutchFuncForCleaDataForMaintenance() {
        livePresenter.clearAll()
        moviesPresenter.clearAll()
        catchupPresenterUI.clearAll()
        libraryPresenterUI.clearAll()
        tvShowPresenter.clearAll()
    }

    fun getMaintenanceState(): MaintenanceEngine.MaintenanceState {
        return mainFramePresenter.getMaintenanceState()
    }

    fun isNPAWEnable(): Boolean {
        return mainFramePresenter.isNPAWEnable()
    }

    fun getLoginState(): LoginModel.LoginDomainState {
        return loginPresenter.getLoginState()
    }

    /**
     * Only movie and TV show data are cleared; live, catchup and library data are kept.
     */
    fun clearProfileUniqueData() {
        moviesPresenter.clearAll()
        tvShowPresenter.clearAll()
    }

    fun clearProfiles() {
        loginPresenter.clearLoginProfilesLiveData()
    }

    fun getAppLogoURL(): String? {
        return mainFramePresenter.getAppLogoURL()
    }

    fun getAppLogoId(value: AppTheme): Int {
        return mainFramePresenter.getAppLogoId(value)
    }

    /**
     * Actions sent to this view model are ignored, and the two strategy hooks below do nothing
     * either.
     */
    override fun onAction(action: Action) {

    }

    override fun setDefaultStrategy() {

    }

    override fun setStubStrategy() {

    }

}
