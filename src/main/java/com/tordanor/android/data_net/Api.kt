/*
 * Declares the Retrofit service interface that the data layer uses for every backend call;
 * Retrofit builds the implementation from the annotations. Each suspend method issues one HTTP
 * request and returns a retrofit2.Response wrapping a PayloadContainerResponse. Because of that
 * wrapper, HTTP error statuses arrive as an unsuccessful Response whose errorBody the caller must
 * inspect, while network or conversion failures still throw from the suspend call. Every method
 * also carries either the V3 annotation or a V2 annotation with a type string, and many features
 * exist as both an api/media-style V2 route and an api/v3 route. Routes that begin with a
 * {platform} or {devicetype} segment place that value ahead of the api path.
 */
package com.tordanor.android.data_net

import com.tordanor.android.base_core.domain.announcement.AnnouncementList
import com.tordanor.android.base_core.domain.media.Stat
import com.tordanor.android.data_net.banners.Banners
import com.tordanor.android.data_net.base.entity.BaseIdResponse
import com.tordanor.android.data_net.base.entity.ContentResponse
import com.tordanor.android.data_net.base.entity.PayloadContainerResponse
import com.tordanor.android.data_net.base.entity.UrlResponse
import com.tordanor.android.data_net.base.entity.requestBody.FavoriteBaseTypeRequestBody
import com.tordanor.android.data_net.base.entity.requestBody.WatchedFavoriteMovieTypeRequestBody
import com.tordanor.android.data_net.carousels.FeaturedCarouselsResponse
import com.tordanor.android.data_net.catchups.CatchupPayload
import com.tordanor.android.data_net.catchups.CatchupProgrammePayloadResponse
import com.tordanor.android.data_net.epg.EpgProgrammeResponse
import com.tordanor.android.data_net.epg.EpgRequest
import com.tordanor.android.data_net.fingerprint.entity.FingerPrintPayloadResponse
import com.tordanor.android.data_net.in_app_registration.request.ChangePasswordRequest
import com.tordanor.android.data_net.in_app_registration.request.ChangeUsernameRequest
import com.tordanor.android.data_net.in_app_registration.request.CheckRegisterRequestBody
import com.tordanor.android.data_net.in_app_registration.request.ConfirmResetPasswordRequestBody
import com.tordanor.android.data_net.in_app_registration.request.EmailRequestDto
import com.tordanor.android.data_net.in_app_registration.request.EmailVerificationDtoRequest
import com.tordanor.android.data_net.in_app_registration.request.IdRequestBody
import com.tordanor.android.data_net.in_app_registration.request.NewPasswordRequestBody
import com.tordanor.android.data_net.in_app_registration.request.SubscriberRequestBody
import com.tordanor.android.data_net.in_app_registration.response.ConfirmationEmailResponse
import com.tordanor.android.data_net.in_app_registration.response.FeaturesDataResponse
import com.tordanor.android.data_net.in_app_registration.response.RegisterStatusResponse
import com.tordanor.android.data_net.in_app_registration.response.SocialLoginResponse
import com.tordanor.android.data_net.in_app_registration.response.SubscriberEntityResponse
import com.tordanor.android.data_net.library.request.LibraryRequestBody
import com.tordanor.android.data_net.library.response.LibraryContentResponse
import com.tordanor.android.data_net.library.response.LibraryRecordResponse
import com.tordanor.android.data_net.login.entity.CountriesPayloadResponse
import com.tordanor.android.data_net.login.entity.LoginPayloadResponse
import com.tordanor.android.data_net.login.entity.LoginRequestData
import com.tordanor.android.data_net.login.entity.ProfileEntityResponse
import com.tordanor.android.data_net.login.entity.PubNubResponse
import com.tordanor.android.data_net.login.entity.ToAAccept
import com.tordanor.android.data_net.login.entity.UpdateProfileRequestBody
import com.tordanor.android.data_net.movie.entity.MovieContentItemResponse
import com.tordanor.android.data_net.push.PushTokenEntity
import com.tordanor.android.data_net.tv.entity.RewindRequestChannelUrlBody
import com.tordanor.android.data_net.tv.entity.TvCategoryResponse
import com.tordanor.android.data_net.tv.entity.TvChannelsResponse
import com.tordanor.android.data_net.tv.entity.TvRewindResponse
import com.tordanor.android.data_net.tv.entity.UpdateTimeResponse
import com.tordanor.android.data_net.tv_shows.entity.TvShowEpisodeResponse
import com.tordanor.android.data_net.tv_shows.entity.TvShowItemResponse
import com.tordanor.android.data_net.tv_shows.entity.TvShowSeasonResponse
import com.tordanor.android.data_net.vods.OnDemandCategoryResponse
import com.tordanor.android.data_net.vods.VodContinueWatchingRequestBody
import com.tordanor.android.data_net.vods.VodContinueWatchingResponse

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface Api {

    // region LOGIN SCREEN

    @V3
    @Headers("Accept: application/json", "charset: UTF-8")
    @POST("{devicetype}/auth")
    suspend fun login(@Path("devicetype") deviceType: String?,
                      @Body user: LoginRequestData
    ): Response<PayloadContainerResponse<LoginPayloadResponse>>

    /**
     * The platform argument becomes the first path segment, so platform "x" requests x/api/v3/info
     * under the base URL. The Accept header here carries the charset as a parameter, whereas
     * methods using the two-string form send a separate header literally named charset.
     */
    @GET("{platform}/api/v3/info")
    @V3
    @Headers("Accept: application/json;charset=UTF-8")
    suspend fun getCountries(@Path("platform") platform: String?
    ): Response<PayloadContainerResponse<CountriesPayloadResponse>>

    @V3
    @Headers("Accept: application/json;charset=UTF-8")
    @POST("api/v3/session/refresh")
    suspend fun refreshSession(): Response<PayloadContainerResponse<ResponseBody>>

    /**
     * Only the static headers go out with this request. The PubNubResponse payload holds the chat
     * keyset returned by the server.
     */
    @V3
    @GET("api/v3/chat/pubnub/keyset")
    @Headers("Accept: application/json", "charset: UTF-8")
    suspend fun getChatKeys(): Response<PayloadContainerResponse<PubNubResponse>>

    /**
     * Unlike the other session calls, this route has no api/ prefix and carries a V2 annotation.
     * Like refreshSession, it POSTs with a zero-length body.
     */
    @POST("logout")
    @V2(type = "Response_Body")
    @Headers("Accept: application/json;charset=UTF-8")
    suspend fun logout(): Response<PayloadContainerResponse<ResponseBody>>

    // endregion

    // region PROFILE SCREEN

    @V3
    @GET("api/v3/profiles")
    @Headers("Accept: application/json;charset=UTF-8")
    suspend fun getProfiles(): Response<PayloadContainerResponse<List<ProfileEntityResponse>>>

    @V3
    @PATCH("api/v3/profiles/{profileId}/active")
    @Headers("Accept: application/json;charset=UTF-8")
    suspend fun activateProfile(@Path("profileId") profileId: String?): Response<PayloadContainerResponse<ProfileEntityResponse>>

    /**
     * The request goes out as an UpdateProfileRequestBody, but the reply is read as the full
     * ProfileEntityResponse, so the two types can differ in their fields.
     */
    @PUT("api/v3/profiles/{profileId}")
    @V3
    @Headers("Accept: application/json;charset=UTF-8")
    suspend fun updateProfile(@Path("profileId") profileId: String?,
                              @Body profile: UpdateProfileRequestBody
    ): Response<PayloadContainerResponse<ProfileEntityResponse>>

    /**
     * This method posts a ProfileEntityResponse, the same type it reads back, whereas
     * updateProfile sends a separate request type. No id goes in the path, so the server assigns
     * one.
     */
    @V3
    @POST("api/v3/profiles")
    @Headers("Accept: application/json;charset=UTF-8")
    suspend fun createFirstProfile(@Body profile: ProfileEntityResponse
    ): Response<PayloadContainerResponse<ProfileEntityResponse>>

    /**
     * This fetches a single profile by id. The V3 annotation sits last here, and the order of
     * annotations does not matter to Retrofit.
     */
    @GET("api/v3/profiles/{profileId}")
    @Headers("Accept: application/json;charset=UTF-8")
    @V3
    suspend fun getProfile(@Path("profileId") profileId: String?
    ): Response<PayloadContainerResponse<ProfileEntityResponse>>

    /**
     * The DELETE still expects a ProfileEntityResponse payload, unlike the library deletes, which
     * read a raw ResponseBody.
     */
    @DELETE("api/v3/profiles/{profileId}")
    @Headers("Accept: application/json;charset=UTF-8")
    @V3
    suspend fun deleteProfile(@Path("profileId") profileId: String?
    ): Response<PayloadContainerResponse<ProfileEntityResponse>>

    // endregion

    // region TV SCREEN

    @POST("api/v3/device/push_token")
    @V3
    @Headers("Accept: application/json", "charset: UTF-8")
    suspend fun sendPushToken(@Body token: PushTokenEntity): Response<PayloadContainerResponse<ResponseBody>>

    /**
     * The query string is fixed inside the path: idsOnly is sent as a bare flag with no value,
     * alongside type=TV. The call yields the same UpdateTimeResponse list as the V3 call below.
     */
    @V2(type = "TV_UPDATE_TIME")
    @GET("api/media/channels?idsOnly&type=TV")
    @Headers("Accept: application/json", "charset: UTF-8")
    suspend fun getUpdateInfoForChannelsV2(): Response<PayloadContainerResponse<List<UpdateTimeResponse>>>

    /**
     * The bare updatedTimeOnly flag on the same route that getTvChannelsList uses makes this
     * return update-time entries instead of full channel objects.
     */
    @GET("api/v3/channels/tv?updatedTimeOnly")
    @V3
    @Headers("Accept: application/json", "charset: UTF-8")
    suspend fun getUpdateInfoForChannels(): Response<PayloadContainerResponse<List<UpdateTimeResponse>>>

    /**
     * Each map entry becomes one query parameter, in the map's iteration order. Retrofit rejects a
     * null key or value, and an empty map sends the bare route. Example: mapOf("page" to "1")
     * requests api/v3/channels/tv?page=1.
     */
    @V3
    @GET("api/v3/channels/tv")
    @Headers("Accept: application/json", "charset: UTF-8")
    suspend fun getTvChannelsList(@QueryMap params: Map<String, String>): Response<PayloadContainerResponse<List<TvChannelsResponse>>>

    /**
     * This is the V2 counterpart of getTvChannelsList, with the same map handling and the same
     * response type. The trailing slash is kept, so the URL reads api/media/channels/?key=value.
     */
    @GET("api/media/channels/")
    @V2(type = "TV")
    @Headers("Accept: application/json", "charset: UTF-8")
    suspend fun getTvChannelsListV2(@QueryMap params: Map<String, String>): Response<PayloadContainerResponse<List<TvChannelsResponse>>>

    /**
     * This is a plain V2 GET with no parameters that returns the whole category list in one
     * payload.
     */
    @GET("api/media/tv/categories")
    @V2(type = "TV_CATEGORY")
    @Headers("Accept: application/json", "charset: UTF-8")
    suspend fun getTvCategoryList(): Response<PayloadContainerResponse<List<TvCategoryResponse>>>

    /**
     * The only POST among the listing calls, because the request criteria travel in the EpgRequest
     * body. The payload maps string keys to programme lists, so the caller looks up each key and
     * must handle keys that are missing or empty.
     */
    @POST("api/media/tv/epg")
    @V2(type = "EPG")
    @Headers("Accept: application/json", "charset: UTF-8")
    suspend fun getEPG(@Body epgRequestData: EpgRequest): Response<PayloadContainerResponse<Map<String, List<EpgProgrammeResponse>>>>

    /**
     * The channel id is an Int put into the path; for example, 42 gives api/v3/channels/tv/42/url.
     * The same UrlResponse wrapper is returned for VOD, trailer, episode and library record URLs.
     */
    @GET("api/v3/channels/tv/{channelId}/url")
    @V3
    @Headers("Accept: application/json", "charset: UTF-8")
    suspend fun getTVUrl(@Path("channelId") tvChannelId: Int
    ): Response<PayloadContainerResponse<UrlResponse>>

    /**
     * This takes no arguments and returns the list of catch-up entries for the whole account in
     * one response.
     */
    @GET("api/v3/channels/tv/catchups")
    @V3
    @Headers("Accept: application/json", "charset: UTF-8")
    suspend fun getAllAvailableCathupsForPackage()
            : Response<PayloadContainerResponse<List<CatchupPayload>>>

    /**
     * Both ids are required Ints. Example: channel 10 with catch-up 2 gives
     * api/v3/channels/tv/10/catchups/2/programmes.
     */
    @GET("api/v3/channels/tv/{channelId}/catchups/{catchupId}/programmes")
    @V3
    @Headers("Accept: application/json", "charset: UTF-8")
    suspend fun getProgrammesForCatchup(@Path("channelId") channelId: Int,
                                        @Path("catchupId") catchupId: Int
    ): Response<PayloadContainerResponse<List<CatchupProgrammePayloadResponse>>>

    /**
     * Retrofit binds path values by name, not by argument position, so the reversed argument order
     * still builds the right URL. Example: getCatchUpUrl(5, 2, 10) requests
     * api/v3/channels/tv/10/catchups/2/programmes/5/url.
     */
    @GET("api/v3/channels/tv/{channelId}/catchups/{catchupId}/programmes/{programmeId}/url")
    @V3
    @Headers("Accept: application/json", "charset: UTF-8")
    suspend fun getCatchUpUrl(@Path("programmeId") catchUpProgrammeId: Int,
                              @Path("catchupId") catchupId: Int,
                              @Path("channelId") channelId: Int
    ): Response<PayloadContainerResponse<UrlResponse>>

    /**
     * This V2 route takes the channel id in the path and the rewind details in a POST body. It
     * answers with TvRewindResponse rather than the UrlResponse used by the V3 URL calls.
     */
    @POST("api/media/channels/{channelId}/rewind")
    @V2(type = "TV_URL_REWIND_RESPONSE")
    @Headers("Accept: application/json", "charset: UTF-8")
    suspend fun getRewindTVUrl(@Path("channelId") tvChannelId: Int,
                               @Body rewindRequestChannelUrlBody: RewindRequestChannelUrlBody
    ): Response<PayloadContainerResponse<TvRewindResponse>>

    /**
     * The same FavoriteBaseTypeRequestBody serves radio channels and TV shows. Only the route
     * changes between them, and the reply is kept as a raw ResponseBody.
     */
    @PATCH("api/v3/channels/tv/{channelId}")
    @V3
    @Headers("Accept: application/json;charset=UTF-8")
    suspend fun addRemoveFavoritesStateChannels(@Path("channelId") channelId: Int,
                                                @Body body: FavoriteBaseTypeRequestBody
    ): Response<PayloadContainerResponse<ResponseBody>>

    /**
     * This has the same shape as addRemoveFavoritesStateChannels, but on the radio channel route.
     */
    @PATCH("api/v3/channels/radio/{channelId}")
    @V3
    @Headers("Accept: application/json;charset=UTF-8")
    suspend fun addRemoveFavoritesStateRadio(@Path("channelId") channelId: Int,
                                             @Body body: FavoriteBaseTypeRequestBody
    ): Response<PayloadContainerResponse<ResponseBody>>

    // endregion

    // region MOVIE

    @GET("api/v3/vods")
    @V3
    @Headers("Accept: application/json", "charset: UTF-8")
    suspend fun getMovieList(@QueryMap params: Map<String, String>
    ): Response<PayloadContainerResponse<ContentResponse<MovieContentItemResponse>>>

    /**
     * It returns the same paged ContentResponse as getMovieList but uses the V2 route with type
     * VOD_PAGE, and it builds its query from the map the same way.
     */
    @GET("api/media/vods")
    @V2(type = "VOD_PAGE")
    @Headers("Accept: application/json", "charset: UTF-8")
    suspend fun getMovieListV2(@QueryMap params: Map<String, String>): Response<PayloadContainerResponse<ContentResponse<MovieContentItemResponse>>>

    /**
     * This hits the same api/media/vods route as getMovieListV2. What sets it apart here is the V2
     * type VOD_ID and the expected payload, a flat list of ids instead of a page. Retrofit only
     * reads the mutable map and never changes it.
     */
    @GET("api/media/vods")
    @Headers("Accept: application/json", "charset: UTF-8")
    @V2(type = "VOD_ID")
    suspend fun getMoviesListIds(@QueryMap params: MutableMap<String, String>): Response<PayloadContainerResponse<List<BaseIdResponse>>>

    /**
     * This is the V3 counterpart of getMoviesListIds. It shares its route with getMovieList but
     * reads the reply as a flat id list.
     */
    @GET("api/v3/vods")
    @V3
    @Headers("Accept: application/json", "charset: UTF-8")
    suspend fun getMoviesListIdsV3(@QueryMap params: MutableMap<String, String>): Response<PayloadContainerResponse<List<BaseIdResponse>>>

    /**
     * This uses the same bare updatedTimeOnly flag as the channel and TV show update calls and
     * returns UpdateTimeResponse entries.
     */
    @GET("api/v3/vods?updatedTimeOnly")
    @V3
    @Headers("Accept: application/json", "charset: UTF-8")
    suspend fun getMovieListUpdatedInfo(): Response<PayloadContainerResponse<List<UpdateTimeResponse>>>

    /**
     * The trailing slash is kept as written. The reply is a plain list, whereas TV show categories
     * come wrapped in a ContentResponse.
     */
    @GET("api/media/vods/categories/")
    @Headers("Accept: application/json", "charset: UTF-8")
    @V2(type = "VOD_CATEGORY")
    suspend fun getMovieCategories(): Response<PayloadContainerResponse<List<OnDemandCategoryResponse>>>

    /**
     * This PATCH sends a WatchedFavoriteMovieTypeRequestBody, a different type from the
     * FavoriteBaseTypeRequestBody used for channels and shows, to the single VOD resource.
     */
    @V3
    @PATCH("api/v3/vods/{vodId}")
    @Headers("Accept: application/json;charset=UTF-8")
    suspend fun addRemoveFavoritesWatchedStateMovie(@Path("vodId") vodId: Int,
                                                    @Body requestBody: WatchedFavoriteMovieTypeRequestBody
    ): Response<PayloadContainerResponse<ResponseBody>>

    /**
     * The vod id is an Int path value; for example, 15 gives api/v3/vods/15/url.
     */
    @V3
    @GET("api/v3/vods/{vodId}/url")
    @Headers("Accept: application/json", "charset: UTF-8")
    suspend fun getMovieUrl(@Path("vodId") vodId: Int): Response<PayloadContainerResponse<UrlResponse>>

    /**
     * This POST to a V2 route has no body, so Retrofit sends zero bytes. The VOD id in the path is
     * the only input.
     */
    @V2(type = "Response_Body")
    @POST("api/media/vods/{vodId}/watched")
    @Headers("Accept: application/json;charset=UTF-8")
    suspend fun markMovieAsWatched(@Path("vodId") vodId: Int): Response<PayloadContainerResponse<ResponseBody>>

    /**
     * This shares the UrlResponse payload with getMovieUrl and differs only by the trailer segment
     * in the route.
     */
    @V3
    @GET("api/v3/vods/{vodId}/trailer/url")
    @Headers("Accept: application/json", "charset: UTF-8")
    suspend fun getMovieTrailerUrl(@Path("vodId") vodId: Int): Response<PayloadContainerResponse<UrlResponse>>

    /**
     * The PUT replaces the continue-watching entry for one VOD. Its body type is the same one the
     * episode continue-watching calls send.
     */
    @V3
    @Headers("Accept: application/json", "charset: UTF-8")
    @PUT("api/v3/vods/{vodId}/continue-watching")
    suspend fun setStoppedTimeForMovie(@Path("vodId") vodId: Int,
                                       @Body body: VodContinueWatchingRequestBody
    ): Response<PayloadContainerResponse<ResponseBody>>

    // endregion

    // region TV_SHOWS

    @GET("api/v3/tvshows?updatedTimeOnly")
    @Headers("Accept: application/json", "charset: UTF-8")
    @V3
    suspend fun getTvShowListUpdatedInfo(): Response<PayloadContainerResponse<List<UpdateTimeResponse>>>

    /**
     * Unlike getMovieCategories, the categories arrive inside a ContentResponse, so callers unwrap
     * one more level.
     */
    @GET("api/v3/tvshows/categories")
    @Headers("Accept: application/json;charset=UTF-8")
    @V3
    suspend fun getTvShowsCategories(): Response<PayloadContainerResponse<ContentResponse<OnDemandCategoryResponse>>>

    @GET("api/v3/tvshows/categories/{categoryId}/subcategories")
    @Headers("Accept: application/json;charset=UTF-8")
    @V3
    suspend fun getTvShowsSubCategories(@Path("categoryId") count: Int
    ): Response<PayloadContainerResponse<ContentResponse<OnDemandCategoryResponse>>>

    /**
     * This builds the same request as getTvShowsByIds. Each id becomes its own ids parameter, so
     * [4, 9] gives ?ids=4&ids=9, and an empty list adds no ids parameter at all.
     */
    @GET("api/v3/tvshows")
    @Headers("Accept: application/json;charset=UTF-8")
    @V3
    suspend fun getTvShowsListByIds(@Query("ids") ids: List<Int>): Response<PayloadContainerResponse<ContentResponse<TvShowItemResponse>>>

    /**
     * This overload differs from the next one by its extra onlyFavorites argument and a non-null
     * count. Null q or onlyFavorites values are dropped, while categoryId is always sent. Example:
     * (20, 1, null, "name", "asc", 3, null) gives
     * ?count=20&page=1&sort-by=name&sort-order=asc&categoryId=3.
     */
    @GET("api/v3/tvshows")
    @Headers("Accept: application/json;charset=UTF-8")
    @V3
    suspend fun getTvShows(@Query("count") count: Int,
                           @Query("page") page: Int,
                           @Query("q") q: String?,
                           @Query("sort-by") sortBy: String,
                           @Query("sort-order") sortOrder: String,
                           @Query("categoryId") categoryId: Int,
                           @Query("only-favorites") onlyFavorites: String?
    ): Response<PayloadContainerResponse<ContentResponse<TvShowItemResponse>>>

    /**
     * Kotlin picks this overload when six arguments are passed. Here count may be null, in which
     * case the count parameter is omitted, and there is no only-favorites parameter.
     */
    @GET("api/v3/tvshows")
    @Headers("Accept: application/json;charset=UTF-8")
    @V3
    suspend fun getTvShows(@Query("count") count: Int?,
                           @Query("page") page: Int,
                           @Query("q") q: String?,
                           @Query("sort-by") sortBy: String,
                           @Query("sort-order") sortOrder: String,
                           @Query("categoryId") categoryId: Int
    ): Response<PayloadContainerResponse<ContentResponse<TvShowItemResponse>>>

    /**
     * Each list element becomes a repeated ids query parameter, and the result is a paged
     * ContentResponse of shows.
     */
    @GET("api/v3/tvshows")
    @Headers("Accept: application/json;charset=UTF-8")
    @V3
    suspend fun getTvShowsByIds(@Query("ids") ids: List<Int>): Response<PayloadContainerResponse<ContentResponse<TvShowItemResponse>>>

    /**
     * This pages through the seasons of one show. Count, page and both sort values are always
     * sent, and q only when it is not null.
     */
    @GET("api/v3/tvshows/{tvShowId}/seasons")
    @Headers("Accept: application/json;charset=UTF-8")
    @V3
    suspend fun getTvShowsSeasons(@Path("tvShowId") tvShowId: Int,
                                  @Query("count") count: Int,
                                  @Query("page") page: Int,
                                  @Query("q") q: String?,
                                  @Query("sort-by") sortBy: String,
                                  @Query("sort-order") sortOrder: String
    ): Response<PayloadContainerResponse<ContentResponse<TvShowSeasonResponse>>>

    /**
     * The seasonId is nested under tvShowId, so both must belong together for the route to name a
     * real season.
     */
    @GET("api/v3/tvshows/{tvShowId}/seasons/{seasonId}")
    @Headers("Accept: application/json;charset=UTF-8")
    @V3
    suspend fun getTvShowSeasonById(@Path("tvShowId") tvShowId: Int,
                                    @Path("seasonId") seasonId: Int
    ): Response<PayloadContainerResponse<TvShowSeasonResponse>>

    /**
     * This is the season-scoped route for one episode. The getTvShowEpisodeById variant reaches
     * the same kind of entity without a season segment.
     */
    @GET("api/v3/tvshows/{tvShowId}/seasons/{seasonId}/episodes/{episodeId}")
    @Headers("Accept: application/json;charset=UTF-8")
    @V3
    suspend fun getTvShowEpisodeByIdWithSeason(@Path("tvShowId") tvShowId: Int,
                                               @Path("seasonId") seasonId: Int,
                                               @Path("episodeId") episodeId: Int
    ): Response<PayloadContainerResponse<TvShowEpisodeResponse>>

    /**
     * It returns the same TvShowEpisodeResponse as the season-scoped lookup, for shows addressed
     * without a season.
     */
    @GET("api/v3/tvshows/{tvShowId}/episodes/{episodeId}")
    @Headers("Accept: application/json;charset=UTF-8")
    @V3
    suspend fun getTvShowEpisodeById(@Path("tvShowId") tvShowId: Int, @Path("episodeId") episodeId: Int)
            : Response<PayloadContainerResponse<TvShowEpisodeResponse>>

    /**
     * This uses the same paging and sorting query rules as getTvShowsSeasons, applied to episodes
     * listed directly under a show.
     */
    @GET("api/v3/tvshows/{tvShowId}/episodes")
    @Headers("Accept: application/json;charset=UTF-8")
    @V3
    suspend fun getTvShowEpisodes(@Path("tvShowId") tvShowId: Int,
                                  @Query("count") count: Int,
                                  @Query("page") page: Int,
                                  @Query("q") q: String?,
                                  @Query("sort-by") sortBy: String,
                                  @Query("sort-order") sortOrder: String
    ): Response<PayloadContainerResponse<ContentResponse<TvShowEpisodeResponse>>>

    /**
     * Two path ids plus the paging query. Example: show 1, season 3, count 10, page 0 gives
     * api/v3/tvshows/1/seasons/3/episodes?count=10&page=0&sort-by=…&sort-order=…
     */
    @GET("api/v3/tvshows/{tvShowId}/seasons/{seasonId}/episodes")
    @Headers("Accept: application/json;charset=UTF-8")
    @V3
    suspend fun getTvShowEpisodesForSeason(@Path("tvShowId") tvShowId: Int,
                                           @Path("seasonId") seasonId: Int,
                                           @Query("count") count: Int,
                                           @Query("page") page: Int,
                                           @Query("q") q: String?,
                                           @Query("sort-by") sortBy: String,
                                           @Query("sort-order") sortOrder: String
    ): Response<PayloadContainerResponse<ContentResponse<TvShowEpisodeResponse>>>

    /**
     * Path values are bound by name, so the argument order (show, episode, season) does not
     * matter. Example: (1, 7, 3) requests api/v3/tvshows/1/seasons/3/episodes/7/url.
     */
    @GET("api/v3/tvshows/{tvShowId}/seasons/{seasonId}/episodes/{episodeId}/url")
    @Headers("Accept: application/json", "charset: UTF-8")
    @V3
    suspend fun getTvShowUrlForSeasonedEpisode(@Path("tvShowId") tvShowId: Int,
                                               @Path("episodeId") episodeId: Int,
                                               @Path("seasonId") seasonId: Int
    ): Response<PayloadContainerResponse<UrlResponse>>

    /**
     * This is the route for an episode's URL without a season segment. The UrlResponse payload
     * matches the other URL calls.
     */
    @GET("api/v3/tvshows/{tvShowId}/episodes/{episodeId}/url")
    @Headers("Accept: application/json", "charset: UTF-8")
    @V3
    suspend fun getTvShowEpisodeUrl(@Path("tvShowId") tvShowId: Int,
                                    @Path("episodeId") episodeId: Int): Response<PayloadContainerResponse<UrlResponse>>

    /**
     * This is a GET on the same path that setTvShowEpisodeWatchedState POSTs to. The two methods
     * differ only in the HTTP verb and the Accept header form.
     */
    @GET("api/v3/tvshows/{tvShowId}/episodes/{episodeId}/watched")
    @Headers("Accept: application/json", "charset: UTF-8")
    @V3
    suspend fun markTvShowEpisodeAsWatched(@Path("tvShowId") tvShowId: Int,
                                           @Path("episodeId") episodeId: Int
    ): Response<PayloadContainerResponse<ResponseBody>>

    @POST("api/v3/tvshows/{tvShowId}/episodes/{episodeId}/watched")
    @Headers("Accept: application/json;charset=UTF-8")
    @V3
    suspend fun setTvShowEpisodeWatchedState(@Path("tvShowId") tvShowId: Int,
                                             @Path("episodeId") episodeId: Int
    ): Response<PayloadContainerResponse<ResponseBody>>

    /**
     * This is the season-scoped GET twin of setTvShowEpisodeWatchedStateWithSeason and shares its
     * path exactly.
     */
    @GET("api/v3/tvshows/{tvShowId}/seasons/{seasonId}/episodes/{episodeId}/watched")
    @Headers("Accept: application/json", "charset: UTF-8")
    @V3
    suspend fun markTvShowSeasonedEpisodeAsWatched(@Path("tvShowId") tvShowId: Int,
                                                   @Path("seasonId") seasonId: Int,
                                                   @Path("episodeId") episodeId: Int
    ): Response<PayloadContainerResponse<ResponseBody>>

    /**
     * This season-scoped POST sends an empty body. The three path ids are bound by name in the
     * order of the URL.
     */
    @POST("api/v3/tvshows/{tvShowId}/seasons/{seasonId}/episodes/{episodeId}/watched")
    @Headers("Accept: application/json;charset=UTF-8")
    @V3
    suspend fun setTvShowEpisodeWatchedStateWithSeason(@Path("tvShowId") tvShowId: Int,
                                                       @Path("seasonId") seasonId: Int,
                                                       @Path("episodeId") episodeId: Int
    ): Response<PayloadContainerResponse<ResponseBody>>

    /**
     * The same VodContinueWatchingRequestBody that movies use is sent here for an episode without
     * a season segment.
     */
    @PUT("api/v3/tvshows/{tvShowId}/episodes/{episodeId}/continue-watching")
    @Headers("Accept: application/json;charset=UTF-8")
    @V3
    suspend fun addContinueWatchingTvShowEpisode(@Path("tvShowId") tvShowId: Int,
                                                 @Path("episodeId") episodeId: Int,
                                                 @Body body: VodContinueWatchingRequestBody
    ): Response<PayloadContainerResponse<ResponseBody>>

    /**
     * This is the season-scoped variant; besides the body, it needs all three ids to fill the
     * path.
     */
    @PUT("api/v3/tvshows/{tvShowId}/seasons/{seasonId}/episodes/{episodeId}/continue-watching")
    @Headers("Accept: application/json;charset=UTF-8")
    @V3
    suspend fun addContinueWatchingTvShowEpisodeWithSeason(@Path("tvShowId") tvShowId: Int,
                                                           @Path("seasonId") seasonId: Int,
                                                           @Path("episodeId") episodeId: Int,
                                                           @Body body: VodContinueWatchingRequestBody
    ): Response<PayloadContainerResponse<ResponseBody>>

    /**
     * A single show id in the path returns the show's trailer as a UrlResponse.
     */
    @GET("api/v3/tvshows/{tvShowId}/trailer/url")
    @Headers("Accept: application/json", "charset: UTF-8")
    @V3
    suspend fun getTvShowTrailerUrl(@Path("tvShowId") tvShowId: Int): Response<PayloadContainerResponse<UrlResponse>>

    /**
     * This shares the FavoriteBaseTypeRequestBody with the channel and radio favourite calls,
     * PATCHed onto the show resource.
     */
    @PATCH("api/v3/tvshows/{tvShowId}")
    @Headers("Accept: application/json;charset=UTF-8")
    @V3
    suspend fun addRemoveFavoritesStateTvShow(@Path("tvShowId") tvShowId: Int,
                                              @Body body: FavoriteBaseTypeRequestBody
    ): Response<PayloadContainerResponse<ResponseBody>>

    // endregion

    // region VOD CONTINUE WATCHING

    @GET("api/v3/continue-watching")
    @Headers("Accept: application/json", "charset: UTF-8")
    @V3
    suspend fun getVodsContinueWatching(@Query("count") count: Int,
                                        @Query("page") page: Int,
                                        @Query("sort-by") sortBy: String,
                                        @Query("sort-order") sortOrder: String
    ): Response<PayloadContainerResponse<ContentResponse<VodContinueWatchingResponse>>>

    // endregion

    // region STAT

    @POST("api/v2/stats")
    @V2(type = "Response_Body")
    @Headers("Accept: application/json;charset=UTF-8")
    suspend fun sendStatistic(@Body collection: Collection<Stat>, @Header("X-Request-ID") headerRequestId: String): Response<PayloadContainerResponse<ResponseBody>>

    // endregion

    // region TO_A_MESSAGE

    @Headers("Accept: application/json;charset=UTF-8")
    @GET("api/account/toa")
    @V2(type = "ANNOUNCEMENTS")
    suspend fun getToAMessage(): Response<PayloadContainerResponse<AnnouncementList>>

    /**
     * This POSTs to the same api/account/toa route that getToAMessage reads with GET, sending a
     * ToAAccept body and reading the reply unparsed.
     */
    @POST("api/account/toa")
    @V2(type = "Response_Body")
    @Headers("Accept: application/json;charset=UTF-8")
    suspend fun sendToAAnswer(@Body toAAccept: ToAAccept): Response<PayloadContainerResponse<ResponseBody>>

    /**
     * The V2 type ANNOUNCEMENTS and the AnnouncementList payload are shared with getToAMessage.
     * The trailing slash in the route is kept as written.
     */
    @GET("api/device/announcements/")
    @V2(type = "ANNOUNCEMENTS")
    @Headers("Accept: application/json;charset=UTF-8")
    suspend fun getAnnouncements(): Response<PayloadContainerResponse<AnnouncementList>>

    // endregion

    // region BANNERS

    @GET("api/v3/carousels/banners")
    @V3
    @Headers("Accept: application/json;charset=UTF-8")
    suspend fun getBanners(): Response<PayloadContainerResponse<List<Banners>>>

    /**
     * When dateTime is null the date-time parameter is left out, so the request is just
     * api/v3/carousels/featured.
     */
    @GET("api/v3/carousels/featured")
    @V3
    @Headers("Accept: application/json;charset=UTF-8")
    suspend fun getAllCarouselsFeatured(@Query("date-time") dateTime: String?
    ): Response<PayloadContainerResponse<List<FeaturedCarouselsResponse>>>

    // endregion

    // region SETTINGS KEYS

    @GET("api/media/screensaver")
    @V2(type = "Response_Body")
    @Headers("Accept: application/json;charset=UTF-8")
    suspend fun continueSession(): Response<PayloadContainerResponse<ResponseBody>>

    /**
     * Like getCountries, this puts the platform value ahead of the api path and fails in Retrofit
     * if that value is null.
     */
    @GET("{platform}/api/v3/features")
    @V3
    @Headers("Accept: application/json;charset=UTF-8")
    suspend fun getFeaturesInformation(@Path("platform") platform: String?
    ): Response<PayloadContainerResponse<FeaturesDataResponse>>

    /**
     * A parameterless V3 GET returns the social login settings as a SocialLoginResponse.
     */
    @GET("api/v3/social-login/settings")
    @Headers("Accept: application/json;charset=UTF-8")
    @V3
    suspend fun getSocialLoginInformation(): Response<PayloadContainerResponse<SocialLoginResponse>>

    //fingerprints

    @GET("api/v3/messaging/options")
    @V3
    @Headers("Accept: application/json;charset=UTF-8")
    suspend fun getFingerPrintConfig(): Response<PayloadContainerResponse<FingerPrintPayloadResponse>>


    // endregion

    // region LIBRARY

    @POST("api/v3/library/records")
    @V3
    @Headers("Accept: application/json;charset=UTF-8")
    suspend fun getLibraryRecords(@Body requestBody: LibraryRequestBody
    ): Response<PayloadContainerResponse<LibraryContentResponse>>

    /**
     * A record id of 12 requests api/v3/library/records/12. The result is a single
     * LibraryRecordResponse, whereas getLibraryRecords returns a content page.
     */
    @V3
    @GET("api/v3/library/records/{recordId}")
    @Headers("Accept: application/json;charset=UTF-8")
    suspend fun getLibraryRecord(@Path("recordId") recordId: Int
    ): Response<PayloadContainerResponse<LibraryRecordResponse>>

    /**
     * Retrofit splits the header at its first colon and trims the value, so the missing space
     * still produces the same Accept header. The start and stop values go out as query parameters,
     * for example ?start=1000&stop=4600, and the reply carries only the id of the new record.
     */
    @POST("api/v3/channels/tv/{channelId}/record")
    @V3
    @Headers("Accept:application/json;charset=UTF-8")
    suspend fun startProgrammeRecord(@Path("channelId") channelId: Int,
                                     @Query("start") startTime: Long,
                                     @Query("stop") endTime: Long)
            : Response<PayloadContainerResponse<BaseIdResponse>>

    /**
     * The argument named mediaId fills the {recordId} segment.
     */
    @DELETE("api/v3/library/records/{recordId}")
    @Headers("Accept: application/json;charset=UTF-8")
    @V3
    suspend fun deleteLibraryRecord(@Path("recordId") mediaId: Int
    ): Response<PayloadContainerResponse<ResponseBody>>

    /**
     * All ids travel as one query value, so joining several ids into one string is the caller's
     * job. By contrast, getTvShowsByIds takes a List and repeats the parameter.
     */
    @DELETE("api/v3/library/records")
    @Headers("Accept: application/json;charset=UTF-8")
    @V3
    suspend fun deleteLibraryRecords(@Query("ids") recordIds: String
    ): Response<PayloadContainerResponse<ResponseBody>>

    /**
     * The argument named mediaId fills {recordId}, and the result is a UrlResponse like the other
     * playback URL calls.
     */
    @GET("api/v3/library/records/{recordId}/url")
    @Headers("Accept: application/json;charset=UTF-8")
    @V3
    suspend fun getLibraryRecordUrl(@Path("recordId") mediaId: Int
    ): Response<PayloadContainerResponse<UrlResponse>>

    // endregion

    //region REGISTRATION

    @POST("{platform}/api/v3/subscribers/register")
    @V3
    @Headers("Accept: application/json;charset=UTF-8")
    suspend fun registerSubscriber(@Path("platform") platform: String?,
                                   @Body subscriberRequestBody: SubscriberRequestBody
    ): Response<PayloadContainerResponse<SubscriberEntityResponse>>

    /**
     * The platform segment leads the path, as in registerSubscriber. This sends an
     * EmailVerificationDtoRequest and reads a ConfirmationEmailResponse.
     */
    @POST("{platform}/api/v3/subscribers/register/confirm")
    @V3
    @Headers("Accept: application/json;charset=UTF-8")
    suspend fun sendVerifyCode(@Path("platform") platform: String?,
                               @Body confirmationRequestBody: EmailVerificationDtoRequest
    ): Response<PayloadContainerResponse<ConfirmationEmailResponse>>

    /**
     * This sends the same IdRequestBody type as resendPasswordResetCode but reads an unparsed
     * ResponseBody instead of a ConfirmationEmailResponse.
     */
    @POST("{platform}/api/v3/subscribers/register/resend")
    @V3
    @Headers("Accept: application/json;charset=UTF-8")
    suspend fun retrieveVerifyCode(@Path("platform") platform: String?,
                                   @Body idRequestBody: IdRequestBody
    ): Response<PayloadContainerResponse<ResponseBody>>

    /**
     * Both platform and id are path values, and a null in either makes Retrofit throw before
     * sending. Example: platform "p" with id "5" posts to p/api/v3/subscribers/register/5.
     */
    @POST("{platform}/api/v3/subscribers/register/{id}")
    @V3
    @Headers("Accept: application/json;charset=UTF-8")
    suspend fun checkRegisterState(@Path("platform") platform: String?,
                                   @Path("id") id: String?,
                                   @Body checkRegisterRequestBody: CheckRegisterRequestBody
    ): Response<PayloadContainerResponse<RegisterStatusResponse>>

    //region IN_APP_REGISTRATION

    @V3
    @Headers("Accept: application/json;charset=UTF-8")
    @PUT("{platform}/api/v3/account/password")
    suspend fun changeSubscriberPassword(@Path("platform") platform: String?,
                                         @Body requestBody: ChangePasswordRequest
    ): Response<PayloadContainerResponse<ResponseBody>>

    /**
     * This PUT follows the same pattern as changeSubscriberPassword, with a ChangeUsernameRequest
     * body and a raw reply.
     */
    @V3
    @Headers("Accept: application/json;charset=UTF-8")
    @PUT("{platform}/api/v3/account/username")
    suspend fun changeSubscriberUsername(@Path("platform") platform: String?,
                                         @Body requestBody: ChangeUsernameRequest
    ): Response<PayloadContainerResponse<ResponseBody>>

    /**
     * The email goes in an EmailRequestDto body. The reply is read as a SubscriberEntityResponse,
     * the same type registerSubscriber returns.
     */
    @V3
    @Headers("Accept: application/json;charset=UTF-8")
    @POST("{platform}/api/v3/account/password/initiate")
    suspend fun initiateResetPasswordProcess(@Path("platform") platform: String?,
                                             @Body requestBody: EmailRequestDto
    ): Response<PayloadContainerResponse<SubscriberEntityResponse>>

    /**
     * This carries the NewPasswordRequestBody to the reset route and does not parse the reply.
     */
    @V3
    @Headers("Accept: application/json;charset=UTF-8")
    @POST("{platform}/api/v3/account/password/reset")
    suspend fun resetPassword(@Path("platform") platform: String?,
                              @Body requestBody: NewPasswordRequestBody
    ): Response<PayloadContainerResponse<ResponseBody>>

    /**
     * This reuses IdRequestBody and ConfirmationEmailResponse from the registration flow, here on
     * the password resend route.
     */
    @V3
    @Headers("Accept: application/json;charset=UTF-8")
    @POST("{platform}/api/v3/account/password/resend")
    suspend fun resendPasswordResetCode(@Path("platform") platform: String?,
                                        @Body requestBody: IdRequestBody
    ): Response<PayloadContainerResponse<ConfirmationEmailResponse>>

    /**
     * This posts a ConfirmResetPasswordRequestBody to the verify route under the platform prefix.
     * The reply stays an unparsed ResponseBody.
     */
    @POST("{platform}/api/v3/account/password/verify")
    @V3
    @Headers("Accept: application/json;charset=UTF-8")
    suspend fun confirmResetPasswordCode(@Path("platform") platform: String?,
                                         @Body requestBody: ConfirmResetPasswordRequestBody
    ): Response<PayloadContainerResponse<ResponseBody>>

    //endregion

    //endregion

}
