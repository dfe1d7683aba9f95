/*
 * One sort entry for a library query: the property to sort by and its direction, both optional
 * strings.
 */
package com.tordanor.android.data_net.library.request

import com.google.gson.annotations.SerializedName

data class LibrarySortFilterEntityRequest(
    @SerializedName("property")
    val property: String? = null,
    @SerializedName("direction")
    val direction: String? = null
)
