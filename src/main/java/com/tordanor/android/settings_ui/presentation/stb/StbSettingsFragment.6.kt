package com.tordanor.android.settings_ui.presentation.stb

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tordanor.android.base_core.domain.Profile
import com.tordanor.android.base_ui.stb.CustomKeyboard
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.settings_ui.R

/**
 * Settings screen for the set-top box: account details, up to five profile slots with edit
 * buttons, a create button and an edit-profile panel.
 */
class StbSettingsFragment : StbBaseMvvmFragment<StbSettingsViewModel>() {

    private lateinit var stbSettingsAccountInformationHeaderContentView: TextView
    private lateinit var stbSettingsAccountInformationExpirationTimeHeaderContentView: TextView
    private lateinit var stbSettingsAccountInformationExpirationTimeContentView: TextView
    private lateinit var stbSettingsAccountInformationIdHeaderContentView: TextView
    private lateinit var stbSettingsAccountInformationIdContentView: TextView
    private lateinit var stbSettingsAccountInformationPackageHeaderContentView: TextView
    private lateinit var stbSettingsAccountInformationPackageContentView: TextView
    private lateinit var stbSettingsAccountInformationDevicesHeaderContentView: TextView
    private lateinit var stbSettingsAccountInformationDevicesContentView: TextView
    private lateinit var stbSettingsProfileHeaderContentView: TextView
    private lateinit var stbSettingsFirstProfileButtonContentView: androidx.appcompat.widget.AppCompatButton
    private lateinit var stbSettingsFirstProfileEditButtonContentView: ImageButton
    private lateinit var stbSettingsSecondProfileButtonContentView: androidx.appcompat.widget.AppCompatButton
    private lateinit var stbSettingsSecondProfileEditButtonContentView: ImageButton
    private lateinit var stbSettingsThirdProfileButtonContentView: androidx.appcompat.widget.AppCompatButton
    private lateinit var stbSettingsThirdProfileEditButtonContentView: ImageButton
    private lateinit var stbSettingsFourthProfileButtonContentView: androidx.appcompat.widget.AppCompatButton
    private lateinit var stbSettingsFourthProfileEditButtonContentView: ImageButton
    private lateinit var stbSettingsFifthProfileButtonContentView: androidx.appcompat.widget.AppCompatButton
    private lateinit var stbSettingsFifthProfileEditButtonContentView: ImageButton
    private lateinit var stbSettingsCreateProfileButtonContentView: androidx.appcompat.widget.AppCompatButton

    private lateinit var stbErrorContentView: TextView

    /**
     * Both lists stay null unless assigned before initProfilesLayout runs; while null, the adds
     * there are skipped and the lists stay empty.
     */
    private var mProfileButtonList: MutableList<androidx.appcompat.widget.AppCompatButton>? = null
    private var mEditProfileButtonList: MutableList<ImageButton>? = null

    private lateinit var stbEditProfileView: ConstraintLayout
    private lateinit var stbSettingsUserAvatarImage: androidx.appcompat.widget.AppCompatImageView
    private lateinit var stbEditProfileTitle: TextView
    private lateinit var stbEditProfileSubtitle: TextView
    lateinit var stbProfileNameButton: androidx.appcompat.widget.AppCompatButton
    /**
     * One button serves both add and save; the keyboard code tells the modes apart by its text.
     */
    lateinit var stbAddSaveProfileButton: androidx.appcompat.widget.AppCompatButton
    private lateinit var stbDeleteProfileButton: androidx.appcompat.widget.AppCompatButton
    /**
     * newProfile is read in add mode and oldProfile in edit mode when the keyboard is prefilled.
     */
    var newProfile: Profile? = null
    var oldProfile: Profile? = null

    /**
     * Needs the fragment view to exist; view!! throws otherwise.
     */
    private fun initAccountInformationLayout() {
        stbSettingsAccountInformationHeaderContentView =
            view!!.findViewById(R.id.stb_settings_account_information_header_content_view)
        stbSettingsAccountInformationExpirationTimeHeaderContentView =
            view!!.findViewById(R.id.stb_settings_account_information_expiration_time_header_content_view)
        stbSettingsAccountInformationExpirationTimeContentView =
            view!!.findViewById(R.id.stb_settings_account_information_expiration_time_content_view)
        stbSettingsAccountInformationIdHeaderContentView =
            view!!.findViewById(R.id.stb_settings_account_information_id_header_content_view)
        stbSettingsAccountInformationIdContentView =
            view!!.findViewById(R.id.stb_settings_account_information_id_content_view)
        stbSettingsAccountInformationPackageHeaderContentView =
            view!!.findViewById(R.id.stb_settings_account_information_package_header_content_view)
        stbSettingsAccountInformationPackageContentView =
            view!!.findViewById(R.id.stb_settings_account_information_package_content_view)
        stbSettingsAccountInformationDevicesHeaderContentView =
            view!!.findViewById(R.id.stb_settings_account_information_devices_header_content_view)
        stbSettingsAccountInformationDevicesContentView =
            view!!.findViewById(R.id.stb_settings_account_information_devices_content_view)
    }

