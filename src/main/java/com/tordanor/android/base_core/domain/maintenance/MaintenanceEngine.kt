/*
 * Decides, when the user navigates or a relogin finishes, whether a background content refresh
 * should run. If one should, it runs TV, TV show, movie, featured carousel and DRM licence cleanup
 * jobs at the same time and reports one combined outcome to a listener. initData must be called
 * first so that a coroutine scope and a listener are in place. maintenanceState is shared between
 * the entry check and the result handler, and it stops a second run from starting while one is
 * active. Each part is due when its stored timestamp is older than
 * ConfigValues.MAINTENANCE_INTERVAL, or when the current screen belongs to the login group.
 */
package com.tordanor.android.base_core.domain.maintenance

import com.tordanor.android.base_core.ConfigValues
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.LOGIN_GROUP
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.main_frame.MainFrameRepository
import com.tordanor.android.base_core.qa.QAUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * When maintenanceRepository is null, every stored time reads as 0, so the interval checks count
 * as overdue, and the update calls produce null results.
 */
class MaintenanceEngine(private var mainFrameRepository: MainFrameRepository, private var maintenanceRepository: MaintenanceRepository?) {
    /**
     * Supplied by initData, and the whole maintenance run is launched in it.
     */
    private var viewModeScope: CoroutineScope? = null
    private var maintenanceListener: MaintenanceListener? = null
    private val MAINTENANCE_INTERVAL = ConfigValues.MAINTENANCE_INTERVAL
    /**
     * On a TV box, navigating toward a feature main screen can trigger maintenance even when the
     * current screen is not one.
     */
    private var isTvBox = true
    /**
     * Readable from outside but written only here. While it is IN_PROGRESS, maintenanceOperation
     * returns at its guard without doing anything.
     */
    var maintenanceState = MaintenanceState.DONE
        private set

    enum class MaintenanceState {
        IN_PROGRESS, DONE
    }

    fun initData(
        viewModeScope: CoroutineScope,
        maintenanceListener: MaintenanceListener?,
        isTvBox: Boolean
    ) {
        this.viewModeScope = viewModeScope
        this.maintenanceListener = maintenanceListener
        this.isTvBox = isTvBox
    }

    /**
     * Returns true only for the six listed main screens. A null item gives false.
     */
    private fun isFeatureMainScreen(navItem: NavigationItems?): Boolean {
        return (navItem === NavigationItems.MOVIE_MAIN
                || navItem === NavigationItems.TV_MAIN_SCREEN
                || navItem === NavigationItems.CATCH_UP ||
                navItem === NavigationItems.TV_SHOW ||
                navItem === NavigationItems.EPG ||
                navItem === NavigationItems.HOME)
    }

    private fun isMaintenancePossibleForScreen(
        currentNavItem: NavigationItems?,
        nextNavItem: NavigationItems?,
        isFirstMaintenanceAfterLogin: Boolean
    ): Boolean {
        // Maintenance is allowed in three cases: the current screen is a main screen and there is
        // no next screen; the next screen is a main screen on a TV box; or this is the first run
        // after login. In every case neither screen may be ERROR. For example, current HOME, next
        // EPG and isTvBox false gives false, because the first case needs next to be null.
        return ((isFeatureMainScreen(currentNavItem) && nextNavItem == null) || (isFeatureMainScreen(
            nextNavItem
        ) && isTvBox) || isFirstMaintenanceAfterLogin) && currentNavItem !== NavigationItems.ERROR && nextNavItem !== NavigationItems.ERROR
    }

    /**
     * The difference is in milliseconds and the test is strict, so a gap exactly equal to the
     * interval is not due. A lastTime of 0 makes the difference the whole epoch time, which counts
     * as due.
     */
    internal fun isMaintenanceNeeded(lastTime: Long): Boolean {
        val currentLongTime = System.currentTimeMillis()
        val diff = currentLongTime - lastTime
        return diff > MAINTENANCE_INTERVAL
    }

