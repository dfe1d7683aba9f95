/*
 * Exposes the set-top-box main frame to its activity as a ViewModel that forwards most calls to
 * MainFramePresenter; a few go to the live, login or fingerprint components instead. Statistic
 * sending starts when the ViewModel is constructed and stops in onCleared, so it spans the
 * ViewModel's lifetime. The other injected presenters are used to clear their cached data, either
 * all together or in smaller groups.
 */
package com.tordanor.android.ui_stb.mainframe

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.tordanor.android.base_core.domain.Action
import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.OutSideLoginListener
import com.tordanor.android.base_core.domain.finger_print.FingerPrintListener
import com.tordanor.android.base_core.domain.finger_print.FingerPrintManager
import com.tordanor.android.base_core.domain.main_frame.MainFrameModel
import com.tordanor.android.base_core.domain.maintenance.MaintenanceEngine
import com.tordanor.android.base_core.domain.maintenance.MaintenanceListener
import com.tordanor.android.base_core.domain.media.StatisticGather
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.main_frame.MainFramePresenter
import com.tordanor.android.base_ui.main_frame.NetworkCheckingPresenter
import com.tordanor.android.base_ui.stb.base_controls.StbBaseViewModel
import com.tordanor.android.catchup_ui.presenter.CatchupPresenterUI
import com.tordanor.android.epg_ui.presenter.epg.EpgPresenterImpl
import com.tordanor.android.library_ui.presenter.LibraryPresenterUI
import com.tordanor.android.login_core.domain.LoginModel
import com.tordanor.android.login_ui.presenter.LoginPresenter
import com.tordanor.android.mainscreen_ui.presenter.MainScreenPresenterUI
import com.tordanor.android.tv_ui.presenter.LivePresenterUI
import com.tordanor.android.vod_ui.presenter.movies.MoviesPresenterUI
import com.tordanor.android.vod_ui.presenter.tv_shows.TvShowPresenterUI
import javax.inject.Inject

