/*
 * Gson model of one page of library records, holding the record list together with the page
 * number, page size, total counts and first/last flags.
 */
package com.tordanor.android.data_net.library.response

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable with a null default, so a key absent from the JSON leaves its property
 * null.
 */
data class LibraryContentResponse(
        @SerializedName("number")
        val number: Int? = null,
        @SerializedName("size")
        val size: Int? = null,
        @SerializedName("last")
        val last: Boolean? = null,
        @SerializedName("totalPages")
        val totalPages: Int? = null,
        @SerializedName("first")
        val first: Boolean? = null,
        @SerializedName("content")
        val content: List<LibraryRecordResponse>? = null,
        @SerializedName("totalElements")
        val totalElements: Int? = null
)
