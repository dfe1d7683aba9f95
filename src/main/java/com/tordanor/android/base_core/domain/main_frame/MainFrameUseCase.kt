/*
 * Coordinates the main screen's state by holding one MainFrameDomainModel for navigation, theme,
 * refresh and feature-lock state. Navigation requests go through that model, and some resulting
 * transitions also trigger a MaintenanceEngine operation. The engine is created on the first
 * initData call, so no maintenance runs before that. Session refreshes run in a caller-supplied
 * scope, with network work on the IO dispatcher, and a refresh that fails with HTTP 404 is retried
 * as continueSession. Most other members pass straight through to the repository or system
 * provider, and the inner CheckNetworkUseCasePart shares the same repository and domain model.
 */
package com.tordanor.android.base_core.domain.main_frame

import com.tordanor.android.base_core.domain.AppConfig
import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.ChatUserData
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.domain.LOGIN_GROUP
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.base_core.domain.announcement.AnnouncementList
import com.tordanor.android.base_core.domain.isConnectionError
import com.tordanor.android.base_core.domain.maintenance.MaintenanceEngine
import com.tordanor.android.base_core.domain.maintenance.MaintenanceListener
import com.tordanor.android.base_core.domain.maintenance.MaintenanceRepository
import com.tordanor.android.base_core.domain.media.Stat
import com.tordanor.android.base_core.domain.tv_core.TVRepository
import com.tordanor.android.base_core.qa.SPlog