class StbMainFrameViewModel @Inject constructor(
    private val mainFramePresenter: MainFramePresenter,
    private val livePresenter: LivePresenterUI,
    private val moviesPresenter: MoviesPresenterUI,
    private val catchupPresenterUI: CatchupPresenterUI,
    private val libraryPresenterUI: LibraryPresenterUI,
    private val epgPresenter: EpgPresenterImpl,
    private val tvShowPresenter: TvShowPresenterUI,
    private val loginPresenter: LoginPresenter,
    private val mainScreenPresenterUI: MainScreenPresenterUI,
    private val fingerPrintManager: FingerPrintManager
) : StbBaseViewModel() {

    /**
     * Sending is started once per ViewModel instance and stopped only in onCleared, so it runs for
     * as long as the owner keeps this ViewModel.
     */
    init {
        mainFramePresenter.getStatGather().startStatSending()
    }

    override fun onAction(action: Action) {
        // do nothing
    }

    /**
     * This is left empty, like the stub strategy below, so neither strategy hook changes any state
     * here.
     */
    override fun setDefaultStrategy() {

    }

    override fun setStubStrategy() {
        //do nothing for Stb
    }

    /**
     * Passing viewModelScope ties any coroutines the presenter launches on it to this ViewModel,
     * so they are cancelled when it is cleared. The maintenance listener is handed through
     * unchanged.
     */
    fun initData(maintenanceListener: MaintenanceListener) {
        mainFramePresenter.initData(viewModelScope, maintenanceListener)
    }

    fun getMainFrameModel(): LiveData<MainFrameModel> {
        return mainFramePresenter.getMainFrameModel()
    }

    fun changeTheme(appTheme: AppTheme) {
        mainFramePresenter.changeTheme(appTheme)
    }

    fun getPreviousNavigationItem(): NavigationItems {
        return mainFramePresenter.getPreviousNavItem()
    }

    fun moveToNavigationItem(navigationItem: NavigationItems, isCheckErrorOrLoginIsCurrentState: Boolean) {
        mainFramePresenter.moveToNavigationItem(navigationItem, isCheckErrorOrLoginIsCurrentState)
    }

    fun hideNavigationMenu() {
        mainFramePresenter.hideNavigationMenu()
    }

    fun showNavigationMenu() {
        mainFramePresenter.showNavigationMenu()
    }

    fun backPress() {
        mainFramePresenter.backPress()
    }

    fun enableNavigation(enable: Boolean) {
        mainFramePresenter.enableNavigation(enable)
    }

    fun getStatisticGather(): StatisticGather {
        return mainFramePresenter.getStatGather()
    }

    /**
     * The base class runs its cleanup first, and then statistic sending is stopped, closing the
     * pair opened in init.
     */
    override fun onCleared() {
        super.onCleared()
        mainFramePresenter.getStatGather().stopStatSending()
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

    fun isTvEnable(): Boolean {
        return mainFramePresenter.isTVEnable()
    }

    fun isFeaturedEnabled(): Boolean {
        return mainFramePresenter.isFeaturedEnabled()
    }

    /**
     * A null value is turned into an empty string before the check, so the presenter never
     * receives null; id is passed unchanged.
     */
    fun isLockedChannelEnableWithThisPid(value: String?, id: Int): Boolean {
        return mainFramePresenter.isLockedChannelEnableWithThisPid(value.orEmpty(), id)
    }

    fun setDefaultLockedValue() {
        mainFramePresenter.setDefaultLockedValue()
    }

    fun continueSession() {
        mainFramePresenter.continueSession()
    }

    fun simpleLogin(outSideLoginListener: OutSideLoginListener) {
        mainFramePresenter.loginSimple(outSideLoginListener)
    }

    fun getAnnouncements() {
        mainFramePresenter.getAnnouncements()
    }

    /**
     * themeValue must not be null, because the !! throws NullPointerException before the presenter
     * is called.
     */
    fun getAppLogoId(themeValue: AppTheme?): Int {
        return mainFramePresenter.getAppLogoId(themeValue!!)
    }

    /**
     * This resets cached state in every injected content presenter, the login profiles and the
     * locked-channel value, and then clears main frame and main screen data. setDefaultLockedValue
     * runs before mainFramePresenter.clearData, and the fingerprint manager is not touched.
     */
    fun clearAllUseCaseData() {
        livePresenter.clearAll()
        moviesPresenter.clearAll()
        catchupPresenterUI.clearAll()
        libraryPresenterUI.clearAll()
        tvShowPresenter.clearAll()
        loginPresenter.clearLoginProfilesLiveData()
        setDefaultLockedValue()
        mainFramePresenter.clearData()
        mainScreenPresenterUI.clearAll()
    }

    fun getAppLogoURL(): String? {
        return mainFramePresenter.getAppLogoURL()
    }

    fun clearLogoUrl() {
        mainFramePresenter.clearAppLogoUrl()
    }

    fun getMaintenanceState(): MaintenanceEngine.MaintenanceState {
        return mainFramePresenter.getMaintenanceState()
    }

    fun isDeviceTvBox(): Boolean {
        return mainFramePresenter.isDeviceTvBox()
    }

    fun showExitDialog() {
        mainFramePresenter.showExitDialog()
    }

    fun isNeedLogin(): Boolean {
        return mainFramePresenter.isNeedLogin()
    }

    fun isScreenRecordProtectionEnable(): Boolean {
        return mainFramePresenter.isScreenRecordProtectionEnable()
    }

    fun refreshSession() {
        mainFramePresenter.refreshSession()
    }

    /**
     * The fragment, its navigation item and both refresh flags are forwarded in this order; the
     * paired onStopScreen takes the same fragment and item.
     */
    fun onStartScreen(
        fragmentInstance: Fragment,
        fragmentNavigationItems: NavigationItems,
        isNeedRefreshSessionWhenScreenOnStarting: Boolean,
        checkLatestRefreshSessionTime: Boolean
    ) {
        mainFramePresenter.onStartScreen(fragmentInstance, fragmentNavigationItems, isNeedRefreshSessionWhenScreenOnStarting, checkLatestRefreshSessionTime)
    }

    fun onStopScreen(screen: Fragment, navigationItem: NavigationItems) {
        mainFramePresenter.onStopScreen(screen, navigationItem)
    }

    /**
     * This is answered by the live presenter rather than the main frame presenter.
     */
    fun isTvChannelsRepositoryEmpty(): Boolean {
        return livePresenter.isTvChannelsRepositoryEmpty()
    }

    fun isLogining() : Boolean {
        return mainFramePresenter.isLogining()
    }

    fun reLoginBG() {
        mainFramePresenter.reLoginInBg()
    }

    fun setNavigationItemDirectly(fragmentNavigationItemIdentification: NavigationItems) {
        mainFramePresenter.setNavigationItemDirectly(fragmentNavigationItemIdentification)
    }

    /**
     * The call reaches through the presenter's network-checking presenter; the returned LiveData
     * carries the states of the wait-for-network screen.
     */
    fun getConnectionCheckingState(): LiveData<NetworkCheckingPresenter.WaitNetworkScreenState> {
        return mainFramePresenter.getNetworkCheckingPresenter().getNetworkConnectionState()
    }

    /**
     * Callers get the presenter itself, so they can call it without going through this ViewModel's
     * wrappers.
     */
    fun getPresenter(): MainFramePresenter {
        return mainFramePresenter
    }

    fun onReceiveOutSideEventListener(outSideEventManager: OutSideEventManager) {
        mainFramePresenter.onReceiveOutSideEventListener(outSideEventManager)
    }

    /**
     * A null listener is forwarded as it is; fingerprint setup goes to FingerPrintManager, not to
     * the main frame presenter.
     */
    fun onReceiveFingerPrintListener(fingerPrintListener: FingerPrintListener?) {
        fingerPrintManager.initData(fingerPrintListener)
    }

    fun showMemoryUsage() : Boolean {
        return mainFramePresenter.showMemoryUsage()
    }

    /**
     * This clears the same five content presenters as clearAllUseCaseData but leaves the login
     * profiles, the locked value, main frame data and main screen data in place.
     */
    fun crutchFuncForTemporaryUpdateDataForSdmc() {
        livePresenter.clearAll()
        moviesPresenter.clearAll()
        catchupPresenterUI.clearAll()
        libraryPresenterUI.clearAll()
        tvShowPresenter.clearAll()

    }

    fun saveAppLanguage(language: String) {
        mainFramePresenter.saveAppLanguage(language)
    }

    /**
     * The same null rule as getAppLogoId applies: a null theme throws before the presenter is
     * reached.
     */
    fun getBackgroundAppLogoId(themeValue: AppTheme?): Int {
        return mainFramePresenter.getBackgroundAppLogoId(themeValue!!)
    }

    /**
     * This is narrower still: only movie and TV show data is dropped, while the live, catchup and
     * library caches stay.
     */
    fun clearProfileUniqueData() {
        moviesPresenter.clearAll()
        tvShowPresenter.clearAll()
    }

    /**
     * This goes to the fingerprint manager rather than the main frame presenter.
     */
    fun replyNats() {
        fingerPrintManager.replyNats()
    }

    fun isNPAWEnable(): Boolean {
        return mainFramePresenter.isNPAWEnable()
    }

    /**
     * The state is read from the login presenter directly, unlike isLogining and isNeedLogin,
     * which ask the main frame presenter.
     */
    fun getLoginState(): LoginModel.LoginDomainState {
        return loginPresenter.getLoginState()
    }
}
