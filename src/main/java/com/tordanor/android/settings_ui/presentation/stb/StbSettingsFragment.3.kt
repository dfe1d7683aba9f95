package com.tordanor.android.settings_ui.presentation.stb

import android.graphics.drawable.Drawable
import android.view.KeyEvent
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.Notification
import com.tordanor.android.base_core.domain.NotificationEngine
import com.tordanor.android.base_core.domain.NotificationType
import com.tordanor.android.base_core.domain.Profile
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.base_ui.utils.createCircleWithText
import com.tordanor.android.base_ui.utils.getColorIdFromAttr
import com.tordanor.android.base_ui.views_fabric.getBackgroundListFocusedUnfocusedDrawableInput
import com.tordanor.android.settings_core.entity.SettingsDataDTO
import com.tordanor.android.settings_ui.R

class StbSettingsFragment : StbBaseMvvmFragment<StbSettingsViewModel>() {
    private lateinit var stbSettingsDeviceInformationIdContentView: TextView
    private lateinit var stbSettingsDeviceInformationModelContentView: TextView
    private lateinit var stbSettingsDeviceInformationMacContentView: TextView
    private lateinit var stbSettingsDeviceInformationSerialContentView: TextView
    private lateinit var stbSettingsDeviceInformationSoftwareContentView: TextView
    private lateinit var stbSettingsDeviceInformationNoraVersionContentView: TextView
    private lateinit var stbSettingsDeviceInformationIspContentView: TextView
    private lateinit var stbSettingsDeviceInformationExternalIpContentView: TextView
    private lateinit var stbSettingsDeviceInformationTimezoneContentView: TextView
    private lateinit var stbSettingsAccountInformationIdContentView: TextView
    private lateinit var stbSettingsAccountInformationExpirationTimeContentView: TextView
    private lateinit var stbSettingsAccountInformationPackageContentView: TextView
    private lateinit var stbSettingsAccountInformationDevicesContentView: TextView
    private lateinit var stbSettingsAppVersionView: TextView
    private lateinit var stbSettingsCreateProfileButtonContentView: AppCompatButton
    private lateinit var stbSettingsFirstProfileButtonContentView: AppCompatButton
    private var mProfileButtonList: List<AppCompatButton>? = null
    private var mEditProfileButtonList: List<ImageButton>? = null
    private var mCheckDefaultProfileIcon: Drawable? = null

