/*
 * Declares the set of network operations the app can ask for: server address and redirect control,
 * login, session, registration and password steps, profiles, live TV and EPG, catch-up,
 * recordings, movies, TV shows, statistics and push tokens. Nearly every operation is a suspend
 * function that wraps its payload in DataResult. The exceptions are four non-suspending
 * server-control members and markMovieAsWatched. Many parameters share a type, so argument order
 * matters more than the compiler can check.
 */
package com.tordanor.android.repository.gateways.net

import com.tordanor.android.base_core.domain.ChatKeySet
import com.tordanor.android.base_core.domain.Content
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.FeaturesContentDTO
import com.tordanor.android.base_core.domain.IdDTO
import com.tordanor.android.base_core.domain.Profile
import com.tordanor.android.base_core.domain.Subscriber
import com.tordanor.android.base_core.domain.account.ChangePasswordDto
import com.tordanor.android.base_core.domain.account.ChangeUsernameDto
import com.tordanor.android.base_core.domain.announcement.AnnouncementList
import com.tordanor.android.base_core.domain.finger_print.FingerPrintConfig
import com.tordanor.android.base_core.domain.media.BannersNetResult
import com.tordanor.android.base_core.domain.media.Stat
import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_core.domain.movie.Vod
import com.tordanor.android.base_core.domain.push.PushToken
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchUpUrl
import com.tordanor.android.base_core.domain.tv_core.catchup.Catchup
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgrammeListWrapper
import com.tordanor.android.base_core.domain.tv_core.library.LibraryContent
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.base_core.domain.tv_core.live.RewindTVUrlContainer
import com.tordanor.android.base_core.domain.tv_core.live.TVUrl
import com.tordanor.android.base_core.domain.tv_show.TvShow
import com.tordanor.android.base_core.domain.tv_show.TvShowEpisode
import com.tordanor.android.base_core.domain.tv_show.TvShowSeason
import com.tordanor.android.library_core.LibraryRequestModel
import com.tordanor.android.library_core.entity.LibraryUrl
import com.tordanor.android.login_core.domain.FeaturesDataDto
import com.tordanor.android.login_core.domain.SocialLoginDto
import com.tordanor.android.login_core.entity.EmailConfirmationDto
import com.tordanor.android.login_core.entity.LoginAnnouncement
import com.tordanor.android.login_core.entity.LoginNetResult
import com.tordanor.android.login_core.entity.RegisterData
import com.tordanor.android.login_core.entity.RegisterStatus
import com.tordanor.android.repository.tv.TvChannelsDTO
import com.tordanor.android.tv_core.entity.UpdateTimeItem
import com.tordanor.android.vod_core.movies.entity.MovieCategory
import com.tordanor.android.vod_core.movies.entity.MovieUrl
import com.tordanor.android.vod_core.tv_show.TvShowRequestModel
import com.tordanor.android.vod_core.tv_show.entity.TvShowCategory
import com.tordanor.android.vod_core.tv_show.entity.TvShowUrl

import java.io.IOException
import java.net.URL
import java.util.HashMap

import kotlin.Unit

interface ApiGet {

    /**
     * These two getters and resetRedirect and reCreateApiMechanism do not suspend, so they can be
     * called from code outside a coroutine. The host comes back as a String and the full address
     * as java.net.URL.
     */
    fun getCurrentServerHost(): String
    fun getCurrentServerUrl(): URL

    suspend fun redirect(newServerUrl: String)
    /**
     * resetRedirect has a blocking form and a suspending twin, resetRedirectSuspend. Pick the one
     * that matches the caller's context.
     */
    fun resetRedirect()
    suspend fun resetRedirectSuspend()
    fun reCreateApiMechanism()

