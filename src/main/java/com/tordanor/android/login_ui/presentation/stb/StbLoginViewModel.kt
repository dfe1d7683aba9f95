/*
 * Stb login screen view model built on the same plan as the mobile one: nearly every method
 * forwards to the injected LoginPresenter. submitBtn runs the same state-based validation and also
 * logs the current login state before checking. Beyond the shared calls it exposes account number,
 * fingerprint config, spam-block completion and a debug external IP, while the mobile
 * registration, country, verification and password-reset calls are not offered here. initData
 * gives the presenter viewModelScope, so anything the presenter launches there is cancelled when
 * this view model is cleared.
 */
package com.tordanor.android.login_ui.presentation.stb

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope

import com.tordanor.android.base_core.PidBlackList
import com.tordanor.android.base_core.domain.Action
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.Profile
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.stb.base_controls.StbBaseViewModel
import com.tordanor.android.login_core.domain.LoginModel
import com.tordanor.android.login_core.domain.LoginModelLogicResult
import com.tordanor.android.login_ui.R
import com.tordanor.android.login_ui.presenter.LoginPresenter

import javax.inject.Inject

class StbLoginViewModel @Inject constructor(
    private val loginPresenter: LoginPresenter
) : StbBaseViewModel() {

    /**
     * Same scope handoff as the mobile initMainData, under a different name.
     */
    fun initData() {
        loginPresenter.initData(viewModelScope)
    }

    fun login() {
        loginPresenter.loginSimple()
    }

    /**
     * This is a getter, so each read asks the presenter again and nothing is cached.
     */
    val loginState: LiveData<LoginModelLogicResult> get() = loginPresenter.linkLoginLiveData()

    fun getProfilesLiveData(): LiveData<List<Profile>> = loginPresenter.linkProfilesLiveData()

    fun selectTheme() = loginPresenter.selectTheme()

    fun pressBackBtn() = loginPresenter.backStateNavigation()

    fun selectPinCodeType() = loginPresenter.selectLincCodeState()

    fun selectUsrPswType() = loginPresenter.selectUserPswLayoutState()

    /**
     * Every input defaults to null, so each layout passes only what it collects, and unchecked
     * fields are forwarded as given.
     */
    fun submitBtn(
        context: Context,
        pid: String? = null,
        userName: String? = null,
        password: String? = null,
        linkCode: String? = null,
        accessToken: String? = null
    ) {
        // Logs the state before validation, which shows which branch below will be taken.
        SPlog.d("StbLoginViewModel", "submitBtn ${loginPresenter.getLoginState()}")
        // In PROVIDER only pid is validated: first for blank, then against the blacklist for this
        // application id.
        if (loginPresenter.getLoginState() is LoginModel.LoginDomainState.PROVIDER) {
            if (pid.isNullOrBlank()) {
                val errorString = context.resources.getString(R.string.login_not_valid_pid_message)
                loginPresenter.checkValidationError(errorString)
            } else if (PidBlackList.isPidInBlackList(loginPresenter.getApplicationId(), pid)) {
                val errorString = context.resources.getString(R.string.error_pid_in_black_list)
                // The pid is inserted into the message with String.format, so the resource needs a
                // placeholder for it to appear.
                loginPresenter.checkValidationError(String.format(errorString, pid))
            } else {
                loginPresenter.submitBtn(pid, userName, password, linkCode, accessToken)
            }
        } else {
            // The state tests make each field required only in its own layout. For example, in
            // CREDENTIALS_LINK a null userName passes both credential checks and only linkCode is
            // tested.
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
                val errorString = context.resources.getString(R.string.login_not_valid_linkcode_message)
                loginPresenter.checkValidationError(errorString)
            } else {
                // States other than PROVIDER, CREDENTIALS_US_PSW and CREDENTIALS_LINK reach this
                // call with no field checks.
                loginPresenter.submitBtn(pid, userName, password, linkCode, accessToken)
            }
        }
    }

    fun getApplicationLogoID(): Int = loginPresenter.getApplicationLogoID()

    fun getApplicationLogoIDForDarkTheme(): Int = loginPresenter.getApplicationLogoIDForDarkTheme()

    fun submitToa() {
        loginPresenter.acceptTOA()
    }

    fun sendSecurityCode(code: String?) {
        loginPresenter.sendSecurityCode(code)
    }

    fun beginState(beginState: NavigationItems?) {
        loginPresenter.beginState(beginState)
    }

    fun loadProfiles() {
        loginPresenter.loadProfiles()
    }

    fun activateProfile(profile: Profile) = loginPresenter.activateProfile(profile)

    fun createProfile(profileName: String) = loginPresenter.createProfile(profileName)

    /**
     * This is the only identity getter here that may return null, so callers must handle a missing
     * account number.
     */
    fun getAccountNumber(): String? = loginPresenter.getAccountNumber()

    fun getSerialNumber(): String = loginPresenter.getSerialNumber()

    fun getAppPackageLogoUrl(): String = loginPresenter.getAppPackageLogoUrl()

    fun spamBlockOnFinished() = loginPresenter.spamBlockOnFinished()

    fun isNoraGo(): Boolean = loginPresenter.isNoraGo()

    fun isNPAWEnable(): Boolean = loginPresenter.isNPAWEnable()

    fun getPID(): String = loginPresenter.getPID()

    fun clearLoginProfilesLiveData() {
        loginPresenter.clearLoginProfilesLiveData()
    }

    /**
     * Returns the presenter's debug value, which is only forwarded here.
     */
    fun getExternalIP(): String = loginPresenter.getExternalIPForDebug()

    fun getFingerPrintConfig() {
        loginPresenter.getFingerPrintConfig()
    }

    /**
     * Actions routed here through StbBaseViewModel are ignored.
     */
    override fun onAction(action: Action) {
        // no impl
    }

    /**
     * The strategy hooks required by StbBaseViewModel are left empty, so switching strategy has no
     * effect on this view model.
     */
    override fun setDefaultStrategy() {
        // no impl
    }

    override fun setStubStrategy() {
        // no impl
    }

}