    internal fun maintenanceOperation(nextNavItem: NavigationItems?, currentNavItem: NavigationItems) {
        // The log treats a null nextNavItem as a call from relogin completion and a non-null one
        // as a call from navigation.
        QAUtils.onMaintenanceAction("Maintenance operation -> Maintenance called by ${if (nextNavItem == null) "onReloginFinished" else "moveToNavigationItem"}")
        QAUtils.onMaintenanceAction("Maintenance operation -> Check maintenance possibility for current screen $currentNavItem and next screen $nextNavItem")
        // When coming from a login screen, every enabled part is refreshed whatever its timestamp.
        val isFirstMaintenanceAfterLogin = (currentNavItem in LOGIN_GROUP)
        // Checked before any timestamp is read, so a run already in progress or a screen that does
        // not qualify skips the rest entirely.
        if (maintenanceState !== MaintenanceState.IN_PROGRESS && isMaintenancePossibleForScreen(
                currentNavItem,
                nextNavItem,
                isFirstMaintenanceAfterLogin
            )
        ) {
            QAUtils.onMaintenanceAction("Maintenance operation -> Maintenance possibly for current screen $currentNavItem and next screen $nextNavItem.Check time possible.")
            // Each part is needed only if its feature is enabled in the main frame repository and
            // it is either overdue or this is the first run after login.
            val lastTvShowUpdateTime = maintenanceRepository?.lastTvshowUpdateDbTime ?: 0
            val isTvShowMaintenanceNeed =
                (isMaintenanceNeeded(lastTvShowUpdateTime) || isFirstMaintenanceAfterLogin) && mainFrameRepository.isTvshowEnable()
            val lastMoviesUpdateTime = maintenanceRepository?.lastMoviesUpdateDbTime ?: 0
            val isVodMaintenanceNeed =
                (isMaintenanceNeeded(lastMoviesUpdateTime) || isFirstMaintenanceAfterLogin) && mainFrameRepository.isMoviesEnable()
            val lastTVUpdateTime = maintenanceRepository?.lastTVUpdateDbTime ?: 0
            val isTVMaintenanceNeed =
                (isMaintenanceNeeded(lastTVUpdateTime) || isFirstMaintenanceAfterLogin) && mainFrameRepository.isTvEnable()
            // If no part is needed, nothing starts: the state stays DONE and the listener gets no
            // callback.
            if (isTVMaintenanceNeed || isVodMaintenanceNeed || isTvShowMaintenanceNeed) {
                QAUtils.onMaintenanceAction("Maintenance operation -> Maintenance started. Is maintenance possibly for tv part $isTVMaintenanceNeed and for VOD $isVodMaintenanceNeed..")
                // The state is set before the coroutine is launched, so a call arriving while the
                // jobs run is rejected at the guard.
                maintenanceState = MaintenanceState.IN_PROGRESS
                maintenanceListener?.onStart()
                // Launched on Main so that handleMaintenanceResult and the listener callbacks run
                // on the main thread. Each job below is an async on IO, so all of them run
                // concurrently.
                viewModeScope?.launch(Dispatchers.Main) {
                    val isChannelFeaturesEnable =
                        mainFrameRepository.isCatchupEnable() || mainFrameRepository.isEpgEnable() || mainFrameRepository.isTvEnable()
                    val tvResultDeferred = async(Dispatchers.IO) {
                        if (isChannelFeaturesEnable && isTVMaintenanceNeed) {
                            QAUtils.onMaintenanceAction("Maintenance operation -> Maintenance for tv started.")
                            maintenanceRepository?.updateTvContent()
                        } else {
                            QAUtils.onMaintenanceAction("Maintenance operation -> Maintenance for TV not needed and set state success.")
                            // A skipped part returns a SUCCESS result, so it does not block the
                            // all-success branch in handleMaintenanceResult.
                            DataResult<Unit>(RequestStatus.SUCCESS, null)
                        }
                    }
                    val tvShowResultDeferred = async(Dispatchers.IO) {
                        if (mainFrameRepository.isTvshowEnable() && isTvShowMaintenanceNeed) {
                            QAUtils.onMaintenanceAction("Maintenance operation -> Maintenance for TvShow started.")
                            maintenanceRepository?.updateTvshowContent()
                        } else {
                            QAUtils.onMaintenanceAction("Maintenance operation -> Maintenance for TvShow not needed and set state success.")
                            DataResult<Unit>(RequestStatus.SUCCESS, null)
                        }
                    }
                    val vodResultDeferred = async(Dispatchers.IO) {
                        if (mainFrameRepository.isMoviesEnable() && isVodMaintenanceNeed) {
                            QAUtils.onMaintenanceAction("Maintenance operation -> Maintenance for VOD started.")
                            maintenanceRepository?.updateMoviesContent()
                        } else {
                            QAUtils.onMaintenanceAction("Maintenance operation -> Maintenance for VOD not needed and set state success.")
                            DataResult<Unit>(RequestStatus.SUCCESS, null)
                        }
                    }

                    val featuredTvShowResultDeffered =
                        async(Dispatchers.IO) {
                            // The featured carousel check is made inside its job and does not
                            // depend on the three flags above. It runs if the carousel is enabled
                            // and either this is the first run after login or its own timestamp is
                            // overdue.
                            val isFeaturedCarousel = mainFrameRepository.isFeaturedEnabled()
                            val isFeaturedTime =
                                if (isFirstMaintenanceAfterLogin) {
                                    true
                                } else {
                                    isMaintenanceNeeded(maintenanceRepository?.lastFeaturedCarouselTime ?: 0)
                                }
                            if (isFeaturedCarousel && isFeaturedTime) {
                                QAUtils.onMaintenanceAction("Maintenance operation -> Maintenance for VOD started.")
                                maintenanceRepository?.updateFeatureCarousels()
                            } else {
                                QAUtils.onMaintenanceAction("Maintenance operation -> Maintenance for VOD not needed and set state success.")
                                DataResult<Unit>(RequestStatus.SUCCESS, null)
                            }
                        }

                    // DRM licence cleanup depends only on its own timestamp. The
                    // first-run-after-login flag does not force it.
                    val clearDrmPersistentLicensesTime =
                        maintenanceRepository?.lastDrmLicensesClearTime ?: 0
                    val isDrmPersistentLicenseClearNeed = isMaintenanceNeeded(clearDrmPersistentLicensesTime)
                    val isDrmPersistentLicenseResultDefferd = async(Dispatchers.IO) {
                        if (isDrmPersistentLicenseClearNeed) {
                            QAUtils.onMaintenanceAction("Maintenance operation -> Maintenance for DRM started.")
                            maintenanceRepository?.clearOldDrmLicensesKeyId()
                        } else {
                            QAUtils.onMaintenanceAction("Maintenance operation -> Maintenance for DRM not needed and set state success.")
                            DataResult<Unit>(RequestStatus.SUCCESS, null)
                        }
                    }

                    // All five jobs are awaited before handling, so the result is reported only
                    // after every job has completed.
                    val tvResult = tvResultDeferred.await()
                    val vodResult = vodResultDeferred.await()
                    val tvShowResult = tvShowResultDeferred.await()
                    val featuredTvShowResult = featuredTvShowResultDeffered.await()
                    val isDrmPersistentLicenseClearResult = isDrmPersistentLicenseResultDefferd.await()

                    handleMaintenanceResult(tvResult, vodResult, tvShowResult, featuredTvShowResult, isDrmPersistentLicenseClearResult)

                    QAUtils.onMaintenanceAction("Maintenance operation ->  finish")
                }
            }
        }
    }

