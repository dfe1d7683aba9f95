/*
 * Reads the stored library availability flag from shared preferences, with no network call.
 */
package com.tordanor.android.repository.epg.data_source

import com.tordanor.android.repository.gateways.db.SharedPreferencesGet
import javax.inject.Inject

class EpgInternalDataSource @Inject constructor(private val sharedPreferences: SharedPreferencesGet) {

    fun getLibraryAvailability(): Boolean = sharedPreferences.isLibraryAvailability()
}
