/*
 * Fetches the rows of a main screen in parallel and hands them to a presenter. It also exposes
 * logo, banner and selection values that are held in one MainScreenModel or read from
 * SystemProvider. initData must run before getDataForMainScreen: until then the scope is null, and
 * the fetch silently launches nothing. Each requested row type is fetched in its own IO coroutine
 * and stored in a shared map keyed by type. Once every fetch has finished, a single refresh event
 * carries the whole map.
 */
package com.tordanor.android.mainscreen_core

import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.BasePresenter
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.base_core.domain.isDarkTheme
import com.tordanor.android.base_core.domain.isNoConnectionNoSessionErrorProcessing
import com.tordanor.android.base_core.domain.media.BannersContentEntity
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

class MainScreenUseCase @Inject constructor(private val mainScreenRepository: MainScreenRepository, private var systemProvider: SystemProvider) {

    /**
     * Both fields stay null until initData sets them, so every presenter call goes through a
     * null-safe call.
     */
    private var presenter: BasePresenter? = null
    private var viewModeScope: CoroutineScope? = null
    /**
     * One model instance serves this use case for its whole life; selection and banner position
     * written here are read back through getModel and getBannerPosition.
     */
    private val mainScreenModel: MainScreenModel = MainScreenModel()

    fun initData(viewModeScope: CoroutineScope, presenter: BasePresenter) {
        this.viewModeScope = viewModeScope
        this.presenter = presenter
    }

    fun getDataForMainScreen(actualRowTypes: List<SourceDataType>) {
        viewModeScope?.launch {
            // The map is concurrent because the async blocks below run on IO threads and write to
            // it at the same time.
            val requestMap = ConcurrentHashMap<SourceDataType, MutableList<BaseNameEntity>>()
            actualRowTypes
                .map {
                    this.async(Dispatchers.IO) {
                        // A thrown exception is turned into an error result, so one failing row
                        // still gets an entry and does not fail awaitAll for the others.
                        val result = try {
                            getRequestForRowType(it)
                        } catch (e: Exception) {
                            DataResult.error(e.message, null, e)
                        }
                        // A null result (an unhandled type) or null data stores an empty list, so
                        // every requested type has a key. If a type appears twice in the list, the
                        // last write wins.
                        requestMap[it] = result?.data?.toMutableList() ?: mutableListOf()
                        // Only error results that pass the no-connection/no-session check open the
                        // error screen, and this can happen once per failing row.
                        if (result != null && result.requestStatus is RequestStatus.ERROR && isNoConnectionNoSessionErrorProcessing(result)) {
                            presenter?.showErrorScreen(result)
                        }
                    }
                }
                .awaitAll()
            // The event is sent after awaitAll, so the map holds an entry for every requested
            // type.
            presenter?.refreshEvent(MainScreenModel.MainEvent.RefreshScreenDataEvent(requestMap))
        }
    }

    /**
     * Maps each row type to its fetch and returns null for any type not listed here.
     */
    internal suspend fun getRequestForRowType(rowType: SourceDataType): DataResult<List<BaseNameEntity>?>? {
        return when (rowType) {
            SourceDataType.TvMostWatchedType -> getTvMostWatched()
            SourceDataType.TvRecentlyWatchedType -> getTvRecentlyWatched()

            SourceDataType.CatchupRecentlyWatchedType -> getCatchupRecentlyWatched()

            SourceDataType.TvShowLastAddedType -> getTvShowLastAdded()
            SourceDataType.TvShowRecentlyUpdatedType -> getTvShowRecentlyWatched()
            SourceDataType.TvShowFavoriteType -> getTvShowFavorite()

            SourceDataType.VodContinueWatchingType -> getVodContinueWatching()
            SourceDataType.MoviesWatchedType -> getMoviesWatched()
            SourceDataType.MoviesLastAddedType -> getMoviesLastAdded()
            SourceDataType.MoviesFavoriteType -> getMoviesFavorite()
            SourceDataType.MoviesContinueWatchingType -> getMoviesLastWatched()

            SourceDataType.FeaturedTvType -> getFeaturedTvList()
            SourceDataType.FeaturedTvShowType -> getFeaturedTvShowList()
            SourceDataType.FeaturedMoviesType -> getFeaturedMoviesList()

            // Banner results fit the return type because List is covariant in its element.
            SourceDataType.BannerType -> getBanners()
            else -> null
        }
    }

