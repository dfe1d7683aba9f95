/*
 * Presents the main app frame: it turns calls from the UI into MainFrameUseCase and LoginUseCase
 * operations and publishes the resulting MainFrameModel through one LiveData. initData must run
 * first, because it supplies the coroutine scope that every background method launches into.
 * Statistics flow through a StatGatherImpl whose handler stores, reloads and sends batches through
 * the use case, then reports each send back by request id. Failures are not returned to callers;
 * they are posted to the shared ErrorProcessing LiveData, and announcements go to
 * AnnouncementsProcessing the same way.
 */
package com.tordanor.android.base_ui.main_frame

import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData

import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.BasePresenter
import com.tordanor.android.base_core.domain.ChatUserData
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.OutSideLoginListener
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.base_core.domain.isDarkTheme
import com.tordanor.android.base_core.domain.main_frame.MainFrameModel
import com.tordanor.android.base_core.domain.main_frame.MainFrameUseCase
import com.tordanor.android.base_core.domain.maintenance.MaintenanceEngine
import com.tordanor.android.base_core.domain.maintenance.MaintenanceListener
import com.tordanor.android.base_core.domain.media.Stat
import com.tordanor.android.base_core.domain.media.StatisticGather
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.AnnouncementsProcessing
import com.tordanor.android.base_ui.ErrorProcessing
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.media.StatGatherImpl
import com.tordanor.android.login_core.LoginUseCase
import com.tordanor.android.login_core.domain.LoginModel
import com.tordanor.android.login_core.domain.LoginModelLogicResult

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Most methods hold no logic of their own: they forward to the use case or SystemProvider and,
 * where the state changes, push the new model to mainFrameLiveData.
 */
