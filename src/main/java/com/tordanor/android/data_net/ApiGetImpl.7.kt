package com.tordanor.android.data_net

import com.tordanor.android.base_core.domain.Content
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.tv_show.TvShowEpisode
import com.tordanor.android.base_core.domain.tv_show.TvShowSeason
import com.tordanor.android.data_net.vods.transformToTvShowEpisodes
import com.tordanor.android.data_net.vods.transformToTvShowSeasons
import com.tordanor.android.data_net.vods.transformToTvShowUrl
import com.tordanor.android.repository.gateways.net.ApiGet
import com.tordanor.android.vod_core.tv_show.TvShowRequestModel
import com.tordanor.android.vod_core.tv_show.entity.TvShowUrl

// TV show requests: trailers, seasons, episodes, episode URLs and the watched-marking calls.
// Each one calls the API and maps the response.
internal class ApiGetImpl(private val converterFactory: ConverterFactory)
    : ApiGet {

    /**
     * Must be assigned before any request; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var api: Api

    override suspend fun getTvShowTrailerUrl(tvShowId: Int): DataResult<TvShowUrl> {
        val result = api.getTvShowTrailerUrl(tvShowId)
        // The nullable equals gives false for a missing body, so an empty body goes to the error
        // branch, as does any status other than "OK".
        return if (result.body()?.status.equals("OK")) {
            // A status of "OK" with no payload still counts as success, with a null URL kept under
            // this show id.
            DataResult(RequestStatus.SUCCESS, result.body()?.payload?.transformToTvShowUrl(tvShowId) ?: TvShowUrl(null, tvShowId))
        } else {
            DataResult(createRequestErrorResult(result), null)
        }
    }

    override suspend fun getTvShowsSeasons(tvShowId: Int, requestModel: TvShowRequestModel): DataResult<Content<TvShowSeason>> {
        val result = api.getTvShowsSeasons(tvShowId = tvShowId,
                count = requestModel.count,
                page = requestModel.page,
                q = requestModel.q,
                sortBy = requestModel.sort.sortBy,
                sortOrder = requestModel.sort.sortOrder)

        return if (result.body()?.status.equals("OK")) {
            // Unlike the URL calls, a missing payload here gives SUCCESS with null data rather
            // than an empty Content.
            DataResult(RequestStatus.SUCCESS, result.body()?.payload?.transformToTvShowSeasons())
        } else {
            DataResult(createRequestErrorResult(result), null)
        }
    }

    override suspend fun getTvShowEpisodes(requestModel: TvShowRequestModel, tvShowId: Int): DataResult<Content<TvShowEpisode>> {
        val result = api.getTvShowEpisodes(tvShowId = tvShowId,
                count = requestModel.count,
                page = requestModel.page,
                q = requestModel.q,
                sortBy = requestModel.sort.sortBy,
                sortOrder = requestModel.sort.sortOrder)

        return if (result.body()?.status.equals("OK")) {
            DataResult(RequestStatus.SUCCESS, result.body()?.payload?.transformToTvShowEpisodes())
        } else {
            DataResult(createRequestErrorResult(result), null)
        }
    }

    override suspend fun getTvShowEpisodesForSeason(requestModel: TvShowRequestModel, tvShowId: Int, seasonId: Int): DataResult<Content<TvShowEpisode>> {
        val result = api.getTvShowEpisodesForSeason(tvShowId = tvShowId,
                season = seasonId,
                count = requestModel.count,
                page = requestModel.page,
                q = requestModel.q,
                sortBy = requestModel.sort.sortBy,
                sortOrder = requestModel.sort.sortOrder)

        return if (result.body()?.status.equals("OK")) {
            DataResult(RequestStatus.SUCCESS, result.body()?.payload?.transformToTvShowEpisodes())
        } else {
            DataResult(createRequestErrorResult(result), null)
        }
    }

    override suspend fun getTvShowEpisodeUrl(tvShowId: Int, episodeId: Int): DataResult<TvShowUrl> {
        val result = api.getTvShowEpisodeUrl(tvShowId = tvShowId,
                episodeId = episodeId)

        return if (result.body()?.status.equals("OK")) {
            // The URL is mapped with the show id, not the episode id.
            DataResult(RequestStatus.SUCCESS, result.body()?.payload?.transformToTvShowUrl(tvShowId) ?: TvShowUrl(null, tvShowId))
        } else {
            DataResult(createRequestErrorResult(result), null)
        }
    }

    override suspend fun getTvShowUrlForSeasonedEpisode(tvShowId: Int, episodeId: Int, seasonId: Int): DataResult<TvShowUrl> {
        val result = api.getTvShowUrlForSeasonedEpisode(tvShowId = tvShowId,
                episodeId = episodeId,
                seasonId = seasonId)

        return if (result.body()?.status.equals("OK")) {
            DataResult(RequestStatus.SUCCESS, result.body()?.payload?.transformToTvShowUrl(tvShowId) ?: TvShowUrl(null, tvShowId))
        } else {
            DataResult(createRequestErrorResult(result), null)
        }
    }

    override suspend fun markTvShowSeasonedEpisodeAsWatched(tvShowId: Int, seasonId: Int, episodeId: Int): DataResult<Any?> {
        val result = api.markTvShowSeasonedEpisodeAsWatched(tvShowId, seasonId, episodeId)
        // Only the HTTP code is checked here; the body's status field is ignored, so any 2xx
        // counts as marked.
        return if (result.isSuccessful) {
            DataResult(RequestStatus.SUCCESS, null)
        } else {
            DataResult(createRequestErrorResult(result), null)
        }
    }

    override suspend fun markTvShowEpisodeAsWatched(tvShowId: Int, episodeId: Int): DataResult<Any?> {
        val result = api.markTvShowEpisodeAsWatched(tvShowId, episodeId)
        return if (result.isSuccessful) {
            DataResult(RequestStatus.SUCCESS, null)
        } else {
            DataResult(createRequestErrorResult(result), null)
        }
    }
}
