/*
 * Declares the storage contract behind MediaRepositoryImpl. It covers simple playback settings
 * plus a set of DrmPersistentLicense records looked up by a drmPsshKid string.
 */
package com.tordanor.android.repository.media.data_source

import com.tordanor.android.base_core.domain.DrmPersistentLicense

interface MediaRepositoryDataSource {
    fun isDefaultPlayerUsed(): Boolean

    //def muted option
    fun getMutedOption(): Boolean
    fun saveMutedOption(mute: Boolean)

    //def audio and sub index
    fun getLastSelectedAudioIndex(): String?
    fun getLastSelectedSubIndex(): String?
    fun saveLastSelectedAudioIndex(index: String?)
    fun saveLastSelectedSubIndex(index: String?)

    fun getDefaultSubsTrack(): String
    fun getDefaultAudioLang(): String


    //def persistent drm license
    fun getLastSavedLicense(): String?
    fun saveLastLicense(licenseByte64: String?)

    fun insertDrmPersistentLicense(drmPersistentLicense: DrmPersistentLicense)
    /**
     * The nullable result lets a lookup report that no record exists for the given key.
     */
    fun getDrmPersistentLicense(drmPsshKid: String): DrmPersistentLicense?
    fun getDrmPersistentLicensesList(): List<DrmPersistentLicense>

    /**
     * MediaRepositoryImpl passes the same time value to saveLatDrmLicenseClearTime right after
     * this call.
     */
    fun clearOldDrmLicensesKeyId(time: Long)
    fun deleteDrmLicensesKeyId(drmPsshKid: String)

    /**
     * Non-null here, while the repository exposes it as Long?.
     */
    fun getLastDrmClearTime(): Long
    fun saveLatDrmLicenseClearTime(time: Long)
    fun clearAll()

    fun getDiagnosticShowPlayerDebugViews(): Boolean
    fun saveDiagnosticShowPlayerDebugViews(showPlayerDebugViews: Boolean)
}
