package com.tordanor.android.data_db.db.drmlicense.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * expirationTime is in seconds. The table is the one migrations 5→6 and 6→7 create.
 */
@Entity(tableName = "drm_persistent_licenses")
class DrmPersistentLicenseDb(
    @PrimaryKey val drmPsshKid: String,
    val keyId: ByteArray,
    val expirationTime: Long
)
