/*
 * Playback answer: the stream URL plus optional DRM data, both null when the server omits them.
 */
package com.tordanor.android.data_net.base.entity

import com.google.gson.annotations.SerializedName
import com.tordanor.android.base_core.domain.DrmList

data class UrlResponse(
    @SerializedName("playbackUrl") val playbackUrl: String? = null,
    @SerializedName("drm") val drm: DrmList? = null
)
