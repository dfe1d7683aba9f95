package com.tordanor.android.data_net

import com.tordanor.android.base_core.domain.ChatKeySet
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.FeaturesContentDTO
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.finger_print.FingerPrintConfig
import com.tordanor.android.base_core.domain.media.BannersNetResult
import com.tordanor.android.data_net.banners.Banners
import com.tordanor.android.data_net.banners.transformToBannersContentEntities
import com.tordanor.android.data_net.base.entity.PayloadContainerResponse
import com.tordanor.android.data_net.base.entity.requestBody.FavoriteBaseTypeRequestBody
import com.tordanor.android.data_net.base.entity.requestBody.WatchedFavoriteMovieTypeRequestBody
import com.tordanor.android.data_net.carousels.transformToFeaturedCarouselContentEntities
import com.tordanor.android.data_net.login.entity.PubNubResponse
import com.tordanor.android.data_net.login.transformToConfig
import com.tordanor.android.data_net.login.transformToCoгntries
import com.tordanor.android.repository.gateways.net.ApiGet
import retrofit2.Response

class ApiGetImpl : ApiGet {
    /**
     * Must be assigned before any call; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var api: Api

    override suspend fun getCountries(platform: String): DataResult<HashMap<String, String>?> = transformToCoгntries(api.getCountries(platform))
    override suspend fun getAllCarouselsFeatured(dateTime: String): DataResult<List<FeaturesContentDTO>> {
        val result = api.getAllCarouselsFeatured(dateTime)
        // A missing body fails this check, so a null body always takes the error path.
        return if (result.body()?.status == "OK") {
            val data = ArrayList<FeaturesContentDTO>()
            result.body()?.payload?.forEach {
                data.add(transformToFeaturedCarouselContentEntities(it))
            }
            // A null payload still counts as success, just with an empty list.
            if (result.body()?.payload != null) DataResult.success(data)
            else DataResult.success(emptyList())
        } else DataResult(createRequestErrorResult(result), null)
    }

    override suspend fun getChatKeySet(): DataResult<ChatKeySet> {
        val result: Response<PayloadContainerResponse<PubNubResponse>> = api.getChatKeys()
        if (result.body()?.status == "OK") {
            // Either key can be null even when the status is "OK".
            return DataResult(
                RequestStatus.SUCCESS,
                ChatKeySet(result.body()?.payload?.publishKey, result.body()?.payload?.subscriberKey)
            )
        } else return DataResult(createRequestErrorResult(result), null)
    }

    override suspend fun getBanners(): DataResult<BannersNetResult> {
        val result = api.getBanners()
        if (result.body()?.status == "OK") {

            val listBunners: List<Banners>? = result.body()?.payload
            var autoScrollEnabled = false
            var autoScrollIn = 0
            // Each pass overwrites both settings, so the last banner in the list decides
            // auto-scroll; a null or empty payload leaves false and 0.
            listBunners?.forEach { banner ->
                autoScrollEnabled = banner.autoScrollEnabled
                autoScrollIn = banner.autoScrollIn
            }

            // Bundles from every banner are flattened into one list in payload order; a null
            // payload yields an empty list.
            val bunners = listBunners?.flatMap { collections ->
                collections.bannerBundles.map {
                    transformToBannersContentEntities(it)
                }
            } ?: emptyList()
            val bannersNetResult = BannersNetResult(autoScrollEnabled, autoScrollIn, bunners)
            return DataResult(RequestStatus.SUCCESS, bannersNetResult)
        }
        return DataResult(createRequestErrorResult(result), null)
    }

    override suspend fun getFingerPrintConfig(): DataResult<FingerPrintConfig> {
        return transformToConfig(api.getFingerPrintConfig())
    }

    override suspend fun addRemoveFavoritesWatchedStateMovie(vodId: Int, isFavorite: Boolean, isWatched: Boolean?): DataResult<Any> {
        // The body takes isWatched before isFavorite, the reverse of this method's parameters;
        // isWatched may be null.
        val body = WatchedFavoriteMovieTypeRequestBody(vodId, isWatched, isFavorite)
        val result = api.addRemoveFavoritesWatchedStateMovie(vodId, body)
        // Success is judged only by the HTTP status, not by a body status field, and carries null
        // data where the channel, radio and TV show calls carry Unit.
        return if (result.isSuccessful) DataResult(RequestStatus.SUCCESS, null)
        else DataResult(createRequestErrorResult(result), null)
    }


    override suspend fun addRemoveFavoritesStateChannels(channelId: Int, isFavorite: Boolean): DataResult<Any> {
        val result = api.addRemoveFavoritesStateChannels(channelId, FavoriteBaseTypeRequestBody(channelId, isFavorite))
        return if (result.isSuccessful) DataResult(RequestStatus.SUCCESS, Unit) else DataResult(createRequestErrorResult(result), null)
    }

    override suspend fun addRemoveFavoritesStateRadio(channelId: Int, isFavorite: Boolean): DataResult<Any> {
        val result = api.addRemoveFavoritesStateRadio(channelId, FavoriteBaseTypeRequestBody(channelId, isFavorite))
        return if (result.isSuccessful) DataResult(RequestStatus.SUCCESS, Unit) else DataResult(createRequestErrorResult(result), null)
    }

    override suspend fun addRemoveFavoritesStateTvShow(tvShowId: Int, isFavorite: Boolean): DataResult<Any> {
        val result = api.addRemoveFavoritesStateTvShow(tvShowId, FavoriteBaseTypeRequestBody(tvShowId, isFavorite))
        return if (result.isSuccessful) DataResult(RequestStatus.SUCCESS, Unit) else DataResult(createRequestErrorResult(result), null)
    }

}
