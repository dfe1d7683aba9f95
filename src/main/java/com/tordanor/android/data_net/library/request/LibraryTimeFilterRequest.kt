/*
 * One time condition for library queries: a seconds value and an operator string, both nullable.
 */
package com.tordanor.android.data_net.library.request

import com.google.gson.annotations.SerializedName

data class LibraryTimeFilterRequest(
        @SerializedName("timeSec")
        val timeSec: Long? = null,
        @SerializedName("operator")
        val operator: String? = null)
