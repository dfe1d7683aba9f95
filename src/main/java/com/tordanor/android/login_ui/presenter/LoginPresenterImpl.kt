/*
 * Presenter for the login screens that turns view actions into LoginUseCase calls and publishes
 * the results as LiveData. Most actions first publish the use case's request state, then run the
 * work in the view model's coroutine scope and pass the returned DataResult to
 * updateViewModelState. That method is the single funnel: successful results go to loginLiveData
 * and failed ones to ErrorProcessing, and a login that reaches the SUCCESS domain state also sends
 * the push token. initData must run before any call that launches a coroutine, because the scope
 * is only set there. Profiles, countries and info messages travel on their own LiveData, apart
 * from the login state.
 */
package com.tordanor.android.login_ui.presenter

import androidx.lifecycle.MutableLiveData
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.InfoMassage
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.Profile
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.Subscriber
import com.tordanor.android.base_core.domain.finger_print.FingerPrintConfig
import com.tordanor.android.base_core.domain.finger_print.FingerPrintManager
import com.tordanor.android.base_core.domain.push.PushProvider
import com.tordanor.android.base_core.domain.udp.UdpManager
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.ErrorProcessing
import com.tordanor.android.base_ui.SingleLiveData
import com.tordanor.android.login_core.LoginUseCase
import com.tordanor.android.login_core.domain.LoginModel
import com.tordanor.android.login_core.domain.LoginModelLogicResult
import com.tordanor.android.login_ui.presentation.mobile.InfoMessageType
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Keeps no login state of its own beyond the scope and the LiveData below. The current state lives
 * in loginUseCase and is read back through currentState() whenever a method needs to edit or
 * republish it.
 */
