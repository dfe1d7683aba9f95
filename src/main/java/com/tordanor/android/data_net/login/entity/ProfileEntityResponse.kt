/*
 * A profile's name and numeric id, both null when the server omits them.
 */
package com.tordanor.android.data_net.login.entity

import com.google.gson.annotations.SerializedName

data class ProfileEntityResponse(
    @SerializedName("name") val name: String? = null,
    @SerializedName("id") val id: Int? = null
)
