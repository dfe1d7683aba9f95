package com.tordanor.android.base_core.domain.maintenance

import com.tordanor.android.base_core.domain.DataResult

/**
 * The periodic content refresh that MaintenanceEngine drives. The last*Time values are the
 * epoch millis of the last successful run of each part, 0 if none.
 */
interface MaintenanceRepository {
    val lastTvshowUpdateDbTime: Long
    val lastMoviesUpdateDbTime: Long
    val lastTVUpdateDbTime: Long
    val lastFeaturedCarouselTime: Long
    val lastDrmLicensesClearTime: Long

    suspend fun updateTvContent(): DataResult<Any>
    suspend fun updateTvshowContent(): DataResult<Any>
    suspend fun updateMoviesContent(): DataResult<Any>
    suspend fun updateFeatureCarousels(): DataResult<Any>
    suspend fun clearOldDrmLicensesKeyId(): DataResult<Any>
    fun clearDb()
}
