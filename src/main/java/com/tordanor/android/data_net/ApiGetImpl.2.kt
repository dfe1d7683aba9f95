package com.tordanor.android.data_net

import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.Content
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.Profile
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.data_net.login.transformToCode
import com.tordanor.android.data_net.login.transformToProfile
import com.tordanor.android.data_net.login.entity.ProfileEntityResponse
import com.tordanor.android.data_net.login.entity.UpdateProfileRequestBody
import com.tordanor.android.data_net.vods.transform
import com.tordanor.android.data_net.vods.transformToMovieCategory
import com.tordanor.android.data_net.vods.transformToMovies
import com.tordanor.android.repository.gateways.net.ApiGet
import com.tordanor.android.tv_core.entity.UpdateTimeItem
import com.tordanor.android.vod_core.movies.entity.MovieCategory
import com.tordanor.android.vod_core.movies.entity.MovieUrl

class ApiGetImpl(
    private val coreSystemProvider: SystemProvider
) : ApiGet {

    /**
     * Every call reads this, so reading it before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var api: Api

    override suspend fun updateProfile(oldProfile: Profile, newProfile: Profile): DataResult<String> {
        // The request is addressed by the old profile's id and carries only the new name.
        val updateProfileRequestBody = UpdateProfileRequestBody(
            oldProfile.id,
            newProfile.name
        )
        return api.updateProfile(oldProfile.id, updateProfileRequestBody)
            .transformToCode().also { dataResult ->
                if (dataResult.requestStatus is RequestStatus.ERROR) {
                    // The explicit cast is needed because requestStatus is not smart-cast here.
                    // Only errors are passed on for the relogin check.
                    val errorStatus = dataResult.requestStatus as RequestStatus.ERROR
                    checkForRiseReloginFlagInCaseOfNoSession(errorStatus.internalError)
                }
            }
    }

    override suspend fun activateProfile(profileId: String): DataResult<String> {
        return api.activateProfile(profileId)
            .transformToCode().also { dataResult ->
                if (dataResult.requestStatus is RequestStatus.ERROR) {
                    val errorStatus = dataResult.requestStatus as RequestStatus.ERROR
                    checkForRiseReloginFlagInCaseOfNoSession(errorStatus.internalError)
                }
            }
    }

    override suspend fun deleteProfile(profileId: String): DataResult<String> {
        return api.deleteProfile(profileId)
            .transformToCode().also { dataResult ->
                if (dataResult.requestStatus is RequestStatus.ERROR) {
                    val errorStatus = dataResult.requestStatus as RequestStatus.ERROR
                    checkForRiseReloginFlagInCaseOfNoSession(errorStatus.internalError)
                }
            }
    }

    override suspend fun createProfile(name: String): DataResult<Profile> {
        return api.createFirstProfile(
            ProfileEntityResponse(name)
        ).transformToProfile().also { dataResult ->
            if (dataResult.requestStatus is RequestStatus.ERROR) {
                val errorStatus = dataResult.requestStatus as RequestStatus.ERROR
                checkForRiseReloginFlagInCaseOfNoSession(errorStatus.internalError)
            }
        }
    }

    override suspend fun getMoviePage(page: String, loadSize: String, categoryId: String, searchStr: String?, isFavoriteOnly: Boolean): DataResult<Content<Movie>> {
        // LinkedHashMap keeps insertion order, so the logged parameters always appear as page,
        // count, categoryId, q, only-favorites.
        val params = LinkedHashMap<String, String>()
        params["page"] = page
        params["count"] = loadSize
        params["categoryId"] = categoryId
        // An empty or null search adds no "q" key, so the page is not filtered by text.
        if (!searchStr.isNullOrEmpty()) params["q"] = searchStr
        // Always sent, as "true" or "false".
        params["only-favorites"] = isFavoriteOnly.toString()
        SPlog.d("Search", " params $params")
        // The V2 list endpoint is the default; the newer one is used only when the provider
        // reports API v3.
        val response = if (!coreSystemProvider.isApiVersionV3()) {
            api.getMovieListV2(params)
        } else {
            api.getMovieList(params)
        }
        // A null body makes this check false, so a missing body is treated as an error, just like
        // any status other than exactly "OK".
        return if (response.body()?.status.equals("OK")) {
            DataResult(
                RequestStatus.SUCCESS,
                response.body()?.payload?.let {
                    it.transformToMovies()
                }
            )
        } else {
            DataResult(createRequestErrorResult(response), null)
        }
    }

    override suspend fun getMovieCategoryList(): DataResult<List<MovieCategory>> {
        val response = api.getMovieCategories()
        return if (response.body()?.status.equals("OK")) {
            DataResult(
                RequestStatus.SUCCESS,
                response.body()?.payload?.map { transformToMovieCategory(it) }
                    ?: emptyList()
            )
        } else {
            DataResult(createRequestErrorResult(response), null)
        }
    }

    override suspend fun getMoviesUpdatedInfo(): DataResult<List<UpdateTimeItem>> {
        val response = api.getMovieListUpdatedInfo()
        return if (response.body()?.status.equals("OK")) {
            // An OK status with no payload still counts as success, with an empty list rather than
            // null.
            if (response.body()?.payload != null) {
                DataResult(
                    RequestStatus.SUCCESS,
                    response.body()?.payload?.map {
                        UpdateTimeItem(
                            it.id,
                            DateFormatUtils.parseFromStringToZDataFormat(it.updated ?: "")
                        )
                    } ?: emptyList()
                )
            } else {
                DataResult(RequestStatus.SUCCESS, emptyList())
            }
        } else {
            DataResult(createRequestErrorResult(response), null)
        }
    }

    override suspend fun getMovieUrl(id: Int): DataResult<MovieUrl> {
        val response = api.getMovieUrl(id)
        return if (response.body()?.status.equals("OK")) {
            DataResult(
                RequestStatus.SUCCESS,
                response.body()?.payload?.let { transform(it, id) } ?: MovieUrl(null, id)
            )
        } else {
            DataResult(createRequestErrorResult(response), null)
        }
    }

}