    /**
     * Buttons are added first to fifth, so index i in mProfileButtonList and
     * mEditProfileButtonList refers to the same slot, e.g. index 1 is the second profile and its
     * edit button.
     */
    private fun initProfilesLayout() {
        stbSettingsProfileHeaderContentView = view!!.findViewById(R.id.stb_settings_profile_header_content_view)
        stbSettingsFirstProfileButtonContentView =
            view!!.findViewById(R.id.stb_settings_first_profile_button_content_view)
        mProfileButtonList?.add(stbSettingsFirstProfileButtonContentView)
        stbSettingsFirstProfileEditButtonContentView =
            view!!.findViewById(R.id.stb_settings_first_profile_edit_button_content_view)
        mEditProfileButtonList?.add(stbSettingsFirstProfileEditButtonContentView)
        stbSettingsSecondProfileButtonContentView =
            view!!.findViewById(R.id.stb_settings_second_profile_button_content_view)
        mProfileButtonList?.add(stbSettingsSecondProfileButtonContentView)
        stbSettingsSecondProfileEditButtonContentView =
            view!!.findViewById(R.id.stb_settings_second_profile_edit_button_content_view)
        mEditProfileButtonList?.add(stbSettingsSecondProfileEditButtonContentView)
        stbSettingsThirdProfileButtonContentView =
            view!!.findViewById(R.id.stb_settings_third_profile_button_content_view)
        mProfileButtonList?.add(stbSettingsThirdProfileButtonContentView)
        stbSettingsThirdProfileEditButtonContentView =
            view!!.findViewById(R.id.stb_settings_third_profile_edit_button_content_view)
        mEditProfileButtonList?.add(stbSettingsThirdProfileEditButtonContentView)
        stbSettingsFourthProfileButtonContentView =
            view!!.findViewById(R.id.stb_settings_fourth_profile_button_content_view)
        mProfileButtonList?.add(stbSettingsFourthProfileButtonContentView)
        stbSettingsFourthProfileEditButtonContentView =
            view!!.findViewById(R.id.stb_settings_fourth_profile_edit_button_content_view)
        mEditProfileButtonList?.add(stbSettingsFourthProfileEditButtonContentView)
        stbSettingsFifthProfileButtonContentView =
            view!!.findViewById(R.id.stb_settings_fifth_profile_button_content_view)
        mProfileButtonList?.add(stbSettingsFifthProfileButtonContentView)
        stbSettingsFifthProfileEditButtonContentView =
            view!!.findViewById(R.id.stb_settings_fifth_profile_edit_button_content_view)
        mEditProfileButtonList?.add(stbSettingsFifthProfileEditButtonContentView)
        // The create button is kept apart from the slot lists so it is not counted as a profile
        // slot.
        stbSettingsCreateProfileButtonContentView =
            view!!.findViewById(R.id.stb_settings_create_profile_button_content_view)
    }

    /**
     * Needs the fragment view to exist; view!! throws otherwise.
     */
    private fun initEditProfileLayout() {
        stbEditProfileView = view!!.findViewById(R.id.edit_profile_view)
        stbSettingsUserAvatarImage =
            view!!.findViewById(R.id.stb_settings_user_avatar_image)
        stbEditProfileTitle =
            view!!.findViewById(R.id.stb_edit_profile_title)
        stbEditProfileSubtitle =
            view!!.findViewById(R.id.stb_edit_profile_subtitle)
        stbProfileNameButton =
            view!!.findViewById(R.id.stb_profile_name_button)
        stbAddSaveProfileButton =
            view!!.findViewById(R.id.stb_add_profile_button)
        stbDeleteProfileButton =
            view!!.findViewById(R.id.stb_delete_profile_button)
        // The name error text is looked up with the edit panel, as it belongs to the name input.
        stbErrorContentView =
            view!!.findViewById(R.id.stb_profile_name_error_content_view)
    }

    companion object {
        // Opens the keyboard for the profile name, prefilled with the name of the profile being added or edited
        private fun onEditTextViewClicked(mvvmFragment: StbSettingsFragment, textView: View) {
            // The clicked view must be a TextView; AppCompatButton qualifies, other views throw
            // ClassCastException.
            val profileNameButton = textView as TextView

            val keyboardRealisation = mvvmFragment.getKeyboardControl()
            // With no keyboard control the click does nothing.
            if (keyboardRealisation != null) {
                val bigKeyboardKeyEventListener = mvvmFragment.editTextKeyEventListener(profileNameButton)
                // Add mode is detected by comparing the button text with the localized "add"
                // string, so changing that text or string switches this to the edit branch.
                var curProfileTitle = if (mvvmFragment.stbAddSaveProfileButton.text == mvvmFragment.resources.getString(R.string.add))
                    // A new profile without a name, or no new profile at all, opens the keyboard
                    // empty.
                    mvvmFragment.newProfile?.name ?: ""
                else mvvmFragment.oldProfile!!.name
                // The hint falls back to an empty string when the fragment has no context.
                keyboardRealisation.showKeyboard(
                    bigKeyboardKeyEventListener, curProfileTitle, CustomKeyboard.KeyBoardStyle.NORMAL, true,
                    mvvmFragment.context?.getString(R.string.enter_your_profile_name) ?: "", false
                )
            }
        }
    }

}
