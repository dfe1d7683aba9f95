/*
 * Exposes the last update time of each content kind, plus one suspend refresh per kind, to
 * MaintenanceRepository callers. Each call is delegated to the repository that owns that content.
 */
package com.tordanor.android.repository.main_frame

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.maintenance.MaintenanceRepository
import com.tordanor.android.base_core.domain.tv_core.TVRepository
import com.tordanor.media_core.MediaRepository
import com.tordanor.android.repository.carousels.repository.CarouselsRepositoryImpl
import com.tordanor.android.vod_core.VodRepository
import javax.inject.Inject

/**
 * The periodic refresh of TV, movies, TV shows, featured carousels and stored DRM licenses, over
 * the repositories that hold them.
 */
class MaintenanceRepositoryImpl @Inject constructor(
    private val tvRepository: TVRepository,
    private val vodRepository: VodRepository,
    private val mediaRepository: MediaRepository,
    private val carouselsRepositoryImpl: CarouselsRepositoryImpl
) : MaintenanceRepository {

    override val lastTvshowUpdateDbTime: Long get() = vodRepository.getLastUpdateTvshowDBTime()
    override val lastMoviesUpdateDbTime: Long get() = vodRepository.getLastUpdateMoviesDBTime()
    override val lastTVUpdateDbTime: Long get() = tvRepository.getLastUpdateTvContentDBTime()
    override val lastFeaturedCarouselTime: Long get() = carouselsRepositoryImpl.dateUpdate
    /**
     * A media repository that has never cleared licenses reports null, which is read here as 0.
     */
    override val lastDrmLicensesClearTime: Long get() = mediaRepository.getLastClearTime() ?: 0L

    override suspend fun updateTvContent(): DataResult<Any> = tvRepository.updateTvContent()

    /**
     * The VOD result is rewrapped as DataResult<Any>, keeping its status and data.
     */
    override suspend fun updateTvshowContent(): DataResult<Any> = vodRepository.updateTvshowContent().let { DataResult(it.requestStatus, it.data) }

    override suspend fun updateMoviesContent(): DataResult<Any> = vodRepository.updateMoviesContent().let { DataResult(it.requestStatus, it.data) }

    override suspend fun updateFeatureCarousels(): DataResult<Any> = carouselsRepositoryImpl.getAllFeaturedCarouselsWithCashing(true)

    override suspend fun clearOldDrmLicensesKeyId(): DataResult<Any> {
        // The current time is passed so the media repository can judge which licenses are old;
        // success is returned whatever was cleared.
        mediaRepository.clearOldDrmLicensesKeyId(System.currentTimeMillis())
        return DataResult.success(Unit)
    }

    /**
     * Empties the TV, VOD, media and carousel stores in that order.
     */
    override fun clearDb() {
        tvRepository.clearAll()
        vodRepository.clearVodDB()
        mediaRepository.clearAll()
        carouselsRepositoryImpl.clearAll()
    }
}
