/*
 * Keeps an in-memory cache of featured carousel content, keyed by carousel type, and hands out
 * typed lists of channels, TV shows and movies from it. The typed getters fill the cache through
 * getAllFeaturedCarouselsWithCashing when it is empty. That method holds a mutex, so only one
 * check-and-fetch runs at a time, and it also saves per-type module-page flags through
 * SharedPreferencesGet. Banners skip the cache and are fetched on every call. The favorite and
 * watched updaters change cached entities in place, and clearAll empties the cache so the next
 * getter fetches again.
 */
package com.tordanor.android.repository.carousels.repository

import android.util.Log

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.exceptions.TordanorServerErrorException
import com.tordanor.android.base_core.domain.media.BannersContentEntity
import com.tordanor.android.base_core.domain.media.FeaturedCarouselContentEntity
import com.tordanor.android.base_core.domain.media.FeaturedCarouselType
import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_core.domain.tv_core.live.BaseChannel
import com.tordanor.android.base_core.domain.tv_show.TvShow
import com.tordanor.android.base_core.qa.QAUtils
import com.tordanor.android.repository.carousels.data_source.CarouselsNetDataSource
import com.tordanor.android.repository.gateways.db.SharedPreferencesGet

import dagger.Reusable

import java.util.concurrent.ConcurrentHashMap

import javax.inject.Inject

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Dagger's Reusable scope allows a shared instance but does not promise one, so separate injection
 * sites may hold separate caches.
 */
