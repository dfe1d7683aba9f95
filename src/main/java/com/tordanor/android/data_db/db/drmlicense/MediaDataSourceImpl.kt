/*
 * Serves the media repository's storage needs from two backends. DRM persistent licenses live in a
 * Room table reached through the DAO, and two private mappers convert them between the domain type
 * and the entity. Player settings go through the preferences gateway: mute, last audio and
 * subtitle selections, default tracks, the last license string, the last clear time and the
 * debug-view flag. License inserts, lookups and deletes log their values, and inserts and deletes
 * re-read the table afterwards to log its size.
 */
package com.tordanor.android.data_db.db.drmlicense

import com.tordanor.android.base_core.domain.DrmPersistentLicense
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.data_db.db.drmlicense.entity.DrmPersistentLicenseDb
import com.tordanor.android.repository.gateways.db.SharedPreferencesGet
import com.tordanor.android.repository.media.data_source.MediaRepositoryDataSource
import javax.inject.Inject

class MediaDataSourceImpl @Inject constructor(private val dao: DrmPersistentLicenseDao, private val sharedPreferences: SharedPreferencesGet) : MediaRepositoryDataSource {

    /**
     * Passes null through, so a lookup that finds no row yields a null license instead of failing.
     */
    private fun mapDbToDrmLicense(drmPersistentLicenseDb: DrmPersistentLicenseDb?): DrmPersistentLicense? {
        return if (drmPersistentLicenseDb != null) {
            DrmPersistentLicense(drmPersistentLicenseDb.drmPsshKid, drmPersistentLicenseDb.keyId, drmPersistentLicenseDb.expirationTime)
        } else {
            null
        }
    }

    private fun mapDrmLicenseToDb(drmPersistentLicense: DrmPersistentLicense): DrmPersistentLicenseDb =
            DrmPersistentLicenseDb(drmPersistentLicense.drmPsshKid, drmPersistentLicense.keyId, drmPersistentLicense.expirationTime)

    override fun clearAll() {
        dao.clearAll()
    }

    /**
     * requireNoNulls turns the List<DrmPersistentLicense?> into a non-null list and throws
     * IllegalArgumentException if any element mapped to null.
     */
    override fun getDrmPersistentLicensesList(): List<DrmPersistentLicense> {
        return dao.getLicensesList()
                .map { mapDbToDrmLicense(it) }.requireNoNulls()
    }

    /**
     * This method and every method down to saveDiagnosticShowPlayerDebugViews forward unchanged to
     * the preferences gateway. Only license rows go through the DAO.
     */
    override fun isDefaultPlayerUsed(): Boolean = sharedPreferences.isDeviceDefaultPlayerUsedAndSetFirstValueIfNeeded()

    override fun getMutedOption(): Boolean {
        return sharedPreferences.getPlayerMuteOption()
    }

    override fun saveMutedOption(mute: Boolean) {
        sharedPreferences.savePlayerMuteOption(mute)
    }

    override fun getLastSelectedAudioIndex(): String? {
        return sharedPreferences.getLastSelectedAudioIndex()
    }

    override fun getLastSelectedSubIndex(): String? {
        return sharedPreferences.getLastSelectedSubIndex()
    }

    override fun saveLastSelectedAudioIndex(index: String?) {
        sharedPreferences.saveLastSelectedAudioIndex(index)
    }

    override fun saveLastSelectedSubIndex(index: String?) {
        sharedPreferences.saveLastSelectedSubIndex(index)
    }

    override fun getDefaultSubsTrack(): String {
        return sharedPreferences.getDefaultSubsTrack()
    }

    override fun getDefaultAudioLang(): String {
        return sharedPreferences.getDefaultAudioLang()
    }

    override fun getLastSavedLicense(): String? {
        return sharedPreferences.getLastSavedLicense()
    }

    override fun saveLastLicense(licenseByte64: String?) {
        sharedPreferences.saveLastLicense(licenseByte64)
    }

    override fun getLastDrmClearTime(): Long {
        return sharedPreferences.getLastClearDrmTime()
    }

    override fun saveLatDrmLicenseClearTime(time: Long) {
        sharedPreferences.saveLastClearDrmTime(time)
    }

    override fun getDiagnosticShowPlayerDebugViews(): Boolean {
        return sharedPreferences.getDiagnosticShowPlayerDebugViews()
    }

    override fun saveDiagnosticShowPlayerDebugViews(showPlayerDebugViews: Boolean) {
        sharedPreferences.saveDiagnosticShowPlayerDebugViews(showPlayerDebugViews)
    }

    /**
     * After writing, re-reads the whole license table only to log how many licenses are stored, so
     * each insert costs one extra full query.
     */
    override fun insertDrmPersistentLicense(drmPersistentLicense: DrmPersistentLicense) {
        val drmPersistentLicenseDb = mapDrmLicenseToDb(drmPersistentLicense)
        SPlog.d("DRM", " insertDrmPersistentLicense " + drmPersistentLicenseDb.drmPsshKid + " " + drmPersistentLicenseDb.keyId + " " + drmPersistentLicenseDb.expirationTime + " ")

        dao.insertLicense(drmPersistentLicenseDb)
        val licensesList = getDrmPersistentLicensesList()
        SPlog.d("DRM", " getDrmPersistentLicensesList " + licensesList.size)
    }

    /**
     * Logs both the raw row and the mapped result. Both are null when no license has this
     * drmPsshKid.
     */
    override fun getDrmPersistentLicense(drmPsshKid: String): DrmPersistentLicense? {
        val license = dao.getLicense(drmPsshKid)
        SPlog.d("DRM", " getDrmPersistentLicense DB " + "mediaId $drmPsshKid " + license?.drmPsshKid + " " + license?.keyId + " " + license?.expirationTime + " ")
        val license1 = mapDbToDrmLicense(license)
        SPlog.d("DRM", " getDrmPersistentLicense " + license1?.drmPsshKid + " " + license1?.keyId + " " + license1?.expirationTime + " ")
        return license1
    }

    /**
     * The DAO receives time divided by 1000 with integer truncation, so 12,345 becomes 12. The log
     * line shows the undivided value.
     */
    override fun clearOldDrmLicensesKeyId(time: Long) {
        SPlog.d("DRM", " removeOldDrmPersistentLicenses " + time + " ")
        dao.clearOldDrmLicensesKeyId(time / 1000)
    }

    /**
     * Like insert, re-reads the full list afterwards just to log the remaining count.
     */
    override fun deleteDrmLicensesKeyId(drmPsshKid: String) {
        SPlog.d("DRM", " deleteDrmLicensesKeyId $drmPsshKid ")
        dao.deleteDrmLicensesKeyId(drmPsshKid)
        val licensesList = getDrmPersistentLicensesList()
        SPlog.d("DRM", " getDrmPersistentLicensesList " + licensesList.size)
    }
}