import java.net.URL

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainFrameUseCase @Inject constructor(
    private val appConfigProvider: AppConfig,
    internal val repository: MainFrameRepository,
    private val systemProvider: SystemProvider,
    private val maintenanceRepository: MaintenanceRepository,
    private val tvRepository: TVRepository
) {
    /**
     * Stays null until the first initData call and is then reused for the lifetime of this use
     * case.
     */
    private var maintenanceEngine: MaintenanceEngine? = null
    private var viewModeScope: CoroutineScope? = null
    val networkUseCasePart: CheckNetworkUseCasePart = CheckNetworkUseCasePart()

    /**
     * Reports DONE while the engine does not exist yet, so callers never wait on maintenance
     * before initData.
     */
    fun getMaintenanceState(): MaintenanceEngine.MaintenanceState {
        return maintenanceEngine?.maintenanceState ?: MaintenanceEngine.MaintenanceState.DONE
    }

    /**
     * Repeated calls keep the same engine and re-run its initData with the new scope and listener,
     * and the TV repository is initialised with the same scope each time.
     */
    fun initData(viewModeScope: CoroutineScope, maintenanceListener: MaintenanceListener?) {
        this.viewModeScope = viewModeScope
        if (maintenanceEngine == null) {
            maintenanceEngine = MaintenanceEngine(repository, maintenanceRepository)
        }
        maintenanceEngine?.initData(viewModeScope, maintenanceListener, systemProvider.isDeviceTVBox())
        tvRepository.initData(viewModeScope)
    }

    /**
     * Built once at construction and mutated in place by every navigation, theme and lock call, so
     * all MainFrameModel results come from this single shared instance. Its initial state uses the
     * selected theme, SEARCH, REDRAWING and LOGIN_BEGIN.
     */
    private val mainFrameDomainModel: MainFrameDomainModel = MainFrameDomainModel(
        appConfigProvider.getSelectedAppTheme(),
        NavigationBarItems.SEARCH,
        false,
        true,
        listOf(),
        MainFrameDomainModel.MainFrameChange.REDRAWING,
        NavigationItems.LOGIN_BEGIN,
        systemProvider.isDeviceTVBox(),
        false
    )

    /**
     * Starts from every bar item the repository knows and drops SEARCH plus the disabled features
     * for this device's apps-section setting and TV-box flag; remaining items keep the
     * repository's order.
     */
    private fun getSessionNavigationBarItems(): MutableList<NavigationBarItems> {
        val result: MutableList<NavigationBarItems> = repository.getAllNavigationBarItems().toMutableList()
        result.remove(NavigationBarItems.SEARCH)
        result.removeAll(
            repository.getDisabledFeatures(
                systemProvider.isShowAppsSection(),
                !systemProvider.isDeviceTVBox()
            )
        )

        systemProvider.isDeviceTVBox()
        return result
    }

    fun changeTheme(appTheme: AppTheme): MainFrameModel {
        SPlog.d("BackPress", " MainFrameUseCase mainFrameDomainModel.changeTheme ")
        repository.changeTheme(appTheme)
        return mainFrameDomainModel.changeTheme(appTheme)
    }

    /**
     * Leaving a LOGIN_GROUP screen goes through the session-aware jump, unless the caller flags an
     * error or login check or the target is ERROR; every other case uses the domain model's normal
     * move.
     */
    fun moveToNavigationItem(
        navigationItems: NavigationItems,
        isCheckErrorOrLoginIsCurrentState: Boolean
    ): MainFrameModel {
        val pastPosition = getCurrentState().navigationItem
        val resultModelNavigation =
            if (pastPosition in LOGIN_GROUP &&
                !isCheckErrorOrLoginIsCurrentState &&
                navigationItems != NavigationItems.ERROR
            ) {
                jumpFromLoginToNavigationItem(navigationItems)
            } else {
                mainFrameDomainModel.moveToNavigationItem(
                    navigationItems,
                    isCheckErrorOrLoginIsCurrentState
                )
            }

        // Maintenance runs only when neither side of the transition is ERROR and the model
        // reported a real navigation change; other actions, such as a redraw, skip it.
        if (navigationItems != NavigationItems.ERROR &&
            pastPosition != NavigationItems.ERROR &&
            (
                resultModelNavigation.mainFrameAction == MainFrameDomainModel.MainFrameChange.CHANGE_NAVIGATION_BAR_ITEM ||
                resultModelNavigation.mainFrameAction == MainFrameDomainModel.MainFrameChange.CHANGE_NAVIGATION_BAR_ITEM_FROM_LOGIN ||
                resultModelNavigation.mainFrameAction == MainFrameDomainModel.MainFrameChange.NAVIGATE_ONLY
            )
        ) {
            maintenanceEngine?.maintenanceOperation(navigationItems, pastPosition)
        }
        return resultModelNavigation
    }

    /**
     * Picks the landing item after login. The requested item is kept if it appears in the session
     * bar list or is TV_PLAYER; otherwise the first bar item with a non-null navigationItem is
     * used, and SETTINGS if there is none. Example: requesting an item whose feature was removed
     * as disabled lands on the first remaining bar entry.
     */
    private fun jumpFromLoginToNavigationItem(navigationItems: NavigationItems): MainFrameModel {
        SPlog.d("BackPress", " MainFrameUseCase mainFrameDomainModel.jumpFromLoginToNavigationItem ")

        val navItems = getSessionNavigationBarItems()
        var itemToNav: NavigationItems? = navigationItems
        if (itemToNav != null) {
            val findResult = navItems.firstOrNull { navItem ->
                return@firstOrNull navItem.navigationItem == itemToNav
            }
            if (findResult == null && NavigationItems.TV_PLAYER != itemToNav) {
                itemToNav = navItems.firstOrNull { navItem ->
                    return@firstOrNull navItem.navigationItem != null
                }?.navigationItem
            }
        }
        return mainFrameDomainModel.jumpFromLoginToNavigationItem(
            itemToNav
                ?: NavigationItems.SETTINGS,
            navItems
        )
    }

    fun backPress(): MainFrameModel {
        SPlog.d("BackPress", " MainFrameUseCase backPress ")
        return mainFrameDomainModel.backPress(systemProvider)
    }

    fun showExitDialog(): MainFrameModel {
        SPlog.d("BackPress", " MainFrameUseCase mainFrameDomainModel.showExitDialog ")
        return mainFrameDomainModel.showExitDialog(systemProvider)
    }

    fun showNavigation(): MainFrameModel {
        return mainFrameDomainModel.showNavigation()
    }

    fun hideNavigation(): MainFrameModel {
        return mainFrameDomainModel.hideNavigation()
    }

    fun getCurrentState(): MainFrameModel {
        return mainFrameDomainModel.getCurrentState()
    }

    fun enableNavigation(enable: Boolean): MainFrameModel {
        return mainFrameDomainModel.enableNavigation(enable)
    }

    suspend fun sendStatistic(events: Collection<Stat>, headerRequestId: String): DataResult<Unit> {
        return repository.sendStatistic(events, headerRequestId)
    }

    fun clearOldSessionStatisticData() {
        repository.clearOldSessionStatisticData()
    }

    fun getOldSessionStatisticData(): Collection<Stat> {
        return repository.getOldSessionStatisticData()
    }

    fun saveStatistic(events: List<Stat>) {
        repository.saveStatistic(events)
    }

    fun isFeaturedEnabled(): Boolean {
        return repository.isFeaturedEnabled()
    }

    fun isTvEnable(): Boolean {
        return repository.isTvEnable()
    }

    fun isTvshowEnable(): Boolean {
        return repository.isTvshowEnable()
    }

    fun isMoviesEnable(): Boolean {
        return repository.isMoviesEnable()
    }

    fun isChatEnable(): Boolean {
        return repository.isChatEnable()
    }

    fun isLibraryEnable(): Boolean {
        return repository.isLibraryEnable()
    }

    fun isCatchupEnable(): Boolean {
        return repository.isCatchupEnable()
    }

    fun isEpgEnable(): Boolean {
        return repository.isEpgEnable()
    }

    fun getChatUserData(): ChatUserData {
        return repository.getChatUserData()
    }

    suspend fun continueSession(): DataResult<Unit> {
        return repository.continueSession()
    }

    /**
     * With a null or empty pid this only checks whether featureHashValue is the feature currently
     * unlocked. With a pid, a match against the stored PIN unlocks that feature and stamps the
     * time. The field holds a single id, so unlocking feature 42 and then checking feature 7
     * without a pid returns false.
     */
    fun isLockedFeatureEnableWithThisPid(pid: String?, featureHashValue: Int): Boolean {
        return if (pid.isNullOrEmpty()) {
            mainFrameDomainModel.lockedEnableForId == featureHashValue
        } else {
            val appPid = repository.getPinCode()
            if (appPid != null && appPid == pid) {
                mainFrameDomainModel.lockedEnableForId = featureHashValue
                mainFrameDomainModel.setLastLockedTime(System.currentTimeMillis())
                true
            } else {
                false
            }
        }
    }

    /**
     * Clears both the unlocked feature id and its timestamp, so the next check without a pid fails
     * for every feature.
     */
    fun setDefaultLockedValue() {
        mainFrameDomainModel.lockedEnableForId = null
        mainFrameDomainModel.setLastLockedTime(null)
    }

    suspend fun getAnnouncements(): DataResult<AnnouncementList> {
        return repository.getAnnouncements()
    }

    /**
     * Falls back to NO_NAVIGATION when the model has no previous item.
     */
    fun getPreviousNavItem(): NavigationItems {
        return mainFrameDomainModel.previousNavItem ?: NavigationItems.NO_NAVIGATION
    }

    fun isNeedRefreshScreen(): Boolean {
        return mainFrameDomainModel.isNeedRefreshScreen
    }

    fun setIsNeedRefreshScreen(isNeedRefreshScreen: Boolean) {
        mainFrameDomainModel.setIsNeedRefreshScreen(isNeedRefreshScreen)
    }

    fun clearAppLogoUrl() {
        repository.clearAppLogoUrl()
    }

    fun isDeviceTvBox(): Boolean {
        return systemProvider.isDeviceTVBox()
    }

    fun isNeedLogin(): Boolean {
        return systemProvider.isNeedLogin()
    }

    fun isNPAWEnable(): Boolean {
        return systemProvider.isNPAWEnable()
    }

    fun isScreenRecordProtectionEnable(): Boolean {
        return systemProvider.isScreenRecordProtectionEnable()
    }

    /**
     * Throttled unless checkLatestRefreshSessionTime is false. Refreshing proceeds only when the
     * milliseconds since the stored last refresh exceed the repository's period value. The
     * timestamp is written before the request starts, so a failed request still blocks further
     * refreshes until the period passes.
     */
    fun refreshSessionIfNeeded(scope: CoroutineScope, checkLatestRefreshSessionTime: Boolean, showError: (DataResult<*>) -> Unit) {
        if (!checkLatestRefreshSessionTime || System.currentTimeMillis() - repository.getLastSessionRefreshing() > repository.getRefreshSessionPeriodMin()) {
            repository.setLastSessionRefreshingTime(System.currentTimeMillis())
            scope.launch(Dispatchers.Main) {
                val result = withContext(Dispatchers.IO) { repository.refreshSession() }
                // A false result means an error other than NO_SESSION. Only a 404 from the refresh
                // endpoint falls through to continueSession, and its result is handled the same
                // way, without a further retry.
                if (!processRefreshSessionResult(result, showError)) {
                    // On HTTP 404 fall back to continuing the session
                    val isNeedToContinue = (result.requestStatus as? RequestStatus.ERROR)?.receivedHTTPErrorCode == "404"
                    if (isNeedToContinue) {
                        val result = withContext(Dispatchers.IO) { repository.continueSession() }
                        processRefreshSessionResult(result, showError)
                    }
                }
            }
        }
    }

    /**
     * Returns true when the result needs no retry, either on success or on NO_SESSION after
     * passing the result to the error callback. Returns false for every other error so the caller
     * can decide on a fallback.
     */
    private fun processRefreshSessionResult(dataResult: DataResult<*>, processError: (DataResult<*>) -> Unit): Boolean {
        if (dataResult.requestStatus == RequestStatus.SUCCESS) {
            return true
        }

        (dataResult.requestStatus as? RequestStatus.ERROR)?.also { error ->
            if (error.internalError == InternalErrorResult.NO_SESSION) {
                processError.invoke(dataResult)
                return true
            }
        }

        return false
    }

    /**
     * Maintenance runs with a null target and the current item as the previous position, before
     * the model leaves relogin state.
     */
    fun onReloginFinishedSuccess(): MainFrameModel {
        maintenanceEngine?.maintenanceOperation(null, mainFrameDomainModel.currentNavigationItem)
        return mainFrameDomainModel.onReloginFinishedSuccess()
    }

    fun onReloginFinishedFail(): MainFrameModel {
        return mainFrameDomainModel.onReloginFinishedFail()
    }

    fun reloginStarted(): MainFrameModel {
        return mainFrameDomainModel.onReloginStarted()
    }

    fun isSimpleLogining(): Boolean {
        return mainFrameDomainModel.isRelogining
    }

    /**
     * Moves through the domain model directly, skipping the login-group jump and the maintenance
     * check that moveToNavigationItem applies.
     */
    fun onNeedLoginSecurityCode(): MainFrameModel {
        return mainFrameDomainModel.moveToNavigationItem(
            NavigationItems.LOGIN_SECURITY_CODE
        )
    }

    fun setNavigationItemDirectly(fragmentNavigationItemIdentification: NavigationItems) {
        mainFrameDomainModel.setNavigationItemDirectly(fragmentNavigationItemIdentification)
    }

    fun saveAppLanguage(language: String) {
        repository.saveAppLanguage(language)
    }

    /**
     * Only the maintenance database is cleared; navigation and lock state in the domain model are
     * left as they are.
     */
    fun clearData() {
        maintenanceRepository.clearDb()
    }

    /**
     * An inner class so that it reads the enclosing use case's repository and domain model
     * directly, not copies of them.
     */
    inner class CheckNetworkUseCasePart {

        /**
         * Uses a real session refresh as the probe, which does not update the last-refresh time
         * that refreshSessionIfNeeded reads. Only an error classified by isConnectionError counts
         * as offline, so success and any other error, such as a server 404, both return true.
         */
        suspend fun checkNetworkConnectionByRequest(): Boolean {
            val checkConnectionResult: DataResult<Unit> = repository.refreshSession()
            val isNoNetworkState =
                (checkConnectionResult.requestStatus as? RequestStatus.ERROR)?.run {
                    isConnectionError(internalError)
                } == true
            return !isNoNetworkState
        }

        /**
         * Re-emits the current item through the shared model, for example after connectivity
         * returns.
         */
        fun refreshCurrentNavigationItem(): MainFrameModel {
            return mainFrameDomainModel.refreshCurrentNavigationItem()
        }

        fun recreateApiMechanism() {
            repository.recreateApiMechanism()
        }

        fun getCurrentServerUrl(): URL {
            return repository.getCurrentServerURL()
        }

        fun getCurrentServerHost(): String {
            return repository.getCurrentServerHost()
        }
    }
}
