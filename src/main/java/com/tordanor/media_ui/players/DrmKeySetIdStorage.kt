package com.tordanor.media_ui.players

import com.tordanor.android.base_core.domain.DrmPersistentLicense

/**
 * Where the players look up and keep persistent DRM licenses, keyed by PSSH key id.
 */
interface DrmKeySetIdStorage {
    fun getDrmKeySetId(drmPsshKid: String): DrmPersistentLicense?
    fun saveDrmKeySetId(drmPersistentLicense: DrmPersistentLicense)
}