@Reusable
class CarouselsRepositoryImpl @Inject constructor(
        private val netDataSource: CarouselsNetDataSource,
        private val sharedPreferencesGet: SharedPreferencesGet) {

    /**
     * Serializes the check-then-fetch in getAllFeaturedCarouselsWithCashing; the typed getters and
     * updaters read features without taking it.
     */
    private val updateFeaturedCarouselMutex = Mutex()
    /**
     * A concurrent map, because it is read outside the mutex while a refresh may be writing to it.
     */
    private val features = ConcurrentHashMap<FeaturedCarouselType, List<FeaturedCarouselContentEntity>>()

    /**
     * Wall-clock millis of the last successful refresh; 0 before any refresh and after clearAll.
     */
    var dateUpdate: Long = 0L
        private set

    suspend fun getFeaturedCarouselsTvChannelsList(params: String?): DataResult<List<BaseChannel>> {
        // Two callers can both pass this unlocked check; the second then finds the cache filled
        // inside the mutex and returns without a second request.
        if (features.isEmpty()) {
            val result = getAllFeaturedCarouselsWithCashing()
            // A failure is only logged. The method still returns SUCCESS with whatever is cached,
            // so a server error on an empty cache yields SUCCESS with an empty list.
            if (result.requestStatus != RequestStatus.SUCCESS) {
                val errorString = "getAllFeaturedCarousels is not SUCCESS, ${result.requestStatus} ${(result.requestStatus as? RequestStatus.ERROR)?.receivedServerErrorCode}"
                QAUtils.CrashLoggerUtils.log(errorString)
                QAUtils.CrashLoggerUtils.sendNonFatalThrowable(TordanorServerErrorException(errorString))
                Log.d("88888888", errorString)
            }
        }
        // Entries with a null entity are dropped and the rest are cast with as, which throws if an
        // entity under this key is not a BaseChannel.
        val tvChannelFromServer = features[FeaturedCarouselType.TV_CHANNEL]
                ?.filter { it.baseNameEntity != null }
                ?.map { it.baseNameEntity as BaseChannel }
        return DataResult(RequestStatus.SUCCESS, tvChannelFromServer ?: listOf())
    }

    suspend fun getFeaturedCarouselsTVShowList(params: String?): DataResult<List<TvShow>> {
        if (features.isEmpty()) {
            val result = getAllFeaturedCarouselsWithCashing()
            if (result.requestStatus != RequestStatus.SUCCESS) {
                val errorString = "getAllFeaturedCarousels is not SUCCESS, ${result.requestStatus} ${(result.requestStatus as? RequestStatus.ERROR)?.receivedServerErrorCode}"
                QAUtils.CrashLoggerUtils.log(errorString)
                QAUtils.CrashLoggerUtils.sendNonFatalThrowable(TordanorServerErrorException(errorString))
            }
        }
        val tvChannelFromServer = features[FeaturedCarouselType.TV_SHOW]
                ?.filter { it.baseNameEntity != null }
                ?.map { it.baseNameEntity as TvShow }
        return DataResult(RequestStatus.SUCCESS, tvChannelFromServer ?: listOf())
    }

    suspend fun getFeaturedCarouselsMoviesList(params: String?): DataResult<List<Movie>> {
        if (features.isEmpty()) {
            val result = getAllFeaturedCarouselsWithCashing()
            if (result.requestStatus != RequestStatus.SUCCESS) {
                val errorString = "getAllFeaturedCarousels is not SUCCESS, ${result.requestStatus} ${(result.requestStatus as? RequestStatus.ERROR)?.receivedServerErrorCode}"
                QAUtils.CrashLoggerUtils.log(errorString)
                QAUtils.CrashLoggerUtils.sendNonFatalThrowable(TordanorServerErrorException(errorString))
                Log.d("88888888", errorString)
            }
        }
        // The VOD key holds the movie carousel, so its entities are cast to Movie.
        val tvChannelFromServer = features[FeaturedCarouselType.VOD]
                ?.filter { it.baseNameEntity != null }
                ?.map { it.baseNameEntity as Movie }
        return DataResult(RequestStatus.SUCCESS, tvChannelFromServer ?: listOf())
    }

    /**
     * Reads only stored preferences and makes no network call.
     */
    fun isFeaturedCarouselAvailable() = sharedPreferencesGet.isFeaturedEnabled()

    /**
     * With forceCheck true it fetches even when the cache already holds data.
     */
    suspend fun getAllFeaturedCarouselsWithCashing(forceCheck: Boolean = false): DataResult<Map<FeaturedCarouselType, List<FeaturedCarouselContentEntity>>> {
        updateFeaturedCarouselMutex.withLock {
            var needUpdate = false
            if (features.isEmpty() || forceCheck) {
                needUpdate = true
            }
            if (needUpdate) {
                // The cache is replaced only after a successful request, so a failed request keeps
                // the earlier data, and an empty cache is tried again on a later call.
                val newFeatures = HashMap<FeaturedCarouselType, List<FeaturedCarouselContentEntity>>()
                // Module page flags stay enabled for types the server does not report
                var isInsideListChannelEnabled = true
                var isInsideListShowEnabled = true
                var isInsideListMovieEnabled = true

                val result = netDataSource.getAllFeatured(null)
                if (result.requestStatus == RequestStatus.SUCCESS) {
                    result.data?.forEach { featuresContentDTO ->
                        when (featuresContentDTO.type) {
                            // If the response lists the same type twice, the later entry wins for
                            // both the flag and the content, because each assignment and map put
                            // overwrites.
                            FeaturedCarouselType.TV_CHANNEL -> isInsideListChannelEnabled = featuresContentDTO.isEnabledOnModulePage
                            FeaturedCarouselType.TV_SHOW -> isInsideListShowEnabled = featuresContentDTO.isEnabledOnModulePage
                            FeaturedCarouselType.VOD -> isInsideListMovieEnabled = featuresContentDTO.isEnabledOnModulePage
                            else -> {}
                        }
                        newFeatures[featuresContentDTO.type] = featuresContentDTO.content
                    }
                    // putAll followed by retainAll leaves the cache with exactly the new keys.
                    // Example: cache {TV_CHANNEL, VOD} and response {VOD, TV_SHOW} gives
                    // {TV_CHANNEL, VOD, TV_SHOW} after putAll, then {VOD, TV_SHOW}.
                    features.putAll(newFeatures)
                    features.keys.retainAll(newFeatures.keys)
                    // If a successful response has no data, all three flags are saved as true and
                    // the cache becomes empty.
                    sharedPreferencesGet.saveFeaturesOnModuleAvailables(isInsideListChannelEnabled, isInsideListShowEnabled, isInsideListMovieEnabled)
                    dateUpdate = System.currentTimeMillis()
                } else {
                    // Returns the server's error status together with the cached map, which still
                    // holds the earlier content.
                    return DataResult(result.requestStatus, features)
                }
            }
            return DataResult.success(features)
        }
    }

    suspend fun getBanners(platform: String?): DataResult<List<BannersContentEntity>?> {
        val result = netDataSource.getBanners()

        // Runs on every call, so a response without data saves auto-scroll as false and its
        // interval as 0.
        sharedPreferencesGet.saveAutoScrollEnabled(result.data?.autoScrollEnabled ?: false)
        sharedPreferencesGet.saveAutoScrollIn(result.data?.autoScrollIn ?: 0)

        return DataResult(result.requestStatus, result.data?.bannersList)
    }

    /**
     * Runs without the mutex, so a refresh already in progress can fill the cache again
     * afterwards.
     */
    fun clearAll() {
        features.clear()
        dateUpdate = 0
    }

    fun isTvFeaturesInsideAvailable() = sharedPreferencesGet.isTvFeaturesAvailability()

    fun isTvShowFeaturesModulePageAvailable() = sharedPreferencesGet.isTvShowFeaturesAvailability()

    fun isMovieFeaturesModulePageAvailable() = sharedPreferencesGet.isMovieFeaturesAvailability()

    /**
     * Copies the favorite flag onto the first cached show with the same id; nothing happens if
     * there is no such show.
     */
    fun updateFavoriteStateTvShow(tvShow: TvShow) {
        (features[FeaturedCarouselType.TV_SHOW]?.find { it.baseNameEntity?.id == tvShow.id }?.baseNameEntity as? TvShow)?.isFavorite = tvShow.isFavorite
    }

    fun updateFavoriteStateMovie(id: Int, isFavorite: Boolean) {
        (features[FeaturedCarouselType.VOD]?.find { it.baseNameEntity?.id == id }?.baseNameEntity as? Movie)?.isFavorite = isFavorite
    }


    /**
     * Looks up the matching cached movie and sets watched and latestPosition on it; a null
     * latestPosition is stored as null.
     */
    fun updateWatchedData(id: Int, watched: Boolean, latestPosition: Long?) {
        (features[FeaturedCarouselType.VOD]?.find { it.baseNameEntity?.id == id }?.baseNameEntity as? Movie)?.watched = watched
        (features[FeaturedCarouselType.VOD]?.find { it.baseNameEntity?.id == id }?.baseNameEntity as? Movie)?.latestPosition = latestPosition
    }
}
