/*
 * Holds one page of a paged list as parsed by Gson: the page's position and size, first/last
 * flags, overall totals, and the page's items typed by the MediaEntityResponse subtype T.
 */
package com.tordanor.android.data_net.base.entity

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable and defaults to null, so callers must treat missing page data or a
 * missing content list as null.
 */
data class ContentResponse<T : MediaEntityResponse>(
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
        val content: List<T>? = null,

        @SerializedName("totalElements")
        val totalElements: Int? = null,

        @SerializedName("numberOfElements")
        val numberOfElements: Int? = null
)
