/*
 * Declares the persistence behind MediaDomain: player settings, the mute choice, diagnostics flags
 * and stored DRM licenses keyed by a PSSH key id.
 */
package com.tordanor.media_core

import com.tordanor.android.base_core.domain.DrmPersistentLicense

interface MediaRepository {
    fun isDefaultPlayerUsed(): Boolean
    fun getLastSelectedAudioIndex(): String?
    fun getLastSelectedSubIndex(): String?
    fun saveLastSelectedAudioIndex(index: String?)
    fun saveLastSelectedSubIndex(index: String?)
    fun getDefaultAudioLang(): String?
    fun getDefaultSubsTrack(): String?
    fun saveDiagnosticShowPlayerDebugViews(showPlayerDebugViews: Boolean)
    fun getDiagnosticShowPlayerDebugViews(): Boolean
    fun getMutedOption(): Boolean
    fun saveMutedOption(mute: Boolean)


    fun insertDrmPersistentLicense(drmPersistentLicense: DrmPersistentLicense)
    fun deleteDrmLicenseKeyId(drmPsshKid: String)
    fun getDrmPersistentLicensesList(): List<DrmPersistentLicense>?
    fun getDrmPersistentLicense(drmPsshKid: String): DrmPersistentLicense?
    fun getLastSavedLicense(): String?
    fun saveLastLicense(licenseByte64: String?)
    fun clearAll()
    /**
     * Takes a Long time; getLastClearTime returns null when nothing can be reported.
     */
    fun clearOldDrmLicensesKeyId(time: Long)
    fun getLastClearTime(): Long?
}
