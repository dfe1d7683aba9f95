/*
 * Country list as a string-to-string map, null when absent.
 */
package com.tordanor.android.data_net.login.entity

import com.google.gson.annotations.SerializedName

data class CountriesPayloadResponse(@SerializedName("countries") val countries: HashMap<String, String>? = null)
