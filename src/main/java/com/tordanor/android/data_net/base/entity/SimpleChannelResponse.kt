/*
 * Holds a short channel record parsed by Gson.
 */
package com.tordanor.android.data_net.base.entity

import com.google.gson.annotations.SerializedName

/**
 * The name and logo URL may be null, while id and locked are required; blockedByAcl is false
 * unless set.
 */
data class SimpleChannelResponse(
        @SerializedName("name")
        val name: String? = null,

        @SerializedName("id")
        val id: Int,

        @SerializedName("logoUrl")
        val logoUrl: String? = null,

        @SerializedName("locked")
        val locked: Boolean,

        @SerializedName("blockedByAcl")
        val isBlockedByAcl: Boolean = false
)