    private suspend fun getFeaturedTvList(): DataResult<List<BaseNameEntity>?>? =
        mainScreenRepository.getCarouselFeaturedTvList()

    private suspend fun getFeaturedTvShowList(): DataResult<List<BaseNameEntity>?>? =
        mainScreenRepository.getCarouselFeaturedTvShowList()

    private suspend fun getFeaturedMoviesList(): DataResult<List<BaseNameEntity>?>? =
        mainScreenRepository.getCarouselFeaturedMoviesList()

    private suspend fun getMoviesFavorite(): DataResult<List<BaseNameEntity>?>? =
        mainScreenRepository.getFavoriteMovies()

    /**
     * The repository returns a plain list here, wrapped as SUCCESS. If it throws, the exception
     * reaches the catch in getDataForMainScreen instead of producing an error result. The same
     * applies to the other wrapped fetches.
     */
    private suspend fun getMoviesLastWatched(): DataResult<List<BaseNameEntity>?>? =
        DataResult(RequestStatus.SUCCESS, mainScreenRepository.getLastWatchedMovies())

    private suspend fun getTvShowFavorite(): DataResult<List<BaseNameEntity>?>? =
        mainScreenRepository.getFavoriteTvShows()

    private suspend fun getMoviesWatched(): DataResult<List<BaseNameEntity>?>? =
        DataResult(RequestStatus.SUCCESS, mainScreenRepository.getWatchedMovies())

    private suspend fun getMoviesLastAdded(): DataResult<List<BaseNameEntity>?>? =
        mainScreenRepository.getLastAddedMovies()

    private suspend fun getVodContinueWatching(): DataResult<List<BaseNameEntity>?>? =
        mainScreenRepository.getVodContinueWatchingV2()

    private suspend fun getTvShowLastAdded(): DataResult<List<BaseNameEntity>?>? =
        mainScreenRepository.getTvShowLastAdded()

    private suspend fun getTvRecentlyWatched(): DataResult<List<BaseNameEntity>?>? =
        DataResult(RequestStatus.SUCCESS, mainScreenRepository.getTvRecentlyWatched())

    private suspend fun getTvMostWatched(): DataResult<List<BaseNameEntity>?>? =
        DataResult(RequestStatus.SUCCESS, mainScreenRepository.getTvMostWatched())

    private suspend fun getCatchupRecentlyWatched(): DataResult<List<BaseNameEntity>?>? =
        mainScreenRepository.getRecentlyWatchedCatchupProgramms()

    private suspend fun getTvShowRecentlyWatched(): DataResult<List<BaseNameEntity>?>? =
        mainScreenRepository.getTvShowRecentlyUpdated()


    fun setLastSelectedRowType(type: SourceDataType?, subSelected: BaseNameEntity?) {
        mainScreenModel.setSelectedRowType(type, subSelected)
    }

    fun getModel(): MainScreenModel {
        return mainScreenModel
    }

    fun getAppLogoID(theme: AppTheme?): Int {
        // When the theme is dark, the dark-theme logo ID is returned; otherwise the default logo
        // ID.
        return if (isDarkTheme(theme)) systemProvider.getAppLogoIDForDarkTheme() else systemProvider.getAppLogoID()
    }

    fun getAppLogoUrl(): String {
        return systemProvider.getPackageAppIconUrl()
    }

    suspend fun getBanners(): DataResult<List<BannersContentEntity>?>? {
        // The platform string sent to the repository depends on whether the device is a TV box:
        // for example, a TV box requests "stb" banners.
        val type = if (systemProvider.isDeviceTVBox()) "stb" else "android"
        return mainScreenRepository.getBanners(type)
    }

    fun getBannerAutoScrollEnable(): Boolean {
        return systemProvider.getBannerAutoScrollEnable()
    }

    fun getBannerAutoScrollInt(): Int {
        return systemProvider.getBannerAutoScrollInt()
    }

    fun getBannerPosition(): Int {
        return mainScreenModel.bannerPosition
    }

    fun setBannerPosition(position: Int) {
        mainScreenModel.bannerPosition = position
    }
}