class LoginPresenterImpl @Inject constructor(
    private val loginUseCase: LoginUseCase,
    private val errorProcessing: ErrorProcessing,
    private val pushProvider: PushProvider,
    private val fingerPrintManager: FingerPrintManager,
    private val udpManager: UdpManager
) : LoginPresenter {

    /**
     * Set only by initData. Any launch before that throws UninitializedPropertyAccessException,
     * and this includes launches from sendPushTokenLambda.
     */
    private lateinit var scope: CoroutineScope
    /**
     * Receives the data of every SUCCESS result that passes through updateViewModelState.
     * clearLoginUseCase resets it to null.
     */
    private val loginLiveData: SingleLiveData<LoginModelLogicResult> = SingleLiveData()
    /**
     * Holds the last profile list. addProfileLiveData reads this value back in order to append to
     * it.
     */
    private val profilesLiveData: MutableLiveData<List<Profile>> = MutableLiveData()
    /**
     * Filled only by getCountries, which may post null.
     */
    private val countriesLiveData: SingleLiveData<HashMap<String, String>> = SingleLiveData()

    /**
     * Uses postValue everywhere, so it can be called from any thread. A SUCCESS result posts its
     * data, even when that data is null. An ERROR result goes whole to error processing. Any other
     * request status posts nothing.
     */
    private fun updateViewModelState(loginData: DataResult<LoginModelLogicResult>) {
        SPlog.d("Navigation", "updateViewModelState $loginData")
        when (loginData.requestStatus) {
            is RequestStatus.SUCCESS -> {
                loginLiveData.postValue(loginData.data)
                // Only the SUCCESS domain state also fetches a push token. For example,
                // PROFILE_SELECTED updates the screen and does nothing more.
                when (loginData.data?.loginDomainState) {
                    LoginModel.LoginDomainState.SUCCESS -> {
                        // getToken hands the token to sendPushTokenLambda, which launches the send
                        // on the stored scope.
                        pushProvider.getToken(sendPushTokenLambda)
                    }
                    else -> {}
                }

            }
            is RequestStatus.ERROR -> {
                errorProcessing.errorDataForPost.postValue(loginData)
            }
            else -> {}
        }
    }

    /**
     * Requires currentState() to carry data, because the !! throws NullPointerException when data
     * is null.
     */
    override fun getLoginState(): LoginModel.LoginDomainState {
        return loginUseCase.currentState().data!!.loginDomainState
    }

    /**
     * Writes the validation message onto the result returned by currentState() and clears its
     * code. It also clears the error block of the three states that have one, then republishes the
     * edited result.
     */
    override fun checkValidationError(validationErrorMessage: String) {
        val loginData = loginUseCase.currentState()
        loginData.data?.errorMessage = validationErrorMessage
        loginData.data?.code = null
        // Each of these three state types declares its own loginStateErrorBlock, so each needs its
        // own cast. Every other state has no block and is left unchanged.
        when (loginData.data?.loginDomainState) {
            is LoginModel.LoginDomainState.PROVIDER -> (loginData.data?.loginDomainState as LoginModel.LoginDomainState.PROVIDER).loginStateErrorBlock =
                null
            is LoginModel.LoginDomainState.CREDENTIALS_US_PSW -> (loginData.data?.loginDomainState as LoginModel.LoginDomainState.CREDENTIALS_US_PSW).loginStateErrorBlock =
                null
            is LoginModel.LoginDomainState.CREDENTIALS_LINK -> (loginData.data?.loginDomainState as LoginModel.LoginDomainState.CREDENTIALS_LINK).loginStateErrorBlock =
                null
            else -> {}
        }
        // Where the result goes still depends on its requestStatus. With SUCCESS the message
        // reaches loginLiveData; with ERROR the result goes to error processing instead.
        updateViewModelState(loginData)
    }

    /**
     * The request state is shown only when items is non-null. With null items the screen moves
     * straight to the result of beginStateData.
     */
    override fun beginState(items: NavigationItems?) {
        SPlog.d("Navigation", "beginState")
        if (items != null) updateViewModelState(loginUseCase.changeStateToRequest())
        // This is the shape shared by the login actions: launch on Main, run the use case work on
        // IO through withContext, then publish back on Main.
        scope.launch(Dispatchers.Main) {

            val loginModelLogicResult = withContext(Dispatchers.IO) {
                beginStateData(loginUseCase, items)
            }
            updateViewModelState(loginModelLogicResult)
        }
    }

    /**
     * Takes no input. sendVerifyCode also calls this once a verification code has been accepted.
     */
    override fun loginSimple() {
        SPlog.d("Navigation", "loginSimple")
        updateViewModelState(loginUseCase.changeStateToRequest())
        scope.launch(Dispatchers.Main) {
            val loginModelLogicResult = withContext(Dispatchers.IO) {
                loginSimpleData(loginUseCase)
            }
            updateViewModelState(loginModelLogicResult)
        }
    }

    /**
     * Same flow as loginSimple, with the pid passed unchanged to loginWithPidData.
     */
    override fun loginWithPid(pid: String) {
        SPlog.d("Navigation", "loginWithPid ")
        updateViewModelState(loginUseCase.changeStateToRequest())
        scope.launch(Dispatchers.Main) {
            val loginModelLogicResult = withContext(Dispatchers.IO) {
                loginWithPidData(loginUseCase, pid)
            }
            updateViewModelState(loginModelLogicResult)
        }
    }

    /**
     * Same flow, with the user name and password passed to loginUsrPswData.
     */
    override fun loginUsrPsw(userName: String, password: String) {
        SPlog.d("Navigation", "loginUsrPsw ")
        updateViewModelState(loginUseCase.changeStateToRequest())
        scope.launch(Dispatchers.Main) {
            val loginModelLogicResult = withContext(Dispatchers.IO) {
                loginUsrPswData(loginUseCase, userName, password)
            }
            updateViewModelState(loginModelLogicResult)
        }
    }

    /**
     * Same flow, with the link code passed to loginLinkCodeData.
     */
    override fun loginLinkCode(linkCode: String) {
        SPlog.d("Navigation", "loginLinkCode ")
        updateViewModelState(loginUseCase.changeStateToRequest())
        scope.launch(Dispatchers.Main) {
            val loginModelLogicResult = withContext(Dispatchers.IO) {
                loginLinkCodeData(loginUseCase, linkCode)
            }
            updateViewModelState(loginModelLogicResult)
        }
    }

    /**
     * All five inputs may be null and go unchanged to submitBtnData.
     */
    override fun submitBtn(pid: String?, userName: String?, password: String?, linkCode: String?, accessToken: String?) {
        SPlog.d("Navigation", "submitBtn ")
        // Runs before the request state and the launch, so the first-launch flag is discarded even
        // if the login then fails.
        loginUseCase.discardFirstAppLaunch()
        updateViewModelState(loginUseCase.changeStateToRequest())
        scope.launch(Dispatchers.Main) {
            val loginModelLogicResult = withContext(Dispatchers.IO) {
                submitBtnData(loginUseCase, pid, userName, password, linkCode, accessToken)
            }
            updateViewModelState(loginModelLogicResult)
        }
    }

    /**
     * Must be the first call. Every later launch is tied to this scope, so cancelling it cancels
     * pending login work and its results are never published.
     */
    override fun initData(viewModelScope: CoroutineScope) {
        SPlog.d("Navigation", "initData ")
        this@LoginPresenterImpl.scope = viewModelScope
    }

    /**
     * Synchronous transition: the use case returns the new DataResult directly and it is published
     * without a coroutine. The same holds for the other one-line state methods below.
     */
    override fun backStateNavigation() {
        updateViewModelState(loginUseCase.backStateNavigation())
    }

    override fun finishSpamBlocking() {
        updateViewModelState(loginUseCase.finishSpamBlock())
    }

    override fun selectTheme() {
        updateViewModelState(loginUseCase.selectTheme())
    }

    override fun sendSecurityCode(securityCode: String?) {
        SPlog.d("Navigation", "sendSecurityCode ")
        updateViewModelState(loginUseCase.changeStateToRequest())
        scope.launch(Dispatchers.Main) {
            val loginModelLogicResult = withContext(Dispatchers.IO) {
                sendSecurityCodeData(loginUseCase, securityCode)
            }
            updateViewModelState(loginModelLogicResult)
        }
    }

    override fun acceptTOA() {
        SPlog.d("Navigation", "acceptTOA ")
        updateViewModelState(loginUseCase.changeStateToRequest())
        scope.launch(Dispatchers.Main) {
            val loginModelLogicResult = withContext(Dispatchers.IO) {
                acceptTOAData(loginUseCase)
            }
            updateViewModelState(loginModelLogicResult)
        }
    }

    override fun cancelTOA() {
        // Terms refused: the login is dropped and the credentials are asked for again.
        loginUseCase.clearLoginStoredData()
        // Runs after clearLoginStoredData, so selectTypeState() is called once the stored login
        // data is already gone.
        updateViewModelState(loginUseCase.selectTypeState())
    }

    override fun selectUserPswLayoutState() {
        updateViewModelState(loginUseCase.selectUserPswState())
    }

    override fun selectLincCodeState() {
        updateViewModelState(loginUseCase.selectLincCodeState())
    }

    override fun selectInAppRegistration() {
        updateViewModelState(loginUseCase.selectInAppRegistration())
    }

    /**
     * Each link method returns the same presenter-owned instance, so every observer sees every
     * post.
     */
    override fun linkLoginLiveData(): SingleLiveData<LoginModelLogicResult> {
        return loginLiveData
    }

    override fun linkProfilesLiveData(): MutableLiveData<List<Profile>> {
        return profilesLiveData
    }

    override fun linkCountriesLiveData(): SingleLiveData<HashMap<String, String>> {
        return countriesLiveData
    }

    override fun getApplicationLogoID(): Int {
        return loginUseCase.getApplicationLogoID()
    }

    override fun getAppPackageLogoUrl(): String {
        return loginUseCase.getAppPackageLogoUrl()
    }

    override fun getApplicationLogoIDForDarkTheme(): Int {
        return loginUseCase.getApplicationLogoIDForDarkTheme()
    }

    /**
     * Replaces the whole list rather than appending to it.
     */
    override fun setupLoginProfileBlock(profileList: List<Profile>) {
        profilesLiveData.postValue(profileList)
    }

    /**
     * Launches on the scope's own dispatcher, with no switch to IO. The SUCCESS data is cast to
     * List<Profile>. Any other status, not only ERROR, goes to error processing.
     */
    override fun loadProfiles() {
        SPlog.d("Navigation", "loadProfiles")
        scope.launch {
            val dataResultProfilesList = loginUseCase.loadProfiles()
            if (dataResultProfilesList.requestStatus == RequestStatus.SUCCESS) {
                setupLoginProfileBlock(dataResultProfilesList.data!! as List<Profile>)
            } else {
                errorProcessing.errorDataForPost.postValue(dataResultProfilesList)
            }
        }
    }

    /**
     * The default id and name are stored before activation, so they remain stored even when
     * activateProfile fails.
     */
    override fun activateProfile(profile: Profile) {
        SPlog.d("Navigation", "activateProfile")
        scope.launch {
            loginUseCase.setDefaultProfileId(profile.id)
            loginUseCase.setDefaultProfileName(profile.name)
            val activateProfileResult = loginUseCase.activateProfile(profile.id)
            val loginState = loginUseCase.currentState()
            // On success the current state is changed to PROFILE_SELECTED and republished.
            // updateViewModelState posts it only if the current state's own request status is
            // SUCCESS.
            if (activateProfileResult.requestStatus == RequestStatus.SUCCESS) {
                loginState.data?.loginDomainState = LoginModel.LoginDomainState.PROFILE_SELECTED
                updateViewModelState(loginState)
            } else {
                errorProcessing.errorDataForPost.postValue(activateProfileResult)
            }
        }
    }

    /**
     * Only the id of the returned Profile is used. The name comes from the argument, and the new
     * profile is appended to the shown list.
     */
    override fun createProfile(profileName: String) {
        SPlog.d("Navigation", "createProfile")
        scope.launch {
            val createProfileResult = loginUseCase.createProfile(profileName)
            if (createProfileResult.requestStatus == RequestStatus.SUCCESS) {
                addProfileLiveData(Profile((createProfileResult.data!! as Profile).id, profileName))
            } else {
                errorProcessing.errorDataForPost.postValue(createProfileResult)
            }
        }
    }

    /**
     * Builds a new list instead of mutating the old one. For example, a current value of [A, B]
     * becomes [A, B, C], while a null or empty value becomes [C].
     */
    override fun addProfileLiveData(profile: Profile) {
        SPlog.d("Navigation", "addProfileLiveData")
        val arrayList = ArrayList<Profile>()
        val oldList = profilesLiveData.value
        if (oldList.isNullOrEmpty().not()) {
            arrayList.addAll(oldList!!)
        }
        arrayList.add(profile)
        profilesLiveData.postValue(arrayList)
    }

    override fun getAccountNumber(): String {
        return loginUseCase.getAccountNumber()
    }

    override fun getSerialNumber(): String {
        return loginUseCase.getSerialNumber()
    }

    override fun getApplicationId(): String {
        return loginUseCase.getApplicationId()
    }

    override fun spamBlockOnFinished() {
        updateViewModelState(loginUseCase.spamBlockOnFinished())
    }

    override fun isNoraGo(): Boolean {
        return loginUseCase.loginSystemProvider.isNoraGo()
    }

    override fun isNPAWEnable(): Boolean {
        return loginUseCase.coreSystemProvider.isNPAWEnable()
    }

    override fun getPID(): String {
        return loginUseCase.getPID()
    }

    override fun clearLoginStoredData() {
        loginUseCase.clearLoginStoredData()
    }

    /**
     * Uses the value setter, which LiveData requires to run on the main thread. Observers then
     * receive null.
     */
    override fun clearLoginProfilesLiveData() {
        profilesLiveData.value = null
    }

    override fun getExternalIPForDebug(): String {
        return loginUseCase.getExternalIP()
    }

    /**
     * The result may be null, as the safe call in the log shows, and null is posted as it is.
     */
    override fun getCountries() {
        scope.launch(Dispatchers.Main) {
            val countries = withContext(Dispatchers.IO) {
                getCountriesData(loginUseCase)
            }
            countriesLiveData.postValue(countries)
            SPlog.d("Countries", countries?.keys.toString())
        }
    }

    /**
     * A SUCCESS result is always published. The SUBSCRIBER_CREATED message, carrying the
     * subscriber, is added only when loginErrorType is null, so a SUCCESS result that carries an
     * error type updates the screen without a message.
     */
    override fun createSubscriber(subscriber: Subscriber) {
        updateViewModelState(loginUseCase.changeStateToRequest())
        scope.launch {
            val createResult = loginUseCase.createSubscriber(subscriber)
            if (createResult.requestStatus == RequestStatus.SUCCESS) {
                updateViewModelState(createResult)
                if ((createResult.data as LoginModelLogicResult?)?.loginErrorType == null) {
                    infoMessagesLiveData.postValue(InfoMassage(InfoMessageType.SUBSCRIBER_CREATED, subscriber))
                }
            } else {
                errorProcessing.errorDataForPost.postValue(createResult)
            }
        }
    }

    /**
     * Unlike sendVerifyCode, this shows no request state before the call.
     */
    override fun retrieveVerifyCode(id: String) {
        scope.launch {
            val verifyCodeResult = loginUseCase.retrieveVerifyCode(id)
            // A failed request is sent to error processing.
            if (verifyCodeResult.requestStatus is RequestStatus.SUCCESS) {
                updateViewModelState(verifyCodeResult)
            } else {
                errorProcessing.errorDataForPost.postValue(verifyCodeResult)
            }
        }
    }

    /**
     * On SUCCESS with no loginErrorType, the result itself is not published. Instead, loginSimple
     * is called, which shows its own request state and starts a new launch. A SUCCESS result that
     * carries an error type is published instead.
     */
    override fun sendVerifyCode(id: String, code: String) {
        updateViewModelState(loginUseCase.changeStateToRequest())
        scope.launch {
            val verifyCodeResult = loginUseCase.sendVerifyCode(id, code)
            if (verifyCodeResult.requestStatus == RequestStatus.SUCCESS) {
                if ((verifyCodeResult.data as LoginModelLogicResult?)?.loginErrorType == null) {
                    loginSimple();
                } else {
                    updateViewModelState(verifyCodeResult)
                }
            } else {
                errorProcessing.errorDataForPost.postValue(verifyCodeResult)
            }
        }
    }

    /**
     * Takes no id, but otherwise follows the same flow as retrieveVerifyCode.
     */
    override fun retrievePasswordVerifyCode() {
        scope.launch {
            val verifyCodeResult = loginUseCase.retrievePasswordVerifyCode()
            // Same as retrieveVerifyCode: a failed request goes to error processing.
            if (verifyCodeResult.requestStatus is RequestStatus.SUCCESS) {
                updateViewModelState(verifyCodeResult)
            } else {
                errorProcessing.errorDataForPost.postValue(verifyCodeResult)
            }
        }
    }

    /**
     * Clears the use case data first, then sets loginLiveData to null through the setter, which
     * must run on the main thread.
     */
    override fun clearLoginUseCase() {
        loginUseCase.clearUseCaseData()
        loginLiveData.value = null
    }

    /**
     * Same shape as createSubscriber. The RESET_PASSWORD_BEGIN message carries no payload.
     */
    override fun sendResetPasswordAccountData(subscriber: Subscriber) {
        updateViewModelState(loginUseCase.changeStateToRequest())
        scope.launch {
            val createResult = loginUseCase.initiateResetPasswordProcess(subscriber)
            if (createResult.requestStatus == RequestStatus.SUCCESS) {
                updateViewModelState(createResult)
                if ((createResult.data as LoginModelLogicResult?)?.loginErrorType == null) {
                    infoMessagesLiveData.postValue(InfoMassage(InfoMessageType.RESET_PASSWORD_BEGIN, null))
                }
            } else {
                errorProcessing.errorDataForPost.postValue(createResult)
            }
        }
    }

    /**
     * Same shape again, ending with a PASSWORD_UPDATED message that has no payload.
     */
    override fun updatePassword(password: String) {
        updateViewModelState(loginUseCase.changeStateToRequest())
        scope.launch {
            val createResult = loginUseCase.updatePassword(password)
            if (createResult.requestStatus == RequestStatus.SUCCESS) {
                updateViewModelState(createResult)
                if ((createResult.data as LoginModelLogicResult?)?.loginErrorType == null) {
                    infoMessagesLiveData.postValue(InfoMassage(InfoMessageType.PASSWORD_UPDATED, null))
                }
            } else {
                errorProcessing.errorDataForPost.postValue(createResult)
            }
        }
    }

    /**
     * Publishes on SUCCESS and posts no info message. Any other status goes to error processing.
     */
    override fun confirmResetPasswordVerifyCode(code: String) {
        updateViewModelState(loginUseCase.changeStateToRequest())
        scope.launch {
            val createResult = loginUseCase.confirmResetPasswordVerifyCode(code)

            if (createResult.requestStatus == RequestStatus.SUCCESS) {
                updateViewModelState(createResult)
            } else {
                errorProcessing.errorDataForPost.postValue(createResult)
            }
        }

    }

    /**
     * Synchronous transitions, as with backStateNavigation.
     */
    override fun moveToResetPasswordVerifyState() {
        updateViewModelState(loginUseCase.moveToResetPasswordVerifyState())
    }

    override fun moveToVerifyState() {
        updateViewModelState(loginUseCase.selectVerifyState())
    }

    override fun moveToForgotPasswordBeginState() {
        updateViewModelState(loginUseCase.selectForgotPasswordBegin())
    }

    override fun moveToSelectTypeState() {
        updateViewModelState(loginUseCase.selectTypeState())
    }

    /**
     * Declared below its first use, but it is initialized during construction like every property,
     * so all methods can post to it. Each message pairs an InfoMessageType with an optional
     * payload, either a subscriber or null.
     */
    private val infoMessagesLiveData: SingleLiveData<InfoMassage<InfoMessageType>> = SingleLiveData()
    override fun linkInfoMessagesLiveData(): SingleLiveData<InfoMassage<InfoMessageType>> {
        return infoMessagesLiveData
    }

    /**
     * Public so that it can be passed as the getToken callback. Each token starts its own launch
     * on Main, and that launch needs initData to have run.
     */
    val sendPushTokenLambda: (String) -> Unit = { token ->
        scope.launch(Dispatchers.Main) {
            sendPushTokenInIo(loginUseCase, token)
        }
    }

    /**
     * On SUCCESS the data, cast to a nullable FingerPrintConfig, goes to connectNats. Any other
     * status is dropped: nothing is posted to error processing.
     */
    override fun getFingerPrintConfig() {
        scope.launch {
            val result = loginUseCase.getFingerPrintConfig()
            if(result.requestStatus == RequestStatus.SUCCESS){
                fingerPrintManager.connectNats(result.data as FingerPrintConfig?)
            }
        }
    }
}