class MainFramePresenterImpl @Inject constructor(
    internal val mainFrameUseCase: MainFrameUseCase,
    internal val loginUseCase: LoginUseCase,
    internal var errorProcessing: ErrorProcessing,
    private var announcementsProcessing: AnnouncementsProcessing,
    internal var systemProvider: SystemProvider
) : MainFramePresenter, BasePresenter {

    /**
     * Assigned only in initData; any launching method, or coroutinesScope, used before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var scope: CoroutineScope

    /**
     * Built once and given this presenter; the same instance is returned by
     * getNetworkCheckingPresenter and receives outside events from onReceiveOutSideEventListener.
     */
    private val networkCheckingPresenter: NetworkCheckingPresenter = NetworkCheckingPresenterImpl(this)
    /**
     * Seeded with the use case's current state so an observer gets a model as soon as it
     * subscribes, before any navigation call.
     */
    private var mainFrameLiveData: MutableLiveData<MainFrameModel> = MutableLiveData(mainFrameUseCase.getCurrentState())

    /**
     * Bridges StatGatherImpl to the use case: local persistence of stats and sessions goes
     * straight through, while sending runs in a coroutine.
     */
    private val statisticHandler = object : StatGatherImpl.StatisticHandler {
        override fun saveStatistic(stats: List<Stat>) {
            mainFrameUseCase.saveStatistic(stats)
        }

        override fun getOldSessionData(): Collection<Stat> {
            return mainFrameUseCase.getOldSessionStatisticData()
        }

        override fun clearOldSessionDataStorage() {
            return mainFrameUseCase.clearOldSessionStatisticData()
        }

        override fun sendStatistic(collection: Collection<Stat>, headerRequestId: String) {
            // The statGatherImpl field is read only when the coroutine runs, after construction,
            // so the handler can refer to a field declared below it.
            scope.launch(Dispatchers.IO) {
                val result = withContext(Dispatchers.IO) { mainFrameUseCase.sendStatistic(collection, headerRequestId) }
                // The same headerRequestId is passed back so StatGatherImpl can match the outcome
                // to the batch it sent; any non-SUCCESS status counts as failure.
                if (result.requestStatus == RequestStatus.SUCCESS) {
                    statGatherImpl.responseCallback.success(headerRequestId)
                } else {
                    statGatherImpl.responseCallback.failure(headerRequestId)
                }
            }
        }
    }

    /**
     * The handler reads this field when each send completes, so whatever instance is assigned here
     * at that moment receives the callback.
     */
    internal var statGatherImpl: StatGatherImpl = StatGatherImpl(statisticHandler)

    override fun initData(viewModelScope: CoroutineScope, maintenanceListener: MaintenanceListener) {
        scope = viewModelScope
        mainFrameUseCase.initData(scope, maintenanceListener)
    }

    override fun changeTheme(appTheme: AppTheme) {
        // Uses LiveData.value, which must be called on the main thread and updates observers
        // synchronously, unlike the postValue calls elsewhere.
        mainFrameLiveData.value = mainFrameUseCase.changeTheme(appTheme)
    }

    override fun moveToNavigationItem(navigationItems: NavigationItems, isCheckErrorOrLoginIsCurrentState: Boolean) {
        // postValue may be called from any thread; LiveData delivers only the latest of several
        // values posted before the main thread runs.
        mainFrameLiveData.postValue(mainFrameUseCase.moveToNavigationItem(navigationItems, isCheckErrorOrLoginIsCurrentState))
    }

    override fun hideNavigationMenu() {
        mainFrameLiveData.postValue(mainFrameUseCase.hideNavigation())
    }

    override fun enableNavigation(enable: Boolean) {
        mainFrameLiveData.postValue(mainFrameUseCase.enableNavigation(enable))
    }

    override fun showNavigationMenu() {
        mainFrameLiveData.value = mainFrameUseCase.showNavigation()
    }

    override fun backPress() {
        SPlog.d("BackPress", " backPress ")
        mainFrameLiveData.postValue(mainFrameUseCase.backPress())
    }

    override fun isShouldShowNavigationMenu(): Boolean {
        // Reads the use case's state directly rather than the LiveData, so it already reflects a
        // change that postValue has not yet delivered.
        return mainFrameUseCase.getCurrentState().isNavigationBarVisible
    }

    override fun getPreviousNavItem(): NavigationItems {
        return mainFrameUseCase.getPreviousNavItem()
    }

    override fun getMainFrameModel(): MutableLiveData<MainFrameModel> {
        return mainFrameLiveData
    }

    override fun showErrorScreen(dataResult: DataResult<*>) {
        // The cast only widens the type argument to match the error LiveData; generics are erased,
        // so nothing is checked at run time.
        @Suppress("UNCHECKED_CAST")
        errorProcessing.getErrorDataForPost().postValue(dataResult as DataResult<Any>)
    }

    override fun getStatGather(): StatisticGather {
        return statGatherImpl
    }

    override fun getChatUserData(): ChatUserData {
        return mainFrameUseCase.getChatUserData()
    }

    override fun clearData() {
        mainFrameUseCase.clearData()
    }

    override fun isEpgEnable(): Boolean {
        return mainFrameUseCase.isEpgEnable()
    }

    override fun isCatchupEnable(): Boolean {
        return mainFrameUseCase.isCatchupEnable()
    }

    override fun isLibraryEnable(): Boolean {
        return mainFrameUseCase.isLibraryEnable()
    }

    override fun isMoviesEnable(): Boolean {
        return mainFrameUseCase.isMoviesEnable()
    }

    override fun isTvshowEnable(): Boolean {
        return mainFrameUseCase.isTvshowEnable()
    }

    override fun isChatEnable(): Boolean {
        return mainFrameUseCase.isChatEnable()
    }

    override fun isTVEnable(): Boolean {
        return mainFrameUseCase.isTvEnable()
    }

    override fun isFeaturedEnabled(): Boolean {
        return mainFrameUseCase.isFeaturedEnabled()
    }

    override fun isLockedChannelEnableWithThisPid(value: String, id: Int): Boolean {
        return mainFrameUseCase.isLockedFeatureEnableWithThisPid(value, id)
    }

    override fun setDefaultLockedValue() {
        mainFrameUseCase.setDefaultLockedValue()
    }

    override fun continueSession() {
        // Runs the session call on IO and ignores its outcome.
        scope.launch(Dispatchers.IO) {
            mainFrameUseCase.continueSession()
        }
    }

    override fun loginSimple(outSideListener: OutSideLoginListener) {
        // Login runs on IO and the listener is called back on Main.
        scope.launch(Dispatchers.Main) {
            val loginResult = withContext(Dispatchers.IO) { loginUseCase.loginSimple() }
            // On failure the error is posted first and the listener is still notified, so the
            // caller continues either way and the error screen is handled separately.
            outSideListener?.let {
                if (loginResult.requestStatus == RequestStatus.SUCCESS) {
                    it.onLoginFinished()
                } else {
                    errorProcessing.getErrorDataForPost().postValue(loginResult)
                    it.onLoginFinished()
                }
            }
        }
    }

    override fun getAnnouncements() {
        // Launched with the scope's own dispatcher; postValue lets the result be published from
        // whichever thread the use case finishes on.
        scope.launch {
            val enableEventsResultDataResult = mainFrameUseCase.getAnnouncements()
            announcementsProcessing.getAnnouncementsDataForPost().postValue(enableEventsResultDataResult)
        }
    }

    override fun refreshEvent(actions: Event) {
    }

    override fun getAppLogoId(themeValue: AppTheme): Int {
        // The logo is chosen per call from the given theme, e.g. a dark theme yields the
        // dark-theme logo id.
        return if (isDarkTheme(themeValue)) systemProvider.getAppLogoIDForDarkTheme() else systemProvider.getAppLogoID()
    }

    override fun getBackgroundAppLogoId(themeValue: AppTheme): Int {
        return if (isDarkTheme(themeValue)) systemProvider.getBackgroundAppLogoIDForDarkTheme() else systemProvider.getBackgroundAppLogoID()
    }

    override fun getAppLogoURL(): String {
        return systemProvider.getPackageAppIconUrl()
    }

    override fun clearAppLogoUrl() {
        mainFrameUseCase.clearAppLogoUrl()
    }

    override fun isDeviceTvBox(): Boolean {
        return mainFrameUseCase.isDeviceTvBox()
    }

    override fun showExitDialog() {
        mainFrameLiveData.postValue(mainFrameUseCase.showExitDialog())
    }

    override fun isNeedLogin(): Boolean {
        return mainFrameUseCase.isNeedLogin()
    }

    override fun isScreenRecordProtectionEnable(): Boolean {
        return mainFrameUseCase.isScreenRecordProtectionEnable()
    }

    override fun refreshSession() {
        // Always passes false for the time check, unlike onStartScreen, which forwards its
        // caller's flag; errors go through showErrorScreen.
        mainFrameUseCase.refreshSessionIfNeeded(scope, checkLatestRefreshSessionTime = false, showError = { errorScreen -> showErrorScreen(errorScreen) })
    }

    override fun onReceiveOutSideEventListener(outSideEventManager: OutSideEventManager) {
        networkCheckingPresenter.onReceiveOutSideEventListener(outSideEventManager)
    }

    override fun onStartScreen(
        fragmentInstance: Fragment,
        fragmentNavigationItems: NavigationItems,
        isNeedRefreshSessionWhenScreenOnStarting: Boolean,
        checkLatestRefreshSessionTime: Boolean
    ) {
        SPlog.d(
            "MainFramePresenter",
            "onStartScreen\n" +
                    "fragmentNavigationItems-|-$fragmentNavigationItems \n" +
                    "isNeedRefreshSessionWhenScreenOnStarting-|-$isNeedRefreshSessionWhenScreenOnStarting"
        )

        // The session is refreshed only when the screen asks for it; the time check is left to the
        // use case.
        if (isNeedRefreshSessionWhenScreenOnStarting) {
            mainFrameUseCase.refreshSessionIfNeeded(
                scope, checkLatestRefreshSessionTime,
                showError = { errorScreen -> showErrorScreen(errorScreen) }
            )
        }
    }

    override fun onStopScreen(fragmentInstance: Fragment, fragmentNavigationItems: NavigationItems) {
        SPlog.d(
            "MainFramePresenter",
            "onStopScreen\n" +
                    "fragmentNavigationItems-|-$fragmentNavigationItems"
        )
    }

    override fun reLoginInBg() {
        // The relogin-started state is posted before the request, so observers can reflect the
        // ongoing login while it runs on IO.
        mainFrameLiveData.postValue(mainFrameUseCase.reloginStarted())
        scope.launch(Dispatchers.Main) {
            val loginResult = withContext(Dispatchers.IO) { loginUseCase.loginSimple() }
            // Two failure layers are checked: first the request status, then, on a successful
            // request, the login domain state inside its data.
            if (loginResult.requestStatus != RequestStatus.SUCCESS) {
                onReloginFinishedFail()
                // The safe cast yields null for any status other than ERROR, which sends it to the
                // generic error branch below.
                val errorType = (loginResult.requestStatus as? RequestStatus.ERROR)?.internalError
                // A security-code error moves the frame to the security-code state instead of
                // showing an error screen.
                if (errorType == InternalErrorResult.LOGIN_SECURITY_CODE) {
                    mainFrameLiveData.postValue(mainFrameUseCase.onNeedLoginSecurityCode())
                } else {
                    errorProcessing.getErrorDataForPost().postValue(loginResult)
                }
            } else {
                // If data is not a LoginModelLogicResult, this is null, so its domain state is not
                // SUCCESS and the failure branch runs with null error fields.
                val loginModelLogicResult = loginResult.data as? LoginModelLogicResult
                if (loginModelLogicResult?.loginDomainState == LoginModel.LoginDomainState.SUCCESS) {
                    onReloginFinishedSeccess()
                } else {
                    onReloginFinishedFail()
                    if ((loginResult.data as? LoginModelLogicResult)?.loginErrorType == InternalErrorResult.LOGIN_SECURITY_CODE) {
                        mainFrameLiveData.postValue(mainFrameUseCase.onNeedLoginSecurityCode())
                    } else {
                        // The request itself succeeded, so loginResult would not read as an error;
                        // a new error result is built from the login model's message, code and
                        // error type instead.
                        val customErrorResult = DataResult.error(
                            loginModelLogicResult?.errorMessage, loginModelLogicResult, null, null,
                            loginModelLogicResult?.code, loginModelLogicResult?.loginErrorType, null, null
                        )
                        errorProcessing.getErrorDataForPost().postValue(customErrorResult)
                    }
                }
            }
        }
    }

    override fun isLogining(): Boolean {
        return mainFrameUseCase.isSimpleLogining()
    }

    override fun setNavigationItemDirectly(fragmentNavigationItemIdentification: NavigationItems) {
        mainFrameUseCase.setNavigationItemDirectly(fragmentNavigationItemIdentification)
    }

    private fun onReloginFinishedSeccess() {
        mainFrameLiveData.postValue(mainFrameUseCase.onReloginFinishedSuccess())
    }

    private fun onReloginFinishedFail() {
        mainFrameLiveData.postValue(mainFrameUseCase.onReloginFinishedFail())
    }

    override fun isLauncher(): Boolean {
        return systemProvider.isLauncher()
    }

    override fun getNetworkCheckingPresenter(): NetworkCheckingPresenter {
        return networkCheckingPresenter
    }

    override fun showMemoryUsage(): Boolean {
        return systemProvider.showMemoryUsage()
    }

    override fun getMaintenanceState(): MaintenanceEngine.MaintenanceState {
        return mainFrameUseCase.getMaintenanceState()
    }

    override fun saveAppLanguage(language: String) {
        mainFrameUseCase.saveAppLanguage(language)
    }

    override fun isNPAWEnable(): Boolean {
        return systemProvider.isNPAWEnable()
    }

    /**
     * Exposes the scope set by initData; reading it earlier throws like scope itself.
     */
    internal val coroutinesScope: CoroutineScope get() = scope

    /**
     * Resolved from the use case on every read rather than cached here.
     */
    internal val mainFrameNetworkCheckUseCase: MainFrameUseCase.CheckNetworkUseCasePart get() = mainFrameUseCase.networkUseCasePart
}
