/*
 * Implements MediaRepository by forwarding every call to the injected MediaRepositoryDataSource.
 * The calls cover player choice, mute state, last selected audio and subtitle indices, default
 * track languages, stored DRM licenses and a diagnostic debug-view flag. The class keeps no state
 * of its own, because the data source holds every persisted value. Only the license cleanup makes
 * more than one call: it records the cleanup time after old entries are removed.
 */
package com.tordanor.android.repository.media

import com.tordanor.android.base_core.domain.DrmPersistentLicense
import com.tordanor.android.repository.media.data_source.MediaRepositoryDataSource
import com.tordanor.media_core.MediaRepository

import javax.inject.Inject

class MediaRepositoryImpl @Inject constructor(
    var dataSource: MediaRepositoryDataSource,
) : MediaRepository {
    override fun isDefaultPlayerUsed(): Boolean {
        return dataSource.isDefaultPlayerUsed()
    }


    override fun getMutedOption(): Boolean {
        return dataSource.getMutedOption()
    }


    override fun saveMutedOption(mute: Boolean) {
        dataSource.saveMutedOption(mute)
    }

    /**
     * Indices are nullable strings passed through unchanged, so null is a valid value both to save
     * and to get back.
     */
    override fun getLastSelectedAudioIndex(): String? {
        return dataSource.getLastSelectedAudioIndex()
    }

    override fun getLastSelectedSubIndex(): String? {
        return dataSource.getLastSelectedSubIndex()
    }

    override fun saveLastSelectedAudioIndex(index: String?) {
        dataSource.saveLastSelectedAudioIndex(index)
    }

    override fun saveLastSelectedSubIndex(index: String?) {
        dataSource.saveLastSelectedSubIndex(index)
    }

    override fun getDefaultSubsTrack(): String {
        return dataSource.getDefaultSubsTrack()
    }

    override fun getDefaultAudioLang(): String {
        return dataSource.getDefaultAudioLang()
    }

    override fun getLastSavedLicense(): String? {
        return dataSource.getLastSavedLicense()
    }

    override fun saveLastLicense(licenseByte64: String?) {
        dataSource.saveLastLicense(licenseByte64)
    }

    override fun insertDrmPersistentLicense(drmPersistentLicense: DrmPersistentLicense) {
        dataSource.insertDrmPersistentLicense(drmPersistentLicense)
    }

    override fun getDrmPersistentLicense(drmPsshKid: String): DrmPersistentLicense? {
        return dataSource.getDrmPersistentLicense(drmPsshKid)
    }

    /**
     * Old entries are removed first, and then the same time value is stored as the last cleanup
     * time, so getLastClearTime reports the value passed here; if the clear call throws, the time
     * is never saved.
     */
    override fun clearOldDrmLicensesKeyId(time: Long) {
        dataSource.clearOldDrmLicensesKeyId(time)
        dataSource.saveLatDrmLicenseClearTime(time)
    }

    override fun deleteDrmLicenseKeyId(drmPsshKid: String) {
        dataSource.deleteDrmLicensesKeyId(drmPsshKid)
    }

    /**
     * The data source returns a non-null Long, and the nullable type here only widens it to match
     * the repository interface.
     */
    override fun getLastClearTime(): Long? {
        return dataSource.getLastDrmClearTime()
    }

    override fun clearAll() {
        dataSource.clearAll()
    }

    override fun getDrmPersistentLicensesList(): List<DrmPersistentLicense> {
        return dataSource.getDrmPersistentLicensesList()
    }

    override fun getDiagnosticShowPlayerDebugViews(): Boolean {
        return dataSource.getDiagnosticShowPlayerDebugViews()
    }

    override fun saveDiagnosticShowPlayerDebugViews(showPlayerDebugViews: Boolean) {
        dataSource.saveDiagnosticShowPlayerDebugViews(showPlayerDebugViews)
    }
}
