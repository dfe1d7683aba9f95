/*
 * Fetches featured carousel content and banners from the server and passes each ApiGet result back
 * as it is, with no caching or mapping here.
 */
package com.tordanor.android.repository.carousels.data_source

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.FeaturesContentDTO
import com.tordanor.android.base_core.domain.media.BannersNetResult
import com.tordanor.android.repository.gateways.net.ApiGet
import javax.inject.Inject

class CarouselsNetDataSource @Inject constructor(private var api: ApiGet) {

    /**
     * A null dateTime asks for the carousels as they are now.
     */
    suspend fun getAllFeatured(dateTime: String?): DataResult<List<FeaturesContentDTO>?> = api.getAllCarouselsFeatured(dateTime)

    suspend fun getBanners(): DataResult<BannersNetResult> = api.getBanners()
}
