/*
 * Contract for the main frame's data: which navigation items and features the session offers,
 * viewing statistics saved and sent, session refresh and continuation, announcements, and server
 * and app settings.
 */
package com.tordanor.android.base_core.domain.main_frame

import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.ChatUserData
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.announcement.AnnouncementList
import com.tordanor.android.base_core.domain.media.Stat
import java.net.URL

interface MainFrameRepository {
    fun getDisabledFeatures(showAppsSection: Boolean, isMobile: Boolean): MutableList<NavigationBarItems>
    fun changeTheme(appTheme: AppTheme)
    fun getCurrentPackage(): String?
    fun loginOutSide()
    fun getAllNavigationBarItems(): List<NavigationBarItems>
    fun saveStatistic(stats: List<Stat>)
    /**
     * Statistics kept from an earlier session; clearing is a separate call, so a caller can clear
     * them once sending has succeeded.
     */
    fun getOldSessionStatisticData(): Collection<Stat>
    fun clearOldSessionStatisticData()
    /**
     * Suspends, so it is called from a coroutine; headerRequestId goes with the request.
     */
    suspend fun sendStatistic(collection: Collection<Stat>, headerRequestId: String): DataResult<Unit>
    fun isFeaturedEnabled(): Boolean
    fun isTvEnable(): Boolean
    fun isEpgEnable(): Boolean
    fun isLibraryEnable(): Boolean
    fun isCatchupEnable(): Boolean
    fun isTvshowEnable(): Boolean
    fun isMoviesEnable(): Boolean
    fun isChatEnable(): Boolean
    fun getChatUserData(): ChatUserData
    fun getPinCode(): String?
    fun getRefreshSessionPeriodMin(): Long
    suspend fun continueSession(): DataResult<Unit>
    suspend fun getAnnouncements(): DataResult<AnnouncementList>
    fun getPreviousPackageName(): String?
    fun clearAppLogoUrl()
    /**
     * The stored refresh time and the period from getRefreshSessionPeriodMin are what a caller has
     * to decide when refreshSession is due.
     */
    fun setLastSessionRefreshingTime(currentTimeMillis: Long)
    fun getLastSessionRefreshing(): Long
    suspend fun refreshSession(): DataResult<Unit>
    fun getCurrentServerHost(): String
    fun getCurrentServerURL(): URL
    fun recreateApiMechanism()
    fun saveAppLanguage(language: String)
}
