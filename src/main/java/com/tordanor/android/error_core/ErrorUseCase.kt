/*
 * Decides what the login error screen shows: for an InternalErrorResult it picks which buttons are
 * visible, attaches the device serial number, MAC address and app icon, and returns an
 * ErrorScreenModel. Every model built by getErrorScreenModel is stored in lastErrorScreenModel,
 * and several error kinds copy their button flags from that stored model, so results depend on the
 * order of calls. onSpamBlockFinish and onErrorConnection wrap getErrorScreenModel and return
 * adjusted copies. The remaining methods pass straight through to the login repository and system
 * provider.
 */
package com.tordanor.android.error_core

import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.error_core.Entity.ErrorScreenModel
import com.tordanor.android.login_core.LoginRepository
import com.tordanor.android.login_core.LoginSystemProvider
import java.net.URL
import javax.inject.Inject

class ErrorUseCase @Inject constructor(
    val repository: LoginRepository,
    private val loginSystemProvider: LoginSystemProvider,
    val systemProvider: SystemProvider
) {
    /**
     * Null until the first build; NO_SERVER_PING, NETWORK_EXCEPTION and the REDIRECT group read
     * their buttons from it, and onErrorConnection returns it when the connection is up.
     */
    var lastErrorScreenModel: ErrorScreenModel? = null

    fun getCurrentServerUrl(): URL {
        return repository.getCurrentServerURL()
    }

    fun getCurrentServerHost(): String {
        return repository.getCurrentServerHost()
    }

    /**
     * Only reports the system provider's network availability.
     */
    fun fastNetworkConnectionCheck(): Boolean {
        return systemProvider.isNetworkAvailable()
    }

    /**
     * A null internalError falls through to the else branch, which shows only the Try again
     * button.
     */
    fun getErrorScreenModel(internalError: InternalErrorResult? = null): ErrorScreenModel {
        val loginStoredData = repository.getLoginStoredData()
        var serialNumber: String?
        var mac: String?
        loginStoredData.run {
            // Stored system data is used first; the provider is asked only when the serial number
            // or MAC is an empty string, because a null value makes the comparison with true false
            // and keeps the null.
            val loginStoredSystemData = repository.getLoginStoredSystemData()
            serialNumber = loginStoredSystemData.serialNumber
            mac = loginStoredSystemData.macAddress

            if ((serialNumber?.isEmpty() == true) || (mac?.isEmpty() == true)) {
                val loginSystemData = loginSystemProvider.getLoginSystemData()
                serialNumber = loginSystemData.serialNumber
                mac = loginSystemData.macAddress
            }
        }

        val appIconResID = loginSystemProvider.getAppLogoID()

        var isNoInternetBtnVisible = false
        var isDeviceNotAssignedBtnVisible = false
        var isChangeCredentialBtnVisible = false
        // Try again is visible unless a branch turns it off; every branch sets its flags
        // explicitly.
        var isTryAgainBtnVisible = true
        var isNoServerConnectionWithTryAgainBtnVisible = false

        when (internalError) {
            InternalErrorResult.NO_INTERNET_CONNECTION -> {
                isNoInternetBtnVisible = true
                isDeviceNotAssignedBtnVisible = false
                isNoServerConnectionWithTryAgainBtnVisible = false
            }

            InternalErrorResult.DEVICE_ASSIGNED_TO_ANOTHER_SUBSCRIBER,
            InternalErrorResult.PACKAGE_NOT_ALLOWED,
            InternalErrorResult.ALREADY_HAVE_MAX_DEVICES,
            InternalErrorResult.PREVIOUS_SUBSCRIPTION_HAS_NOT_EXPIRED,
            InternalErrorResult.DEVICE_IS_DISABLED,
            InternalErrorResult.DEVICE_REDIRECT_FAILED,
            InternalErrorResult.PLATFORM_NOT_ALLOWED,
            InternalErrorResult.NO_ALLOWED_IP_ADDRESS,
            InternalErrorResult.API_IS_BLOCKED,
            InternalErrorResult.COMMON_HTTP_ERROR,
            InternalErrorResult.INTERNAL_SERVER_ERROR,
            InternalErrorResult.UPDATING_SERVER,
            InternalErrorResult.NO_SESSION,
            InternalErrorResult.SOCKET_TIME_OUT
            -> {
                isNoInternetBtnVisible = false
                // Follows the build type here; the check after this switch also forces it off for
                // builds that are not NoraGo.
                isDeviceNotAssignedBtnVisible = loginSystemProvider.isNoraGo()
                isChangeCredentialBtnVisible = false
                isTryAgainBtnVisible = true
                isNoServerConnectionWithTryAgainBtnVisible = false
            }

            InternalErrorResult.DEVICE_HAS_NO_SUBSCRIBER -> {
                isNoInternetBtnVisible = false
                isDeviceNotAssignedBtnVisible = loginSystemProvider.isNoraGo()
                isChangeCredentialBtnVisible = true
                isTryAgainBtnVisible = true
                isNoServerConnectionWithTryAgainBtnVisible = false
            }

            // Spam block hides every button; onSpamBlockFinish turns change-credential and
            // try-again back on.
            InternalErrorResult.SPAM_BLOCK -> {
                isNoInternetBtnVisible = false
                isDeviceNotAssignedBtnVisible = false
                isChangeCredentialBtnVisible = false
                isTryAgainBtnVisible = false
                isNoServerConnectionWithTryAgainBtnVisible = false
            }

            InternalErrorResult.GEO_BLOCK_ERROR,
            InternalErrorResult.IP_ADDRESS_IS_NOT_ALLOWED_BY_GEO_BLOCK
            -> {
                isNoInternetBtnVisible = false
                isDeviceNotAssignedBtnVisible = loginSystemProvider.isNoraGo()
                isChangeCredentialBtnVisible = false
                isTryAgainBtnVisible = false
                isNoServerConnectionWithTryAgainBtnVisible = false
            }

            // Inherits the previous model's buttons, defaulting to device-not-assigned hidden,
            // change-credential hidden and try-again shown, and adds the no-server-connection
            // flag. E.g. after DEVICE_HAS_NO_SUBSCRIBER on a NoraGo build, this keeps
            // change-credential and device-not-assigned visible.
            InternalErrorResult.NO_SERVER_PING -> {
                isNoInternetBtnVisible = false
                isDeviceNotAssignedBtnVisible = lastErrorScreenModel?.isChangePidBtnVisible ?: false
                isChangeCredentialBtnVisible = lastErrorScreenModel?.isChangeCredentialBtnVisible
                    ?: false
                isTryAgainBtnVisible = lastErrorScreenModel?.isTryAgainBtnVisible ?: true
                isNoServerConnectionWithTryAgainBtnVisible = true
            }

            // Same inheritance as NO_SERVER_PING but without the no-server-connection flag.
            InternalErrorResult.NETWORK_EXCEPTION -> {
                isNoInternetBtnVisible = false
                isDeviceNotAssignedBtnVisible = lastErrorScreenModel?.isChangePidBtnVisible ?: false
                isChangeCredentialBtnVisible = lastErrorScreenModel?.isChangeCredentialBtnVisible
                    ?: false
                isTryAgainBtnVisible = lastErrorScreenModel?.isTryAgainBtnVisible ?: true
                isNoServerConnectionWithTryAgainBtnVisible = false
            }

            // Same inheritance again, except that change-credential defaults to visible when no
            // earlier model exists.
            InternalErrorResult.REDIRECT,
            InternalErrorResult.BAD_CREDENTIALS,
            InternalErrorResult.UNKNOWN,
            InternalErrorResult.TOA_ERROR,
            InternalErrorResult.WRONG_PID,
            InternalErrorResult.LOGIN_SECURITY_CODE,
            InternalErrorResult.DEVICE_WAS_SUCCESSFULLY_ASSIGNED,
            InternalErrorResult.DEVICE_IS_ALREADY_ASSYGNING,
            InternalErrorResult.INVALID_REQUEST_CODE
            -> {
                isNoInternetBtnVisible = false
                isDeviceNotAssignedBtnVisible = lastErrorScreenModel?.isChangePidBtnVisible ?: false
                isChangeCredentialBtnVisible = lastErrorScreenModel?.isChangeCredentialBtnVisible
                    ?: true
                isTryAgainBtnVisible = lastErrorScreenModel?.isTryAgainBtnVisible ?: true
                isNoServerConnectionWithTryAgainBtnVisible = false
            }

            else -> {
                isNoInternetBtnVisible = false
                isDeviceNotAssignedBtnVisible = false
                isChangeCredentialBtnVisible = false
                isTryAgainBtnVisible = true
                isNoServerConnectionWithTryAgainBtnVisible = false
            }
        }

        // The "device not assigned" button is only shown for NoraGo builds
        val appIconUrl = if (loginSystemProvider.isNoraGo()) {
            // The icon URL is looked up only for NoraGo builds; other builds get null.
            getAppIconUrl()
        } else {
            isDeviceNotAssignedBtnVisible = false
            null
        }

        // Positional order: no-server-connection, no-internet, change-credential,
        // device-not-assigned, try-again flags, then device data and icons.
        val model = ErrorScreenModel(
            isNoServerConnectionWithTryAgainBtnVisible,
            isNoInternetBtnVisible,
            isChangeCredentialBtnVisible,
            isDeviceNotAssignedBtnVisible,
            isTryAgainBtnVisible,
            serialNumber,
            mac,
            appIconResID,
            appIconUrl
        )
        // Stored before returning so the next call's inheriting branches see this model.
        lastErrorScreenModel = model
        return model
    }

    private fun getAppIconUrl(): String? {
        return loginSystemProvider.getPackageAppIconUrl()
    }

    /**
     * The SPAM_BLOCK build, which becomes lastErrorScreenModel with every button hidden, is used
     * only for its device data and icons. The returned copy shows change-credential and try-again,
     * hides the device-not-assigned button and is not stored; parameters not passed keep
     * ErrorScreenModel's defaults.
     */
    fun onSpamBlockFinish(): ErrorScreenModel {
        val errorScreenModel = getErrorScreenModel(InternalErrorResult.SPAM_BLOCK)
        errorScreenModel.run {
            return ErrorScreenModel(
                isChangeCredentialBtnVisible = true,
                isChangePidBtnVisible = false,
                isTryAgainBtnVisible = true,
                serialNumber = serialNumber,
                mac = mac,
                appIconResID = appIconResID,
                appIconUrl = appIconUrl
            )
        }
    }

    /**
     * Three outcomes: connected returns the last model, which may be null; disconnected with ping
     * gives a NO_SERVER_PING copy; disconnected without ping gives the NO_INTERNET_CONNECTION
     * model.
     */
    fun onErrorConnection(
        connectionResult: Boolean,
        withServerPing: Boolean = true
    ): ErrorScreenModel? {
        return if (connectionResult.not()) {
            if (withServerPing) {
                val errorScreenModel = getErrorScreenModel(InternalErrorResult.NO_SERVER_PING)
                errorScreenModel.run {
                    // The copy passes true as its first argument plus the NO_SERVER_PING buttons
                    // and device data; lastErrorScreenModel keeps the uncopied model.
                    return ErrorScreenModel(
                        true,
                        isChangeCredentialBtnVisible = isChangeCredentialBtnVisible,
                        isChangePidBtnVisible = isChangePidBtnVisible,
                        isTryAgainBtnVisible = isTryAgainBtnVisible,
                        serialNumber = serialNumber,
                        mac = mac,
                        appIconResID = appIconResID,
                        appIconUrl = appIconUrl
                    )
                }
            } else {
                // Shows the no-internet and try-again buttons, with change-credential and
                // device-not-assigned hidden.
                getErrorScreenModel(InternalErrorResult.NO_INTERNET_CONNECTION)
            }
        } else {
            lastErrorScreenModel
        }
    }

}
