package com.tordanor.android.login_core.domain

import com.npaw.youbora.lib6.YouboraLog
import com.tordanor.android.base_core.MagicDevicesUtils
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.base_core.qa.QAUtils
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_core.utils.youbora.YouboraConfigManager
import com.tordanor.android.login_core.LoginRepository
import com.tordanor.android.login_core.LoginSystemProvider
import com.tordanor.android.login_core.entity.LoginNetResult
import com.tordanor.android.login_core.utils.AuthUtils

class LoginModel(
    private var repository: LoginRepository,
    private var loginSystemProvider: LoginSystemProvider,
    private var coreSystemProvider: SystemProvider
) {

    private val LOG_KEY_SERIAL_WARNING = "SerialWarning"
    private val DEVICE_TYPE_STB = "stb"
    private val DEVICE_TYPE_MOBILE = "android"

    var loginDomainState: LoginDomainState = LoginDomainState.BEGIN

    private var isFirstLogin = false
    private var isNeedLogOutFacebook = false
    fun isFirstLogin(): Boolean {
        // The first-login flag only counts on TV boxes.
        return isFirstLogin && coreSystemProvider.isDeviceTVBox()
    }

    fun isFirstAppLaunch(): Boolean {
        return repository.isFirstAppLaunch() && coreSystemProvider.isDeviceTVBox() && !isAutoLogin()
    }

    fun isAutoLogin(): Boolean {
        return coreSystemProvider.isAutoLogin()
    }

    suspend fun sendSecurityCode(securityCode: String?): LoginModelLogicResult {
        // If the state is not SECURITY_CODE, the login is sent with null credentials and only the
        // security code.
        val state = loginDomainState as? LoginDomainState.SECURITY_CODE
        return login(
            state?.pid,
            state?.userName,
            state?.psw,
            state?.lincCode,
            securityCode
        )
    }

    private suspend fun doLogin(
        validPid: String? = null,
        validUserName: String? = null,
        validPassword: String? = null,
        validLinkCode: String? = null,
        validSecurityCode: String? = null,
        accessToken: String? = null
    ): DataResult<LoginNetResult> {
        val storedLoginData = repository.getLoginStoredData()
        var savedLoginSystemData = repository.getLoginStoredSystemData()
        var macAddress = savedLoginSystemData.macAddress
        var serialNumber = savedLoginSystemData.serialNumber
        // Reset on every attempt; it becomes true when the MAC address or serial number had to be
        // regenerated, or when nothing is stored from an earlier login.
        isFirstLogin = false
        // No stored MAC address or serial number yet: take them from the system and store them
        if (macAddress.isEmpty() || serialNumber.isEmpty()) {
            isFirstLogin = true
            savedLoginSystemData = loginSystemProvider.getLoginSystemData()
            macAddress = savedLoginSystemData.macAddress
            serialNumber = savedLoginSystemData.serialNumber
            // The regenerated identifiers are saved before the request, so they are kept and
            // reused even if this login fails.
            repository.saveLoginSystemData(savedLoginSystemData)
        }
        if (storedLoginData.isEmpty()) isFirstLogin = true
        // Set-top boxes log in without an auth code
        val deviceType: String
        val authCode: String?
        if (coreSystemProvider.isDeviceTVBox()) {
            deviceType = DEVICE_TYPE_STB
            authCode = null
        } else {
            deviceType = DEVICE_TYPE_MOBILE
            // The auth code depends on the current time in milliseconds, so it differs on every
            // call; serial number and MAC address are upper-cased first.
            authCode = AuthUtils.getAuthCode(serialNumber.toUpperCase(), macAddress.toUpperCase(), System.currentTimeMillis())
        }
        QAUtils.addUserData("${storedLoginData}pid $validPid" + "\ndeviceModel $deviceType")
        val result =
            repository.login(
                macAddress,
                serialNumber,
                validPid,
                validUserName,
                validPassword,
                validLinkCode,
                loginSystemProvider.getDeviceModel(),
                validSecurityCode,
                deviceType,
                authCode,
                accessToken
            )
        if (savedLoginSystemData.versionSerialNumberType == loginSystemProvider.getCurrentVersionOfSerialNumberGeneration()) {
            SPlog.w(LOG_KEY_SERIAL_WARNING, "User has old serial number algorithm")
        }

        // On failure the result is returned before anything is stored, so the saved login data and
        // Youbora options stay as they were.
        if (result.requestStatus != RequestStatus.SUCCESS) return result

        // When chat is disabled this is a success with null data, which clears the stored chat
        // keys below.
        val chatKeys =
            if (result.data?.isChatEnabled == true) repository.getChatKeys() else DataResult.success(null)
        // A successful response without login data throws instead of returning a result.
        val data = result.data?.loginData ?: throw  Exception("NO LOGIN DATA!!!")

        // The stored object is updated in place, so any fields not copied here keep their earlier
        // values.
        storedLoginData.accountNumber = data.accountNumber
        storedLoginData.apiVersion = data.apiVersion
        storedLoginData.deviceExternalIP = data.deviceExternalIP
        storedLoginData.deviceFirmware = data.deviceFirmware
        storedLoginData.deviceISP = data.deviceISP
        storedLoginData.deviceIdentifier = data.deviceIdentifier
        storedLoginData.deviceModel = data.deviceModel
        storedLoginData.expirationTime = data.expirationTime
        storedLoginData.devices = data.devices
        storedLoginData.location = data.location
        storedLoginData.packageName = data.packageName
        storedLoginData.profileId = data.profileId
        storedLoginData.providerId = data.providerId
        storedLoginData.subscriberName = data.subscriberName
        storedLoginData.timezone = data.timezone
        storedLoginData.version = data.version
        storedLoginData.subscriberPin = data.subscriberPin
        storedLoginData.screenSaverTime = data.screenSaverTime
        storedLoginData.logoUrl = data.logoUrl
        storedLoginData.subscriberId = data.subscriberId
        storedLoginData.chatPublishKey = chatKeys.data?.publishKey
        storedLoginData.chatSubscribeKey = chatKeys.data?.subscriberKey

        repository.saveLoginData(storedLoginData)

        YouboraLog.setDebugLevel(YouboraLog.Level.VERBOSE)
        val options = YouboraConfigManager.getYouboraOption()
        options.parseCdnNode = true
        options.parseCdnSwitchHeader = false
        options.parseManifest = true
        options.userAnonymousId = data.profileId
        options.networkIP = data.deviceExternalIP
        options.username = data.subscriberName
        options.networkIsp = data.deviceISP
        options.contentPackage = data.packageName
        options.deviceModel = data.deviceModel
        options.deviceId =  data.deviceIdentifier
        options.appReleaseVersion = coreSystemProvider.getAppVersionName()
        options.contentCustomDimension1 = data.providerId
        YouboraConfigManager.setYouboraOption(options)
        SPlog.d("Profile log", "${data.profileId}")

        // A value sent by the server wins; only a missing value falls back to the application ID
        // whitelist, and it has to be set before the feature availability is saved.
        if (result.data?.isLibraryEnabled == null) {
            result.data?.isLibraryEnabled = MagicDevicesUtils.isLibraryWhiteList(coreSystemProvider.getApplicationID())
        }
        repository.saveAvailabilityFeature(result.data!!)

        loginSystemProvider.setTimeZone(storedLoginData.timezone)
        // Logged again so the QA data shows the values received from this login.
        QAUtils.addUserData("${storedLoginData}pid $validPid" + "\ndeviceModel $deviceType")
        return result
    }

    suspend fun acceptTOA(): LoginModelLogicResult {
        val result = repository.acceptTOA()
        return when (val requestStatus = result.requestStatus) {
            is RequestStatus.ERROR -> handleErrorStatus(requestStatus)
            is RequestStatus.SUCCESS -> createProfileIfNeeded()
        }
    }
}
