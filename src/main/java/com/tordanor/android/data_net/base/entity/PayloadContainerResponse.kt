package com.tordanor.android.data_net.base.entity

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import okhttp3.ResponseBody

/**
 * The V3 envelope. V2 answers are wrapped into it by GsonResponseV2Converter with status "OK".
 */
data class PayloadContainerResponse<T>(
    @SerializedName("status") val status: String? = null,
    @SerializedName("errorCode") val errorCode: String? = null,
    @SerializedName("message") val message: String? = null,
    @SerializedName("payload") val payload: T? = null
)

/**
 * Reads a failed call's error body as an envelope; null when it is not one.
 */
@Suppress("UNCHECKED_CAST")
fun <T> parseError(errorBody: ResponseBody): PayloadContainerResponse<T>? =
    try {
        Gson().fromJson(errorBody.string(), PayloadContainerResponse::class.java) as PayloadContainerResponse<T>?
    } catch (e: Exception) {
        null
    }
