/*
 * Declares the callbacks through which settings logic pushes profile additions, removals, edits,
 * the full profile list, the default profile id and a failed logout result to the settings screen.
 */
package com.tordanor.android.settings_core

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.Profile

interface SettingsPresenter {
    fun addProfileLiveData(profile: Profile)
    fun deleteProfileLiveData(profileId: String)
    fun updateProfileInfoLiveData(profile: Profile)
    fun setupSettingsProfileBlock(profileList: List<Profile>)
    fun updateDefaultProfileIdLiveData(profileId: String)
    /**
     * Receives the whole logout DataResult rather than a ready message text.
     */
    fun showLogoutUnsuccessfulMessage(message: DataResult<Unit>)
}
