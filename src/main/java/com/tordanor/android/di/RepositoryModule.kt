/*
 * Provides the network gateway and the shared-preference storage, both built from the application
 * object; the network side also uses the server URL fixed when the module is constructed.
 */
package com.tordanor.android.di

import com.tordanor.android.ApplicationTordanor
import com.tordanor.android.data_db.shared_preferences.TordanorSharedPreferences
import com.tordanor.android.data_net.ApiGetImpl
import com.tordanor.android.repository.gateways.db.SharedPreferencesGet
import com.tordanor.android.repository.gateways.net.ApiGet

import dagger.Module
import dagger.Provides

@Module
class RepositoryModule(var appTordanor: ApplicationTordanor, var serverUrl: String) {

    @TordanorApplication
    @Provides
    fun provideApi(): ApiGet {
        // Reads the announcement observer and system provider from the application when ApiGet is
        // first requested, so both must be ready by then; later requests reuse that instance.
        return ApiGetImpl(
            appTordanor, serverUrl,
            appTordanor.getAnnouncementObserver(),
            appTordanor.appSystemProvider
        )
    }

    @TordanorApplication
    @Provides
    fun provideSharedPreferences(): SharedPreferencesGet {
        return TordanorSharedPreferences(appTordanor)
    }
}
