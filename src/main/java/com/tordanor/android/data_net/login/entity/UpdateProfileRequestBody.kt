/*
 * Body renaming the profile with this id; both fields are required.
 */
package com.tordanor.android.data_net.login.entity

import com.google.gson.annotations.SerializedName

data class UpdateProfileRequestBody(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String
)