    @Throws(IOException::class)
    suspend fun getFeaturesInformation(platform: String?): DataResult<FeaturesDataDto>
    suspend fun getSocialLoginInformation(): DataResult<SocialLoginDto>
    suspend fun getAnnouncement(): DataResult<AnnouncementList>
    /**
     * The Unit type argument means there is no payload beyond what DataResult itself carries.
     */
    suspend fun acceptToA(): DataResult<Unit>
    suspend fun getToA(): DataResult<LoginAnnouncement>
    suspend fun continueSession(): DataResult<Unit>
    suspend fun refreshSession(): DataResult<Unit>
    suspend fun getLibraryRecords(requestBody: LibraryRequestModel): DataResult<LibraryContent>
    suspend fun getLibraryRecord(recordId: Int): DataResult<LibraryRecord>
    suspend fun getLibraryRecordUrl(recordId: Int): DataResult<LibraryUrl>
    /**
     * DataResult<Any> gives callers nothing typed to read without a cast. The same holds for the
     * favourite toggles and the other Any-typed results below.
     */
    suspend fun deleteLibraryRecord(recordId: Int): DataResult<Any>
    /**
     * The bulk delete takes whole LibraryRecord objects, while the single delete takes only an Int
     * id.
     */
    suspend fun deleteLibraryRecords(recordIds: List<LibraryRecord>): DataResult<Any>

    suspend fun getUpdateTimeForTvChannels(): DataResult<List<UpdateTimeItem>>
    /**
     * Despite its name, categoryId is a nullable list of TvCategory objects, so callers may pass
     * null or several categories.
     */
    suspend fun getTvChannelsList(categoryId: List<TvCategory>?): DataResult<TvChannelsDTO>
    suspend fun getTvCategoryList(allCategory: TvCategory?): DataResult<List<TvCategory>>
    /**
     * The dates are plain Strings, so their format is not enforced by this signature.
     */
    suspend fun getEpgProgrammes(channelsEpgIdList: List<String>, fromDate: String, toDate: String): DataResult<List<BaseEpgProgrammeListWrapper>>
    suspend fun getTVUrl(tvChannelId: Int): DataResult<TVUrl>
    suspend fun getRewindTVUrl(tvChannelId: Int, timeMillis: Long): DataResult<RewindTVUrlContainer>
    suspend fun continueRewindTVUrlAccessibility(baseUrl: String?, rewindTVUrlId: String?): DataResult<Boolean>
    /**
     * One Boolean picks the state to set, so a single method covers both adding and removing.
     */
    suspend fun addRemoveFavoritesStateChannels(channelId: Int, isFavorite: Boolean): DataResult<Any>
    suspend fun addRemoveFavoritesStateRadio(channelId: Int, isFavorite: Boolean): DataResult<Any>

    suspend fun addRemoveFavoritesStateTvShow(tvShowId: Int, isFavorite: Boolean): DataResult<Any>
    suspend fun getTvShowTrailerUrl(tvShowId: Int): DataResult<TvShowUrl>
    suspend fun getTvShowEpisodeUrl(tvShowId: Int, episodeId: Int): DataResult<TvShowUrl>
    suspend fun getTvShowsSeasons(tvShowId: Int, requestModel: TvShowRequestModel): DataResult<Content<TvShowSeason>>
    suspend fun getTvShowSeasonById(tvShowId: Int, seasonId: Int): DataResult<TvShowSeason>
    /**
     * Here requestModel comes first. In getTvShowsSeasons, tvShowId comes first.
     */
    suspend fun getTvShowEpisodesForSeason(requestModel: TvShowRequestModel, tvShowId: Int, seasonId: Int): DataResult<Content<TvShowEpisode>>
    suspend fun getTvShowEpisodes(requestModel: TvShowRequestModel, tvShowId: Int): DataResult<Content<TvShowEpisode>>
    /**
     * seasonId is nullable here and in addContinueWatchingEpisode and setTvShowWatchedState.
     * markTvShowSeasonedEpisodeAsWatched and getTvShowUrlForSeasonedEpisode require it.
     */
    suspend fun getTvShowEpisodeById(tvShowId: Int, seasonId: Int?, episodeId: Int): DataResult<TvShowEpisode>
    suspend fun getTvShowsUpdatedInfo(): DataResult<List<UpdateTimeItem>>
    suspend fun getTvShows(requestModel: TvShowRequestModel): DataResult<Content<TvShow>>
    suspend fun getTvShowsByIds(ids: List<Int>): DataResult<Content<TvShow>>
    suspend fun markTvShowEpisodeAsWatched(tvShowId: Int, episodeId: Int): DataResult<Any>
    suspend fun markTvShowSeasonedEpisodeAsWatched(tvShowId: Int, seasonId: Int, episodeId: Int): DataResult<Any>
    suspend fun getTvShowsCategories(): DataResult<List<TvShowCategory>>
    suspend fun getTvShowsSubCategories(categoryId: Int): DataResult<List<TvShowCategory>>
    /**
     * Argument order here is tvShowId, episodeId, seasonId, unlike the tvShowId, seasonId,
     * episodeId order used elsewhere. All three are Int, so a swap still compiles.
     */
    suspend fun getTvShowUrlForSeasonedEpisode(tvShowId: Int, episodeId: Int, seasonId: Int): DataResult<TvShowUrl>

