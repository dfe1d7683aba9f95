/*
 * Room access to stored DRM licences, which are looked up and deleted by drmPsshKid and pruned by
 * expiry time. Inserts use REPLACE, so a row that clashes on the entity's primary key overwrites
 * the old one.
 */
package com.tordanor.android.data_db.db.drmlicense

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.tordanor.android.data_db.db.drmlicense.entity.DrmPersistentLicenseDb

@Dao
interface DrmPersistentLicenseDao {

    @Query("DELETE FROM drm_persistent_licenses")
    fun clearAll()

    @Query("SELECT * FROM drm_persistent_licenses")
    fun getLicensesList(): List<DrmPersistentLicenseDb>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertLicense(license: DrmPersistentLicenseDb)

    /**
     * Returns null when no row has this key.
     */
    @Query("SELECT * FROM drm_persistent_licenses WHERE drmPsshKid = :drmPsshKid")
    fun getLicense(drmPsshKid: String): DrmPersistentLicenseDb?

    /**
     * Removes the licenses that expire before the given time, in seconds.
     */
    @Query("DELETE FROM drm_persistent_licenses WHERE expirationTime < :timeSec")
    fun clearOldDrmLicensesKeyId(timeSec: Long)

    @Query("DELETE FROM drm_persistent_licenses WHERE drmPsshKid = :drmPsshKid")
    fun deleteDrmLicensesKeyId(drmPsshKid: String)
}
