/*
 * Body with one non-nullable flag, accept.
 */
package com.tordanor.android.data_net.login.entity

import com.google.gson.annotations.SerializedName

data class ToAAccept(@SerializedName("accept") val accept: Boolean)