    //video on demand
    suspend fun getMoviesIdsOnly(): DataResult<List<IdDTO>>
    suspend fun getMoviesUpdatedInfo(): DataResult<List<UpdateTimeItem>>
    /**
     * page and loadSize are Strings here but Int in getVodContinueWatching. searchStr defaults to
     * null, and overriding implementations inherit that default without restating it. Because a
     * required parameter follows it, a caller that omits searchStr must pass isFavoriteOnly by
     * name.
     */
    suspend fun getMoviePage(
        page: String,
        loadSize: String,
        categoryId: String,
        searchStr: String? = null,
        isFavoriteOnly: Boolean
    ): DataResult<Content<Movie>>

    suspend fun getMovieUrl(id: Int): DataResult<MovieUrl>
    /**
     * isWatched is a nullable Boolean, so callers can pass true, false or null alongside
     * isFavorite.
     */
    suspend fun addRemoveFavoritesWatchedStateMovie(vodId: Int, isFavorite: Boolean, isWatched: Boolean?): DataResult<Any>
    /**
     * This is the only data call with no DataResult, so a caller's only signal is whether it
     * returns or throws.
     */
    suspend fun markMovieAsWatched(id: Int)
    suspend fun addContinueWatchingMovie(id: Int, stoppedTime: Int): DataResult<Unit>
    suspend fun getMovieTrailerUrl(id: Int): DataResult<MovieUrl>
    suspend fun getVodContinueWatching(
        page: Int,
        loadSize: Int,
        sortBy: String,
        sortOrder: String
    ): DataResult<Content<Vod>>

    suspend fun addContinueWatchingEpisode(
        tvShowId: Int,
        seasonId: Int?,
        episodeId: Int,
        stoppedTime: Int
    ): DataResult<Unit>

    suspend fun getAllCarouselsFeatured(dateTime: String?): DataResult<List<FeaturesContentDTO>>

    /**
     * isWithSeason is passed separately from the nullable seasonId, so the caller sets both.
     */
    suspend fun setTvShowWatchedState(
        tvShowId: Int,
        seasonId: Int?,
        episodeId: Int,
        isWithSeason: Boolean
    ): DataResult<Boolean>

    //Auth
    suspend fun retrieveVerifyCode(platform: String?, id: String?): DataResult<Any>
    suspend fun sendVerifyCode(
        platform: String?,
        id: String?,
        code: String?
    ): DataResult<EmailConfirmationDto>

    suspend fun registerSubscriber(platform: String?, subscriber: Subscriber?): DataResult<RegisterData>

    suspend fun initiateResetPasswordProcess(platform: String?, account: String?): DataResult<RegisterData>
    suspend fun confirmResetPasswordCode(
        platform: String?,
        seasonId: String?,
        resetCode: String?
    ): DataResult<Any>