    /**
     * Only the TV, movie and TV show statuses decide the outcome. If all three are SUCCESS,
     * onFinished is called. Otherwise the first ERROR, checked in the order TV show, TV, movie,
     * goes to onFailed. Any other case, such as a null result, also ends in onFinished. Every
     * branch resets the state to DONE. For example, with TV and movie both ERROR, onFailed
     * receives tvResult.
     */
    private fun handleMaintenanceResult(
        tvResult: DataResult<out Any>?,
        vodResult: DataResult<out Any>?,
        tvShowResult: DataResult<out Any>?,
        featuredResult: DataResult<*>?,
        isDrmPersistentLicenseClearResult: Any?
    ) {
        QAUtils.onMaintenanceAction("handleMaintenanceResult -> start")
        // A null result fails this comparison, so one missing result moves handling to the error
        // checks or to the final branch.
        if (tvResult?.requestStatus == RequestStatus.SUCCESS && vodResult?.requestStatus == RequestStatus.SUCCESS && tvShowResult?.requestStatus == RequestStatus.SUCCESS) {
            QAUtils.onMaintenanceAction("handleMaintenanceResult -> Maintenance for all success.")
            maintenanceState = MaintenanceState.DONE
            maintenanceListener?.onFinished()
        } else if (tvShowResult?.requestStatus is RequestStatus.ERROR) {
            QAUtils.onMaintenanceAction("handleMaintenanceResult -> Maintenance for tvShow not success.Reason ${(tvShowResult.requestStatus as? RequestStatus.ERROR)?.message}")
            maintenanceState = MaintenanceState.DONE
            maintenanceListener?.onFailed(tvShowResult)
        } else if (tvResult?.requestStatus is RequestStatus.ERROR) {
            QAUtils.onMaintenanceAction("handleMaintenanceResult -> Maintenance for tv not success.Reason ${(tvResult.requestStatus as? RequestStatus.ERROR)?.message}")
            maintenanceState = MaintenanceState.DONE
            maintenanceListener?.onFailed(tvResult)
        } else if (vodResult?.requestStatus is RequestStatus.ERROR) {
            QAUtils.onMaintenanceAction("handleMaintenanceResult -> Maintenance for vod not success.Reason ${(vodResult.requestStatus as? RequestStatus.ERROR)?.message}")
            maintenanceState = MaintenanceState.DONE
            maintenanceListener?.onFailed(vodResult)
        } else {
            QAUtils.onMaintenanceAction("handleMaintenanceResult -> Maintenance finished without a result for every part.")
            maintenanceState = MaintenanceState.DONE
            maintenanceListener?.onFinished()
        }
        QAUtils.onMaintenanceAction("handleMaintenanceResult ->  finish")
    }
}
