/*
 * Backs the main screen with feature flags, theme, package names, PIN, chat data, statistics and
 * session timing read from `SharedPreferencesGet`. Statistics upload, session continue and
 * refresh, and announcements go through `MainFrameNetSource`. The server host and URL come from
 * `LoginNetDataSource`, so both repositories report the same server. Old session statistics are
 * read, sent and cleared through three separate calls whose order is left to the caller. The class
 * holds no state beyond its injected sources.
 */
package com.tordanor.android.repository.main_frame

import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.ChatUserData
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.announcement.AnnouncementList
import com.tordanor.android.base_core.domain.main_frame.MainFrameRepository
import com.tordanor.android.base_core.domain.main_frame.NavigationBarItems
import com.tordanor.android.base_core.domain.media.Stat
import com.tordanor.android.repository.gateways.db.SharedPreferencesGet
import com.tordanor.android.repository.login.data_source.LoginNetDataSource
import com.tordanor.android.repository.main_frame.data_source.MainFrameNetSource

import java.net.URL

import javax.inject.Inject

class MainFrameRepositoryImpl @Inject constructor(
    private val sharedPreferencesGet: SharedPreferencesGet,
    private val mainFrameNetSource: MainFrameNetSource,
    private val netDataSource: LoginNetDataSource
) : MainFrameRepository {

    /**
     * Builds the list of navigation items to hide from the stored availability flags, in the order
     * catch-up, TV shows, VOD, TV, EPG, library, apps. Example: movies off and everything else on.
     * On mobile VOD stays visible, so the result is empty, or `[APPS]` when `showAppsSection` is
     * false. Off mobile the result is `[VOD]`.
     */
    override fun getDisabledFeatures(showAppsSection: Boolean, isMobile: Boolean): MutableList<NavigationBarItems> {
        val list: MutableList<NavigationBarItems> = mutableListOf()
        if (!sharedPreferencesGet.isCatchUpAvailability()) {
            list.add(NavigationBarItems.CATCH_UP)
        }
        if (!sharedPreferencesGet.isTvshowAvailability()) {
            list.add(NavigationBarItems.TV_SHOWS)
        }
        // Off mobile, VOD depends only on the movies flag.
        if (!isMobile) {
            if (!sharedPreferencesGet.isMoviesAvailability()) {
                list.add(NavigationBarItems.VOD)
            }
        } else {
            // On mobile, VOD is hidden only when both movies and TV shows are unavailable, since
            // either one keeps the section useful.
            if (!sharedPreferencesGet.isMoviesAvailability() && !sharedPreferencesGet.isTvshowAvailability()) {
                list.add(NavigationBarItems.VOD)
            }
        }
        if (!sharedPreferencesGet.isTVAvailability()) {
            list.add(NavigationBarItems.TV)
        }
        if (!sharedPreferencesGet.isEPGAvailability()) {
            list.add(NavigationBarItems.EPG)
        }
        if (!sharedPreferencesGet.isLibraryAvailability()) {
            list.add(NavigationBarItems.LIBRARY)
        }
        // Apps are hidden by the caller's flag, not by a stored preference.
        if (!showAppsSection) {
            list.add(NavigationBarItems.APPS)
        }
        return list
    }

    override fun changeTheme(appTheme: AppTheme) {
        sharedPreferencesGet.saveAppTheme(appTheme)
    }

    override fun getCurrentPackage(): String? = sharedPreferencesGet.getCurrentPackage()

    override fun loginOutSide() {

    }

    override fun getAllNavigationBarItems(): List<NavigationBarItems> {
        // Returns every enum constant in declaration order, whatever the stored availability flags
        // say.
        return NavigationBarItems.values().asList()
    }

    override fun saveStatistic(stats: List<Stat>) {
        sharedPreferencesGet.saveStatistic(stats)
    }

    override fun getOldSessionStatisticData(): Collection<Stat> {
        // A null from preferences becomes an empty list, so callers can iterate without a null
        // check.
        return sharedPreferencesGet.getOldSessionStatisticData() ?: emptyList()
    }

    override fun clearOldSessionStatisticData() {
        sharedPreferencesGet.clearOldSessionStatisticData()
    }

    /**
     * Sending does not clear the stored old-session data; `clearOldSessionStatisticData` has to be
     * called separately.
     */
    override suspend fun sendStatistic(collection: Collection<Stat>, headerRequestId: String): DataResult<Unit> {
        return mainFrameNetSource.sendStatistic(collection, headerRequestId)
    }

    override fun isFeaturedEnabled(): Boolean {
        return sharedPreferencesGet.isFeaturedEnabled()
    }

    /**
     * This and the other `is...Enable` methods read the same flags `getDisabledFeatures` uses.
     * `isMoviesEnable` reports only the movies flag, without the mobile rule for VOD.
     */
    override fun isTvEnable(): Boolean {
        return sharedPreferencesGet.isTVAvailability()
    }

    override fun isEpgEnable(): Boolean {
        return sharedPreferencesGet.isEPGAvailability()
    }

    override fun isLibraryEnable(): Boolean {
        return sharedPreferencesGet.isLibraryAvailability()
    }

    override fun isCatchupEnable(): Boolean {
        return sharedPreferencesGet.isCatchUpAvailability()
    }

    override fun isTvshowEnable(): Boolean {
        return sharedPreferencesGet.isTvshowAvailability()
    }

    override fun isMoviesEnable(): Boolean {
        return sharedPreferencesGet.isMoviesAvailability()
    }

    override fun isChatEnable(): Boolean {
        return sharedPreferencesGet.isChatAvailability()
    }

    override fun getChatUserData(): ChatUserData {
        return sharedPreferencesGet.getChatUserData()
    }

    override fun getPinCode(): String? {
        return sharedPreferencesGet.getPinCode()
    }

    override fun getRefreshSessionPeriodMin(): Long {
        // Returns a fixed constant whatever is stored, so the refresh period cannot be changed
        // through preferences.
        return DateFormatUtils.ONE_HOUR
    }

    override suspend fun continueSession(): DataResult<Unit> {
        return mainFrameNetSource.continueSession()
    }

    override suspend fun getAnnouncements(): DataResult<AnnouncementList> {
        return mainFrameNetSource.getAnnouncements()
    }

    override fun getPreviousPackageName(): String? {
        return sharedPreferencesGet.getPreviousPackage()
    }

    override fun clearAppLogoUrl() {
        sharedPreferencesGet.clearAppLogoUrl()
    }

    /**
     * Together with `getLastSessionRefreshing`, this stores a timestamp the caller can compare
     * with the refresh period; this class does no comparison itself.
     */
    override fun setLastSessionRefreshingTime(currentTimeMillis: Long) {
        sharedPreferencesGet.setLastSessionRefreshingTime(currentTimeMillis)
    }

    override fun getLastSessionRefreshing(): Long {
        return sharedPreferencesGet.getLastSessionRefreshing()
    }

    override suspend fun refreshSession(): DataResult<Unit> {
        return mainFrameNetSource.refreshSession()
    }

    override fun getCurrentServerHost(): String {
        // Reads from the login network source, so after a redirect there both repositories report
        // the same host.
        return netDataSource.getCurrentServerHost()
    }

    override fun getCurrentServerURL(): URL {
        return netDataSource.getCurrentServerURL()
    }

    override fun recreateApiMechanism() {
        // Delegated to the main-frame source only; the login source's API setup is not touched
        // here.
        mainFrameNetSource.recreateApiMechanism()
    }

    override fun saveAppLanguage(language: String) {
        sharedPreferencesGet.saveAppLanguage(language)
    }
}
