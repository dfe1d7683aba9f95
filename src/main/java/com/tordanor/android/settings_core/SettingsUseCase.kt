/*
 * Connects the settings screen to a repository of stored and remote settings, a system provider
 * for device facts, and the app configuration. Plain getters and setters pass straight through.
 * Logout and profile operations launch coroutines in the scope given to initData and report their
 * outcome through the presenter. initData must run first: until then those launches are skipped
 * because scope is null. Language defaults are checked against the provider's language list, and a
 * missing or unlisted value is replaced in storage. Password and username changes are suspend
 * calls that turn any failure into a SettingsError.
 */
package com.tordanor.android.settings_core

import android.content.Context
import com.tordanor.android.base_core.domain.AppConfig
import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.Profile
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.SettingsError
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.base_core.domain.account.ChangePasswordDto
import com.tordanor.android.base_core.domain.account.ChangeUsernameDto
import com.tordanor.android.base_core.domain.isDarkTheme
import com.tordanor.android.base_core.qa.QAVideoDiagnosticSwitcherLogic
import com.tordanor.android.settings_core.entity.SettingsDataDTO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import javax.inject.Inject

class SettingsUseCase @Inject constructor(
    private val repository: SettingsRepository,
    private val systemProvider: SystemProvider,
    private val appConfig: AppConfig
) {
    /**
     * Both stay null until initData runs; the launching methods use safe calls, so any call made
     * earlier does nothing and gives no error.
     */
    private var scope: CoroutineScope? = null
    private var presenter: SettingsPresenter? = null

    private val availableLanguages = systemProvider.getAvailableLanguages()
    /**
     * Subtitle choices are the provider's languages with "OFF" inserted at index 0, so [en, de]
     * becomes [OFF, en, de]; the list is built once at construction.
     */
    private val subsList = mutableListOf<String>().apply { addAll(availableLanguages); add(0, "OFF"); }.toList()

    fun initData(scope: CoroutineScope, presenter: SettingsPresenter) {
        this.scope = scope
        this.presenter = presenter
    }

    fun getSettingsData(): SettingsDataDTO = repository.getStoredSettingsData()

    fun changeDevicePlayerType(isDefault: Boolean) = repository.changeDevicePlayerType(isDefault)

    fun isDeviceDefaultPlayerUsed(): Boolean = repository.isDeviceDefaultPlayerUsed()

    fun getAppLogoID(theme: AppTheme?): Int = if (isDarkTheme(theme)) systemProvider.getAppLogoIDForDarkTheme() else systemProvider.getAppLogoID()

    /**
     * Stored login data, the stored pid and the redirect are cleared only after the server reports
     * SUCCESS, and navigation runs after that; on any other status nothing local is cleared and
     * the presenter gets the failed result.
     */
    fun logout(navigateToLogin: () -> Unit) {
        scope?.launch {
            val result = repository.logout()
            if (result.requestStatus == RequestStatus.SUCCESS) {
                repository.clearLoginStoredData()
                repository.clearStoredPid()
                repository.resetRedirect()
                navigateToLogin()
            } else {
                presenter?.showLogoutUnsuccessfulMessage(result)
            }
        }
    }

    /**
     * A failed fetch still calls the presenter, with an empty list, so the profile block is set up
     * for every finished request.
     */
    fun getProfiles() {
        scope?.launch {
            val result = repository.getProfiles()
            if (result.requestStatus == RequestStatus.SUCCESS) {
                presenter?.setupSettingsProfileBlock(result.data as List<Profile>)
            } else {
                presenter?.setupSettingsProfileBlock(emptyList())
            }
        }
    }

    fun getAppVersionName() = systemProvider.getAppVersionName()
    /**
     * A stored serial takes precedence; the provider is asked only when the stored value is null,
     * and the same order applies to the MAC address below.
     */
    fun getSerial(): String = repository.getStoredSettingsData().serial ?: systemProvider.getSerial()
    fun getMacAddress(): String = repository.getStoredSettingsData().mac ?: systemProvider.getMacAddress()

    fun updateProfile(oldProfile: Profile, newProfile: Profile) {
        scope?.launch {
            val result = repository.changeProfile(oldProfile, newProfile)
            if (result.requestStatus == RequestStatus.SUCCESS) {
                presenter?.updateProfileInfoLiveData(newProfile)
            }
        }
    }

    /**
     * The stored default id and name are written before the presenter is notified, so anything
     * reading storage after the live data changes sees the new profile.
     */
    fun activateProfile(profile: Profile) {
        scope?.launch {
            val result = repository.activateProfile(profile.id)
            if (result.requestStatus == RequestStatus.SUCCESS) {
                setDefaultProfileId(profile.id)
                setDefaultProfileName(profile.name)
                presenter?.updateDefaultProfileIdLiveData(profile.id)
            }
        }
    }

    fun deleteProfile(profileId: String) {
        scope?.launch {
            val result = repository.deleteProfile(profileId)
            if (result.requestStatus == RequestStatus.SUCCESS) {
                presenter?.deleteProfileLiveData(profileId)
            }
        }
    }

    fun createProfile(name: String) {
        scope?.launch {
            val result = repository.createProfile(name)
            if (result.requestStatus == RequestStatus.SUCCESS) {
                // The returned profile's name is overwritten with the requested name, whatever the
                // server sent back.
                val profile = result.data as Profile
                profile.name = name
                presenter?.addProfileLiveData(profile)
            }
        }
    }

    /**
     * Returns an empty string when no default profile is stored, and the name getter below does
     * the same.
     */
    fun getDefaultProfileId(): String = repository.getStoredSettingsData().defaultProfileId ?: ""

    fun getDefaultProfileName(): String = repository.getStoredSettingsData().defaultProfileName ?: ""

    fun setDefaultProfileId(defaultProfileId: String) = repository.setDefaultProfileId(defaultProfileId)

    fun setDefaultProfileName(defaultProfileName: String) = repository.setDefaultProfileName(defaultProfileName)

    fun getAppLogoUrl(): String = systemProvider.getPackageAppIconUrl()

    fun saveAppTheme(theme: AppTheme): Unit = repository.saveAppTheme(theme)
    fun getDefaultAppTheme(): AppTheme = appConfig.getDefaultAppTheme()

    fun isDefaultThemeChecked(): Boolean = repository.isDefaultThemeChecked()

    fun saveDefaultThemeChecked(checked: Boolean) = repository.saveDefaultThemeChecked(checked)

    /**
     * A null stored value, or one not in the subtitle list, is replaced by "OFF" and saved, so the
     * next read returns "OFF" directly.
     */
    fun getDefaultSubsTrack(): String {
        val lang = repository.getDefaultSubsTrack()
        return if (lang != null && getSubsList().contains(lang)) lang else {
            setDefaultSubsTrack("OFF")
            "OFF"
        }
    }

    fun getTimeFormat(): Int = repository.getTimeFormat()

    /**
     * The fallback is the system default language, which is saved as well; it is not checked
     * against the audio list, so if it is absent there, each call saves it again.
     */
    fun getDefaultAudioLang(): String {
        val lang = repository.getDefaultAudioLang()
        return if (lang != null && getAudioList().contains(lang)) lang else {
            setDefaultAudioLang(systemProvider.getSystemDefaultLanguage())
            systemProvider.getSystemDefaultLanguage()
        }
    }

    fun setDefaultSubsTrack(subsLang: String) = repository.setDefaultSubsTrack(subsLang)
    fun setTimeFormat(timeFormat: Int) = repository.setTimeFormat(timeFormat)
    fun setDefaultAudioLang(audioLang: String) = repository.setDefaultAudioLang(audioLang)

    fun getSubsList(): List<String> = subsList

    fun getAudioList(): List<String> = availableLanguages

    fun getAppLangsList(): List<String> = appConfig.getAppLangsList().map { it.language }

    fun getDefaultAppLang(): String = appConfig.getSelectedLanguageLocale().language

    fun getTimeFormatList(context: Context): List<String> {
        return systemProvider.getTimeFormatList(context)
    }

    /**
     * When the QA switcher reports a request, the stored debug-view flag is inverted and true is
     * returned; otherwise storage is untouched and the result is false.
     */
    fun askOpenQADiagnosticPlayerDebugView(): Boolean {
        if (QAVideoDiagnosticSwitcherLogic.openVideoDiagnosticAsked()) {
            repository.saveDiagnosticShowPlayerDebugViews(!isShowDiagnosticPlayerDebugViews())
            return true
        }
        return false
    }

    fun isShowDiagnosticPlayerDebugViews(): Boolean = repository.getDiagnosticShowPlayerDebugViews()

    /**
     * Device type is "stb" on TV boxes and "android" otherwise. An exception from the repository
     * becomes an error result carrying its message and the exception. The dto comes back
     * unchanged, paired with null unless the status is ERROR, in which case the server code,
     * message and internal error are copied into a SettingsError.
     */
    suspend fun changePassword(dto: ChangePasswordDto): Pair<ChangePasswordDto, SettingsError?> {
        val result: DataResult<*> = try {
            val deviceType = if (systemProvider.isDeviceTVBox()) "stb" else "android"
            repository.changePassword(dto, deviceType)
        } catch (e: Exception) {
            DataResult.error<Any>(e.message, null, e)
        }
        val errResult = if (result.requestStatus is RequestStatus.ERROR) {
            SettingsError(
                (result.requestStatus as RequestStatus.ERROR).receivedServerErrorCode,
                (result.requestStatus as RequestStatus.ERROR).message,
                (result.requestStatus as RequestStatus.ERROR).internalError
            )
        } else null
        return Pair(dto, errResult)
    }

    /**
     * Same flow as changePassword, including exception handling and error mapping, but the request
     * goes to the repository's username change.
     */
    suspend fun changeUsername(dto: ChangeUsernameDto): Pair<ChangeUsernameDto, SettingsError?> {
        val result: DataResult<*> = try {
            val deviceType = if (systemProvider.isDeviceTVBox()) "stb" else "android"
            repository.changeUsername(dto, deviceType)
        } catch (e: Exception) {
            DataResult.error<Any>(e.message, null, e)
        }
        val errResult = if (result.requestStatus is RequestStatus.ERROR) {
            SettingsError(
                (result.requestStatus as RequestStatus.ERROR).receivedServerErrorCode,
                (result.requestStatus as RequestStatus.ERROR).message,
                (result.requestStatus as RequestStatus.ERROR).internalError
            )
        } else null
        return Pair(dto, errResult)
    }
}
