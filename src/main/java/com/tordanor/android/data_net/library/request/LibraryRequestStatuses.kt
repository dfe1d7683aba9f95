/*
 * Groups optional per-status settings for the library filter, with one field for each status key:
 * ERROR, PENDING, READY, SCHEDULED and RETRY.
 */
package com.tordanor.android.data_net.library.request

import com.google.gson.annotations.SerializedName

/**
 * Each field defaults to null, leaving that status unset.
 */
data class LibraryRequestStatuses(
    @SerializedName("ERROR")
    val error: LibraryStatusRequest? = null,
    @SerializedName("PENDING")
    val pending: LibraryStatusRequest? = null,
    @SerializedName("READY")
    val ready: LibraryStatusRequest? = null,
    @SerializedName("SCHEDULED")
    val scheduled: LibraryStatusRequest? = null,
    @SerializedName("RETRY")
    val retry: LibraryStatusRequest? = null,
)
