package com.tordanor.android.data_net

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * Keeps a live-rewind stream alive: the continue URL is split into a base URL and the rewind id.
 */
interface RewindApi {

    @GET("{rewindId}")
    suspend fun sendContinueMessage(@Path("rewindId") rewindId: String): Response<ResponseBody>
}
