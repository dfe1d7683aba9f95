package com.tordanor.android.base_core.domain

/** DRM data of a stream: licence acquisition entries keyed by DrmScheme name. */
data class DrmList(val la: Map<String, DrmEntity>?)

data class DrmEntity(
    val licenseUrl: String?,
    val headers: Map<String, String>? = null,
    val drmPersistent: DrmPersistentLicense? = null,
    val provider: String? = null,
    val iv: String? = null,
    val contentId: String? = null
)

/** expirationTime is in seconds. */
data class DrmPersistentLicense(val drmPsshKid: String, val keyId: ByteArray, val expirationTime: Long)

interface MediaUrl {
    val playbackUrl: String?
    val id: Int
    val statisticsType: com.tordanor.android.base_core.domain.media.MediaStatisticsType?
    val drm: DrmList?
    val errorCode: InternalErrorResult?
}
