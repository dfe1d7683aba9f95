package com.tordanor.android.data_net

import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.Content
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.announcement.AnnouncementList
import com.tordanor.android.base_core.domain.tv_show.TvShow
import com.tordanor.android.data_net.vods.transformToTvShow
import com.tordanor.android.data_net.vods.transformToTvShowCategory
import com.tordanor.android.repository.gateways.net.ApiGet
import com.tordanor.android.tv_core.entity.UpdateTimeItem
import com.tordanor.android.vod_core.tv_show.TvShowRequestModel
import com.tordanor.android.vod_core.tv_show.entity.TvShowCategory

// Implementation of ApiGet that calls the remote API.
class ApiGetImpl : ApiGet {

    private lateinit var api: Api

    override suspend fun continueSession(): DataResult<Unit> {
        // Session calls have no body status to check, so only the HTTP result decides.
        val response = api.continueSession()
        return if (response.isSuccessful) DataResult(RequestStatus.SUCCESS, null) else DataResult(createRequestErrorResult(response), null)
    }

    override suspend fun refreshSession(): DataResult<Unit> {
        val response = api.refreshSession()
        return if (response.isSuccessful) DataResult(RequestStatus.SUCCESS, null) else DataResult(createRequestErrorResult(response), null)
    }

    override suspend fun getAnnouncement(): DataResult<AnnouncementList> {
        val response = api.getAnnouncements()
        // Success depends on the body's status being "OK", not on the HTTP code, so a missing body
        // also counts as an error.
        return if (response.body()?.status != "OK") DataResult(createRequestErrorResult(response), null)
        else DataResult(RequestStatus.SUCCESS, response.body()?.payload)
    }

    override suspend fun getTvShowsCategories(): DataResult<List<TvShowCategory>> {
        val response = api.getTvShowsCategories()
        return if (response.body()?.status != "OK") {
            DataResult(createRequestErrorResult(response), null)
        } else {
            // Null payload or content gives SUCCESS with an empty list, never null data.
            val categoriesList = response.body()?.payload?.content?.map { transformToTvShowCategory(it) } ?: emptyList()
            DataResult(RequestStatus.SUCCESS, categoriesList)
        }
    }

    override suspend fun getTvShowsSubCategories(categoryId: Int): DataResult<List<TvShowCategory>> {
        val response = api.getTvShowsSubCategories(categoryId)
        return if (response.body()?.status != "OK") {
            DataResult(createRequestErrorResult(response), null)
        } else {
            val categoriesList = response.body()?.payload?.content?.map { transformToTvShowCategory(it) } ?: emptyList()
            DataResult(RequestStatus.SUCCESS, categoriesList)
        }
    }

    override suspend fun getTvShows(requestModel: TvShowRequestModel): DataResult<Content<TvShow>> {
        // The favorite flag is sent only when it is set, as the string "true"; otherwise the
        // overload without that argument is called, so no favorite parameter goes out.
        val response = if (requestModel.isOnlyFavorite) api.getTvShows(requestModel.count, requestModel.page, requestModel.q, requestModel.sort.sortBy,
            requestModel.sort.sortOrder, requestModel.categoryId, requestModel.isOnlyFavorite.toString())
        else api.getTvShows(requestModel.count, requestModel.page, requestModel.q, requestModel.sort.sortBy,
            requestModel.sort.sortOrder, requestModel.categoryId)
        return if (response.body()?.status != "OK") {
            DataResult(createRequestErrorResult(response), null)
        } else {
            // Unlike the category calls, a null payload here gives SUCCESS with null data.
            val result = response.body()?.payload?.let { transformToTvShow(it) }
            DataResult(RequestStatus.SUCCESS, result)
        }
    }

    override suspend fun getTvShowsByIds(ids: List<Int>): DataResult<Content<TvShow>> {
        val response = api.getTvShowsByIds(ids)
        return if (response.body()?.status != "OK") {
            DataResult(createRequestErrorResult(response), null)
        } else {
            val result = response.body()?.payload?.let { transformToTvShow(it) }
            DataResult(RequestStatus.SUCCESS, result)
        }
    }

    override suspend fun getTvShowsUpdatedInfo(): DataResult<List<UpdateTimeItem>> {
        val response = api.getTvShowListUpdatedInfo()
        return if (response.body()?.status != "OK") DataResult(createRequestErrorResult(response), null)
        else {
            response.body()?.payload?.let {
                DataResult(RequestStatus.SUCCESS,
                    it.map { item ->
                        UpdateTimeItem(id = item.id, DateFormatUtils.parseFromStringToZDataFormat(item.updated ?: ""))
                    })
            } ?: DataResult(RequestStatus.SUCCESS, emptyList())
        }
    }

}