    suspend fun resetPassword(
        platform: String?,
        seasonId: String?,
        password: String?,
        resetCode: String?
    ): DataResult<Any>

    /**
     * Unlike the neighbouring password steps, this returns a Long payload.
     */
    suspend fun retrievePasswordVerifyCode(
        platform: String?,
        seasonId: String?,
        email: String?
    ): DataResult<Long>

    suspend fun logout(): DataResult<Unit>
    /**
     * startTime and endTime are Longs, and the new recording's id comes back as IdDTO.
     */
    suspend fun startProgrammeRecord(
        channelId: Int,
        startTime: Long,
        endTime: Long
    ): DataResult<IdDTO>

    suspend fun getProfiles(): DataResult<List<Profile>>
    suspend fun createProfile(name: String?): DataResult<Profile>
    /**
     * Both the old and the new Profile are passed, so the implementation can compare them.
     */
    suspend fun updateProfile(
        oldProfile: Profile,
        newProfile: Profile
    ): DataResult<String>

    suspend fun activateProfile(profileId: String?): DataResult<String>
    suspend fun deleteProfile(profileId: String?): DataResult<String>
    /**
     * This returns only an IdDTO, while createProfile returns a full Profile.
     */
    suspend fun createFirstProfile(defaultName: String?): DataResult<IdDTO>

    /**
     * All eleven parameters are nullable Strings, so any two swapped positions still compile.
     * Named arguments keep calls correct.
     */
    suspend fun login(
        macAddress: String?,
        serialNumber: String?,
        pid: String?,
        userName: String?,
        password: String?,
        linkCode: String?,
        deviceModel: String?,
        securityCode: String?,
        authCode: String?,
        deviceType: String?,
        accessToken: String?
    ): DataResult<LoginNetResult>

    suspend fun getMovieCategoryList(): DataResult<List<MovieCategory>>

    /**
     * The result is typed as java.util.HashMap rather than Map, so implementations must build that
     * exact class.
     */
    suspend fun getCountries(platform: String?): DataResult<HashMap<String, String>>
    suspend fun getBanners(): DataResult<BannersNetResult>
    @Throws(IOException::class)
    suspend fun changePassword(
        platform: String?,
        changePasswordDto: ChangePasswordDto?
    ): DataResult<Any>

    @Throws(IOException::class)
    suspend fun changeUsername(platform: String?, usernameDto: ChangeUsernameDto?): DataResult<Any>

    @Throws(IOException::class)
    suspend fun checkRegisterStatus(
        platform: String?, id: String?, subscriber: Subscriber?,
        macAddress: String?, serialNumber: String?,
    ): DataResult<RegisterStatus>

    /**
     * Statistics are sent as a Collection of Stat together with a separate String request id.
     */
    suspend fun sendStatistic(collection: Collection<Stat>, headerRequestId: String): DataResult<Unit>


    suspend fun getFingerPrintConfig(): DataResult<FingerPrintConfig>

    suspend fun getChatKeySet(): DataResult<ChatKeySet>
    /**
     * All three ids are Int, and their order here (programme, catch-up, channel) differs from
     * getProgrammesForCatchup's (channel, catch-up). Mixing them up compiles silently.
     */
    suspend fun getProgrammesCatchUpUrl(
        catchUpProgrammeId: Int,
        catchupId: Int,
        channelId: Int
    ): DataResult<CatchUpUrl>

    /**
     * Programmes come back grouped under Long keys, with one list per key.
     */
    suspend fun getProgrammesForCatchup(
        channelId: Int,
        cathupId: Int
    ): DataResult<Map<Long, List<CatchupProgramme>>>

    suspend fun getAvailableCathupsForPackage(): DataResult<List<Catchup>>
    suspend fun sendPushToken(token: PushToken): DataResult<Unit>
}