    private fun topElementKeyListener(view: View, keyCode: Int, event: KeyEvent): Boolean {
        // Only the key-down of DPAD_UP on a focused view opens the navigation bar and consumes the
        // event. Every other key returns false and keeps its default handling.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.action == KeyEvent.ACTION_DOWN) {
            if (view.hasFocus()) {
                router?.showNavigationBar()
                return true
            }
        }
        return false
    }

    private fun observerLiveData() {
        viewModel.linkWithSettingsLiveData()
            .observe(viewLifecycleOwner) { settingsData: SettingsDataDTO ->

                stbSettingsDeviceInformationIdContentView.text = settingsData.deviceId ?: ""
                stbSettingsDeviceInformationModelContentView.text = settingsData.deviceModel ?: ""
                stbSettingsDeviceInformationSoftwareContentView.text =
                    settingsData.deviceFirmware ?: ""
                stbSettingsDeviceInformationExternalIpContentView.text =
                    settingsData.externalIp ?: ""
                stbSettingsDeviceInformationIspContentView.text = settingsData.isp ?: ""
                stbSettingsDeviceInformationNoraVersionContentView.text =
                    settingsData.tordanorNoraVersion ?: ""
                stbSettingsDeviceInformationTimezoneContentView.text = settingsData.timezone
                    ?: ""
                stbSettingsAccountInformationIdContentView.text = settingsData.accountId ?: ""
                stbSettingsAccountInformationExpirationTimeContentView.text =
                    DateFormatUtils.getExpirationTime(settingsData.expirationTime ?: "")
                stbSettingsAccountInformationPackageContentView.text =
                    settingsData.packageName ?: ""
                stbSettingsAccountInformationDevicesContentView.text = settingsData.devices ?: ""
            }
        viewModel.linkWithSettingsProfileLiveData()
            .observe(viewLifecycleOwner) { profileList: List<Profile> ->
                setupProfileButton(profileList)
                // Runs after setupProfileButton so the icons land on buttons that already carry
                // their names. A null default id becomes "", which matches no profile, so no check
                // is drawn.
                setupDefaultProfileButton(viewModel.getDefaultProfileId() ?: "")
                setupEditProfileButton(profileList)
            }
        viewModel.linkWithDefaultProfileIdLiveData()
            .observe(viewLifecycleOwner) { defaultProfileId: String ->
                setupDefaultProfileButton(defaultProfileId)
            }

        // MAC, serial and app version are read once when observers are set up, not refreshed by
        // the LiveData.
        stbSettingsDeviceInformationMacContentView.text = viewModel.getMacAddress()
        stbSettingsDeviceInformationSerialContentView.text = viewModel.getSerial()
        stbSettingsAppVersionView.text = viewModel.getAppVersionName()
    }

    private fun setupDefaultProfileButton(defaultProfileId: String) {
        // Reads the current profile list rather than taking it as a parameter, so a default-id
        // change alone can redraw the icons. Nothing is drawn until a list has arrived.
        viewModel.linkWithSettingsProfileLiveData().value?.let {
            if (it.isEmpty()) return@let
            for ((index: Int, profile: Profile) in it.withIndex()) {
                // Each profile's icon is a circle with the first letter of its trimmed name;
                // first() throws if that name is empty. The unfocused and focused circles swap
                // accent and card colours.
                val emptyBackgroundImgs = createCircleWithText(
                    context!!,
                    profile.name.trim().first().toString(),
                    ContextCompat.getColor(
                        context!!,
                        getColorIdFromAttr(
                            context!!,
                            R.attr.custom_theme_accent_color
                        )
                    ),
                    ContextCompat.getColor(
                        context!!,
                        getColorIdFromAttr(
                            context!!,
                            R.attr.tv_theme_in_buttons_text_color
                        )
                    )
                )

                val focusedBackgroundImgs = createCircleWithText(
                    context!!,
                    profile.name.trim().first().toString(),
                    ContextCompat.getColor(
                        context!!,
                        getColorIdFromAttr(
                            context!!,
                            R.attr.tv_theme_card_body_secondary_color
                        )
                    ),
                    ContextCompat.getColor(
                        context!!,
                        getColorIdFromAttr(
                            context!!,
                            R.attr.tv_theme_text_in_buttons_inactive_color
                        )
                    )
                )

                val drawableForProfileImgs = getBackgroundListFocusedUnfocusedDrawableInput(
                    emptyBackgroundImgs,
                    focusedBackgroundImgs
                )

                // Only the button whose profile id matches the default gets the check icon on its
                // right; every other button has it cleared, so a default change moves the mark.
                if (defaultProfileId == profile.id) {
                    mProfileButtonList?.get(index)?.setCompoundDrawablesWithIntrinsicBounds(
                        drawableForProfileImgs,
                        null,
                        mCheckDefaultProfileIcon,
                        null
                    ) ?: continue
                } else {
                    mProfileButtonList?.get(index)?.setCompoundDrawablesWithIntrinsicBounds(
                        drawableForProfileImgs,
                        null,
                        null,
                        null
                    ) ?: continue
                }
            }
        }
    }

    private fun setupProfileButton(profileList: List<Profile>) {
        // Button i shows profile i, so profiles map to buttons by position. When the button list
        // is null, the iteration is skipped.
        for ((index: Int, profile: Profile) in profileList.withIndex()) {
            mProfileButtonList?.get(index)?.text = profile.name.trim()
            mProfileButtonList?.get(index)?.visibility = View.VISIBLE
            mProfileButtonList?.get(index)?.setOnClickListener {
                // On click, the lock state is reset and per-profile data cleared before the change
                // notification is posted and the profile activated.
                featureChecker?.setDefaultLockedValue()
                router?.clearProfileUniqueData()
                NotificationEngine.addNotification(Notification(NotificationType.PROFILE_CHANGED, profile.name.trim(), profile.id, System.currentTimeMillis()), true)
                viewModel.activateProfile(profile)
            } ?: continue
        }
        // Five is the profile cap: with a full list the create button is hidden; otherwise only
        // the buttons past the last profile are hidden.
        if (profileList.size == 5) {
            stbSettingsCreateProfileButtonContentView.visibility = View.GONE
        } else {
            hideUnusedProfileButton(profileList.size)
        }
        // Hides the navigation bar only when it does not hold focus, so a refresh does not take
        // focus away from it.
        if (router?.isNavBarFocused() != true) {
            router?.hideNavigationBar()
        }
    }

    /**
     * False when the edit button list is null.
     */
    private fun isEditProfileBtnHasFocus() = mEditProfileButtonList?.any { it.isFocused } == true

    private fun focusFirstProfileButton() {
        stbSettingsFirstProfileButtonContentView.apply {
            // Focus moves before the row scrolls back to its start.
            requestFocus()
            scrollLeftScrollToBegin(true)
        }
    }

}
