/*
 * Wraps SharedPreferencesGet so the login flow reads and writes its stored values through one
 * injected object. These values cover login and system data, pid, profile ids and names, the
 * first-launch flag, feature flags and social sign-in keys. Each method calls one
 * SharedPreferencesGet method. The only logic here turns a null default profile id or name into an
 * empty string.
 */
package com.tordanor.android.repository.login.data_source

import com.tordanor.android.login_core.domain.FeaturesDataDto
import com.tordanor.android.login_core.domain.SocialLoginDto
import com.tordanor.android.login_core.entity.LoginGetFromSystemDTO
import com.tordanor.android.login_core.entity.LoginNetResult
import com.tordanor.android.login_core.entity.LoginSendToRepositoryDTO
import com.tordanor.android.repository.gateways.db.SharedPreferencesGet
import javax.inject.Inject

class LoginSharedPrefDataSource @Inject constructor(private var sharedPreferencesGet: SharedPreferencesGet) {

    fun getLoginStoredData(): LoginSendToRepositoryDTO = sharedPreferencesGet.getStoredLoginData()

    fun getLoginStoredSystemData(): LoginGetFromSystemDTO = sharedPreferencesGet.getStoredLoginSystemData()

    fun saveLoginData(loginRepositoryData: LoginSendToRepositoryDTO) {
        sharedPreferencesGet.saveLoginData(loginRepositoryData)
    }

    fun saveLoginSystemData(loginRepositorySystemData: LoginGetFromSystemDTO) {
        sharedPreferencesGet.saveLoginSystemData(loginRepositorySystemData)
    }

    fun saveAvailabilityFeature(data: LoginNetResult) {
        sharedPreferencesGet.saveFeaturesAvailability(data)
    }

    /**
     * The return type is inferred from sharedPreferencesGet.getPid(), so it follows any change to
     * that method's type.
     */
    fun getPid() = sharedPreferencesGet.getPid()

    fun savePid(valPid: String?) {
        sharedPreferencesGet.savePid(valPid)
    }

    /**
     * Unlike the default profile setters below, a null id is passed on as null.
     */
    fun saveProfileId(id: Int?) {
        sharedPreferencesGet.saveProfileID(id)
    }

    /**
     * A null id is passed on as "", so SharedPreferencesGet never gets null here, and null and
     * empty inputs become the same call. setDefaultProfileName does the same.
     */
    fun setDefaultProfileId(defaultProfileId: String?) {
        sharedPreferencesGet.saveDefaultProfileId(defaultProfileId ?: "")
    }

    fun setDefaultProfileName(defaultProfileName: String?) {
        sharedPreferencesGet.saveDefaultProfileName(defaultProfileName ?: "")
    }

    fun isFirstAppLaunch(): Boolean {
        return sharedPreferencesGet.isFirstAppLaunch()
    }

    fun discardFirstAppLaunch() {
        sharedPreferencesGet.discardFirstAppLaunch()
    }

    fun clearLoginStoredData() {
        sharedPreferencesGet.clearLoginData()
    }

    /**
     * Despite the registerAllowed name, this takes a FeaturesDataDto and passes it on as is,
     * including null.
     */
    fun setupFeaturesDataAllowed(registerAllowed: FeaturesDataDto?) {
        sharedPreferencesGet.setupFeaturesDataAllowed(registerAllowed)
    }

    fun getIsRegisterAllowed(): Boolean = sharedPreferencesGet.getIsRegisterAllowed()

    fun getIsResetPasswordAllowed(): Boolean = sharedPreferencesGet.getIsResetPasswordAllowed()

    fun getIsFacebookLoginAllowed(): Boolean = sharedPreferencesGet.getIsFacebookLoginAllowed()

    fun setSocialData(data: SocialLoginDto?) {
        sharedPreferencesGet.setSocialData(data)
    }

    fun getFacebookAppId(): String? = sharedPreferencesGet.getFacebookAppId()

    fun getFacebookClientToken(): String? = sharedPreferencesGet.getFacebookClientToken()
}
