/*
 * Declares the contract between the login screens and their logic: calls for login, verification,
 * password reset, profile selection and terms-of-acceptance steps, plus getters for device and
 * application identity values. Nearly all action calls return nothing. The link methods expose
 * LiveData streams of login results, profiles, countries and info messages for callers to observe.
 */
package com.tordanor.android.login_ui.presenter

import androidx.lifecycle.LiveData

import com.tordanor.android.base_core.domain.InfoMassage
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.Profile
import com.tordanor.android.base_core.domain.Subscriber
import com.tordanor.android.login_core.domain.LoginModel
import com.tordanor.android.login_core.domain.LoginModelLogicResult
import com.tordanor.android.login_ui.presentation.mobile.InfoMessageType

import kotlinx.coroutines.CoroutineScope

interface LoginPresenter {
    fun getFingerPrintConfig()
    fun getExternalIPForDebug():String
    fun getPID(): String
    fun getSerialNumber(): String
    fun getAccountNumber(): String
    fun isNoraGo(): Boolean
    fun clearLoginStoredData()
    fun backStateNavigation()
    /**
     * Unlike the LiveData streams, this returns the current state directly, so it can be read
     * outside an observer.
     */
    fun getLoginState(): LoginModel.LoginDomainState
    fun linkLoginLiveData(): LiveData<LoginModelLogicResult>
    fun linkProfilesLiveData(): LiveData<List<Profile>>
    fun linkCountriesLiveData(): LiveData<HashMap<String,String>>
    fun linkInfoMessagesLiveData(): LiveData<InfoMassage<InfoMessageType>>
    /**
     * The caller supplies the CoroutineScope rather than the presenter owning one, so the caller
     * decides where coroutine work can be launched.
     */
    fun initData(viewModelScope: CoroutineScope)
    fun loginWithPid(pid: String)
    fun loginSimple()
    fun moveToForgotPasswordBeginState()
    fun moveToResetPasswordVerifyState()
    fun clearLoginUseCase()
    fun moveToVerifyState()
    fun moveToSelectTypeState()
    fun selectLincCodeState()
    fun spamBlockOnFinished()
    fun selectInAppRegistration()
    fun getAppPackageLogoUrl(): String
    fun getApplicationId(): String
    fun getApplicationLogoID(): Int
    fun getApplicationLogoIDForDarkTheme(): Int
    fun getCountries()
    fun createSubscriber(subscriber:Subscriber)
    fun loginLinkCode(linkCode: String)
    fun sendVerifyCode(id:String,code:String)
    fun loadProfiles()
    fun activateProfile(profile: Profile)
    fun addProfileLiveData(profile: Profile)
    fun clearLoginProfilesLiveData()
    fun selectUserPswLayoutState()
    fun loginUsrPsw(userName: String, password: String)
    fun createProfile(profileName:String)
    fun selectTheme()
    fun isNPAWEnable():Boolean
    fun finishSpamBlocking()
    fun retrieveVerifyCode(id: String)
    /**
     * Takes a nullable NavigationItems, so callers may pass no starting state.
     */
    fun beginState(beginState:NavigationItems?)
    fun sendSecurityCode(securityCode:String?)
    fun confirmResetPasswordVerifyCode(code:String)
    fun retrievePasswordVerifyCode()
    fun sendResetPasswordAccountData(subscriber:Subscriber)
    fun checkValidationError(validationErrorMessage:String)
    fun cancelTOA()
    fun acceptTOA()
    /**
     * Every argument defaults to null, so one submit entry point serves each form, e.g.
     * submitBtn(linkCode = code) leaves pid, userName, password and accessToken null.
     */
    fun submitBtn(pid: String? = null, userName: String? = null, password: String? = null, linkCode: String? = null, accessToken: String? = null)
    fun updatePassword(password: String)
    fun setupLoginProfileBlock(profileList:List<Profile>)
}
