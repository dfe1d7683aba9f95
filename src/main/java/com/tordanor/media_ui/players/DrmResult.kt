package com.tordanor.media_ui.players

/**
 * Outcome of a persistent license lookup or download: the PSSH key id, the key set id and its
 * expiration time, or remove = true when the stored license must be dropped.
 */
data class DrmResult(
    val drmPsshKid: String?,
    val keyId: ByteArray?,
    val expirationTime: Long,
    val remove: Boolean,
    val e: Exception? = null
)
