/*
 * Mobile login screen view model that passes almost every call straight to the injected
 * LoginPresenter, which holds the login state and the LiveData the screens observe. Only submitBtn
 * has logic of its own: it reads the presenter's current login state, checks the fields that state
 * needs, and then either sends a localized error through checkValidationError or forwards all
 * inputs to the presenter's submitBtn. initMainData gives the presenter this view model's
 * viewModelScope, so anything the presenter launches in that scope is cancelled when the view
 * model is cleared.
 */
package com.tordanor.android.login_ui.presentation.mobile

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope

import com.tordanor.android.base_core.PidBlackList
import com.tordanor.android.base_core.domain.Action
import com.tordanor.android.base_core.domain.InfoMassage
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.Profile
import com.tordanor.android.base_core.domain.Subscriber
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseViewModel
import com.tordanor.android.login_core.domain.LoginModel
import com.tordanor.android.login_core.domain.LoginModelLogicResult
import com.tordanor.android.login_ui.R
import com.tordanor.android.login_ui.presenter.LoginPresenter

import javax.inject.Inject

class MobileLoginViewModel @Inject constructor(
    private val loginPresenter: LoginPresenter
) : MobileBaseViewModel() {

    /**
     * Passes viewModelScope instead of a scope of the presenter's own, which ties the presenter's
     * work to the lifetime of this view model.
     */
    fun initMainData() {
        loginPresenter.initData(viewModelScope)
    }

    fun login() {
        loginPresenter.loginSimple()
    }

    /**
     * Because this is declared with get(), each read asks the presenter again and no reference is
     * cached in this view model.
     */
    val loginState: LiveData<LoginModelLogicResult> get() = loginPresenter.linkLoginLiveData()

    fun selectTheme() = loginPresenter.selectTheme()

    fun pressBackBtn() = loginPresenter.backStateNavigation()

    fun selectInAppRegistration() = loginPresenter.selectInAppRegistration()

    fun selectPinCodeType() = loginPresenter.selectLincCodeState()

    fun selectUsrPswType() = loginPresenter.selectUserPswLayoutState()

    /**
     * Returns the same state that submitBtn branches on, so callers can pick which input fields to
     * show.
     */
    fun getCurrentLoginState(): LoginModel.LoginDomainState = loginPresenter.getLoginState()

    /**
     * Every input defaults to null, so each layout passes only the fields it has. Missing fields
     * count as blank when checked, but they are forwarded unchanged once validation passes.
     */
    fun submitBtn(
        context: Context,
        pid: String? = null,
        userName: String? = null,
        password: String? = null,
        linkCode: String? = null,
        accessToken: String? = null
    ) {
        // In the PROVIDER state only pid is checked, and userName, password, linkCode and
        // accessToken are forwarded unchecked.
        if (loginPresenter.getLoginState() is LoginModel.LoginDomainState.PROVIDER) {
            if (pid.isNullOrBlank()) {
                val errorString = context.resources.getString(R.string.login_not_valid_pid_message)
                loginPresenter.checkValidationError(errorString)
            } else if (PidBlackList.isPidInBlackList(loginPresenter.getApplicationId(), pid)) {
                // The blacklist check is keyed by the application id as well as the pid, so the
                // same pid can be rejected for one application and accepted for another.
                val errorString = context.resources.getString(R.string.error_pid_in_black_list)
                // The pid is formatted into the resource text, so that string needs a matching
                // format placeholder or the pid will not show.
                loginPresenter.checkValidationError(String.format(errorString, pid))
            } else {
                loginPresenter.submitBtn(pid, userName, password, linkCode, accessToken)
            }
        } else {
            // Each check below also tests the state, so a field is required only in its own
            // layout. For example, in CREDENTIALS_US_PSW with userName "u1" and password " ", the
            // first test fails and the second reports the password error. If both fields are
            // blank, only the username error is shown.
            if (userName.isNullOrBlank()
                && loginPresenter.getLoginState() is LoginModel.LoginDomainState.CREDENTIALS_US_PSW
            ) {
                val errorString = context.resources.getString(R.string.login_not_valid_username_message)
                loginPresenter.checkValidationError(errorString)
            } else if (password.isNullOrBlank()
                && loginPresenter.getLoginState() is LoginModel.LoginDomainState.CREDENTIALS_US_PSW
            ) {
                val errorString = context.resources.getString(R.string.login_not_valid_password_message)
                loginPresenter.checkValidationError(errorString)
            } else if (linkCode.isNullOrBlank()
                && loginPresenter.getLoginState() is LoginModel.LoginDomainState.CREDENTIALS_LINK
            ) {
                // Reached only in the CREDENTIALS_LINK state, where userName and password are
                // never checked.
                val errorString = context.resources.getString(R.string.login_not_valid_linkcode_message)
                loginPresenter.checkValidationError(errorString)
            } else {
                // Any state other than PROVIDER, CREDENTIALS_US_PSW and CREDENTIALS_LINK arrives
                // here with no validation at all.
                loginPresenter.submitBtn(pid, userName, password, linkCode, accessToken)
            }
        }
    }

    fun getApplicationLogoID(): Int = loginPresenter.getApplicationLogoID()

    /**
     * Kept separate from getApplicationLogoID so the view can choose a logo by theme.
     */
    fun getApplicationLogoIDForDarkTheme(): Int = loginPresenter.getApplicationLogoIDForDarkTheme()

    fun submitToa() {
        loginPresenter.acceptTOA()
    }

    fun sendSecurityCode(code: String?) {
        loginPresenter.sendSecurityCode(code)
    }

    /**
     * The argument may be null, and it is passed on to the presenter without any check here.
     */
    fun beginState(beginState: NavigationItems?) {
        loginPresenter.beginState(beginState)
    }

    fun loadProfiles() {
        loginPresenter.loadProfiles()
    }

    fun sendCreateAccount(subscriber: Subscriber) {
        loginPresenter.createSubscriber(subscriber)
    }

    fun getProfilesLiveData(): LiveData<List<Profile>> = loginPresenter.linkProfilesLiveData()

    fun getCountriesLiveData(): LiveData<HashMap<String, String>> = loginPresenter.linkCountriesLiveData()

    fun getInfoMessagesLiveData(): LiveData<InfoMassage<InfoMessageType>> = loginPresenter.linkInfoMessagesLiveData()

    fun activateProfile(profile: Profile) = loginPresenter.activateProfile(profile)

    fun createProfile(profileName: String) = loginPresenter.createProfile(profileName)

    fun getAppPackageLogoUrl(): String = loginPresenter.getAppPackageLogoUrl()

    fun isNoraGo(): Boolean = loginPresenter.isNoraGo()

    fun getSerialNumber(): String = loginPresenter.getSerialNumber()

    fun getPID(): String = loginPresenter.getPID()

    fun clearStoredLoginData() = loginPresenter.clearLoginStoredData()

    fun clearLoginProfilesLiveData() {
        loginPresenter.clearLoginProfilesLiveData()
    }

    fun getCountries() {
        loginPresenter.getCountries()
    }

    fun retrieveVerifyCode(id: String) {
        loginPresenter.retrieveVerifyCode(id)
    }

    fun sendVerifyCode(id: String, code: String) {
        loginPresenter.sendVerifyCode(id, code)
    }

    fun moveToVerifyState() {
        loginPresenter.moveToVerifyState()
    }

    fun moveToSelectTypeState() {
        loginPresenter.moveToSelectTypeState()
    }

    fun moveToForgotPasswordBeginState() {
        loginPresenter.moveToForgotPasswordBeginState()
    }

    fun sendResetPasswordAccountData(subscriber: Subscriber) = loginPresenter.sendResetPasswordAccountData(subscriber)

    fun moveToResetPasswordVerifyState() = loginPresenter.moveToResetPasswordVerifyState()

    fun updatePassword(password: String) = loginPresenter.updatePassword(password)

    fun confirmResetPasswordVerifyCode(code: String) = loginPresenter.confirmResetPasswordVerifyCode(code)

    fun retrievePasswordVerifyCode() = loginPresenter.retrievePasswordVerifyCode()

    /**
     * Any action sent to this view model through the base class is ignored.
     */
    override fun onAction(action: Action) {
        // no impl
    }

    /**
     * Both strategy hooks required by MobileBaseViewModel are left empty, so calling either one
     * has no effect.
     */
    override fun setDefaultStrategy() {
        // no impl
    }

    override fun setStubStrategy() {
        // no impl
    }
}
