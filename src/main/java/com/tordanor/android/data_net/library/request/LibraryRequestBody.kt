/*
 * JSON body of a paged library query: page, size, sort list and filter.
 */
package com.tordanor.android.data_net.library.request

import com.google.gson.annotations.SerializedName

/**
 * Sort and filter are private and fixed at construction, while page and size are vars that can be
 * reassigned.
 */
data class LibraryRequestBody(
    @SerializedName("page")
    var page: Int? = null,
    @SerializedName("size")
    var size: Int? = null,
    @SerializedName("sort")
    private val sortRequest: List<LibrarySortFilterEntityRequest?>? = null,
    @SerializedName("filter")
    private val filterRequest: LibraryFilterEntityRequest? = null,
)
