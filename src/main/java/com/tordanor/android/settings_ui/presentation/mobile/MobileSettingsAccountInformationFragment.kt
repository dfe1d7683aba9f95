/*
 * Shows account details (id, expiration time, package, devices) from the view model and switches
 * between three screens: the account overview, a change-password form and a change-username form.
 * Each screen change first hides everything with hideAll and then shows one part, so visibility is
 * the only state. onBackPressUp reads that state: an invisible overview means a form is open. Back
 * reaches onBackPressUp three ways: the router's outside-event manager, the root layout's key
 * listener and the back button. onViewCreated must run bindViews before setupBeginState and the
 * observers, because both use the views it binds.
 */
package com.tordanor.android.settings_ui.presentation.mobile

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider

import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.account.ChangePasswordDto
import com.tordanor.android.base_core.domain.account.ChangeUsernameDto
import com.tordanor.android.base_ui.common.HandlerKeyByConstraintLayout
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseMvvmFragment
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.settings_ui.R
import com.tordanor.android.settings_ui.presenter.di.SettingsSubComponent

class MobileSettingsAccountInformationFragment : MobileBaseMvvmFragment<MobileSettingsViewModel>() {

    private var painter: ViewsFabric.BaseMobViewPainter? = null

    /**
     * These nullable views are found with view?.findViewById, so any id missing from the layout
     * leaves its field null, and every later use goes through a safe call.
     */
    private var accountInformationLayout: ViewGroup? = null
    private var changePasswordLayout: MobileChangePasswordView? = null
    private var buttonsLayout: ViewGroup? = null
    private var changePswBtnView: ConstraintLayout? = null
    private var changeUsernameBtnView: ConstraintLayout? = null
    private var changeUsernameLayout: MobileSettingsChangeUsernameView? = null

    private var pageheader: AppCompatTextView? = null

    /**
     * The lateinit text views are assigned through requireView in bindViews. Reading one before
     * that throws UninitializedPropertyAccessException, which is why the observers are registered
     * only after bindViews.
     */
    private lateinit var mobileSettingsAccountInformationPackageHeaderView: TextView
    private lateinit var mobileSettingsAccountInformationPackageView: TextView

    private lateinit var mobileSettingsAccountInformationIdHeaderContentView: TextView
    private lateinit var mobileSettingsAccountInformationIdHeaderView: TextView
    private lateinit var mobileSettingsAccountInformationExpirationTimeHeaderContentView: TextView
    private lateinit var mobileSettingsAccountInformationExpirationTimeContentView: TextView
    private lateinit var mobileSettingsAccountInformationDevicesHeaderContentView: TextView
    private lateinit var mobileSettingsAccountInformationDevicesContentView: TextView

    private lateinit var backButton: AppCompatTextView

    /**
     * The provider is scoped to this fragment's ViewModelStore, so repeated calls return the same
     * view model instance.
     */
    override fun provideViewModel(): MobileSettingsViewModel {
        return ViewModelProvider(this, viewModelFactory).get(MobileSettingsViewModel::class.java)
    }

    override fun getFragmentNavigationItemIdentification(): NavigationItems {
        return NavigationItems.ACCOUNT_INFO
    }

    override fun provideLayoutId(): Int = R.layout.mobile_settings_account_information_fragment

    override fun provideOutSideEventManager() {
        outSideEventManager = object : OutSideEventManager {
            override fun getCurrentNavItemFromFragment(): NavigationItems {
                return getFragmentNavigationItemIdentification()
            }

            // Returning true marks the back event as handled. Whether it returns to the overview
            // or navigates to settings is decided in onBackPressUp.
            override fun onBackPressed(): Boolean {
                onBackPressUp()
                return true
            }
        }
        // If router is null, the manager is still stored but is never registered.
        router?.setOutSideEventListener(outSideEventManager)
    }

    // While a change form is shown, back returns to the account overview; otherwise leaves to settings.
    private fun onBackPressUp() {
        // If accountInformationLayout was never found, its visibility reads as null and not
        // INVISIBLE, so back always goes to settings.
        if (accountInformationLayout?.visibility == View.INVISIBLE) {
            setupBeginState()
        } else {
            router?.moveTo(NavigationItems.SETTINGS, true)
        }
    }

    /**
     * Each as cast throws if the activity is null or its application is not AppTordanor, so this
     * must run while the fragment is attached.
     */
    override fun injectComponents() {
        (((activity?.application as AppTordanor).subComponents.settingsComponent) as SettingsSubComponent).provideMobileComponent().inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is asked to load its data first. The results are shown only once
        // observerLiveData subscribes at the end of this method.
        viewModel.initMainData()
        painter = viewFabric.mobBaseViewPainter
        setupBackBtnHandler()
        bindViews()
        initButtons()
        setupBeginState()

        observerLiveData()
    }

    private fun setupBackBtnHandler() {
        val handler = object : HandlerKeyByConstraintLayout.OnDispatchKeyListener {
            // Both the down and the up events for BACK are consumed, but only ACTION_UP acts. One
            // press therefore causes one screen change. Every other key returns false and passes
            // on.
            override fun onDispatchKey(event: KeyEvent): Boolean {
                if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.action == KeyEvent.ACTION_UP) {
                        onBackPressUp()
                    }

                    return true
                }

                return false
            }
        }

        (view as HandlerKeyByConstraintLayout).setGlobalDispatchKeyListener(handler)
        (view as HandlerKeyByConstraintLayout).requestFocus()
    }

    private fun bindViews() {
        backButton = requireView().findViewById(R.id.mobile_settings_account_info_fragment_back_button)
        pageheader = view?.findViewById(R.id.mobile_settings_account_info_fragment_title)
        accountInformationLayout = view?.findViewById(R.id.account_information)
        changePasswordLayout = view?.findViewById(R.id.mobile_settings_account_info_fragment_change_password_layout)
        changeUsernameLayout = view?.findViewById(R.id.mobile_settings_account_info_fragment_change_username_layout)
        changePswBtnView = view?.findViewById(R.id.mobile_settings_change_password_card_view)
        changeUsernameBtnView = view?.findViewById(R.id.mobile_settings_change_username_card_view)
        buttonsLayout = view?.findViewById(R.id.mobile_settings_account_info_fragment_buttons_layout)

        changePswBtnView?.setOnClickListener { setupChangePswState() }
        changePasswordLayout?.eventListener = object : ChangePasswordEventListener {
            // Only the old and new passwords and the logout flag go into the DTO sent to the view
            // model.
            override fun onSubmit(oldPassword: String, newPassword: String, confirmNewPassword: String, isNeedLogout: Boolean) {
                viewModel.changePassword(ChangePasswordDto(oldPassword, newPassword, isNeedLogout))
            }
        }

        changeUsernameBtnView?.setOnClickListener { setupChangeUsernameState() }
        changeUsernameLayout?.eventListener = object : ChangeUsernameEventListener {
            override fun onSubmit(username: String) {
                viewModel.changeUsername(ChangeUsernameDto(username))
            }
        }

        mobileSettingsAccountInformationPackageHeaderView = requireView().findViewById(R.id.mobile_settings_account_information_package_header_view)
        mobileSettingsAccountInformationPackageView = requireView().findViewById(R.id.mobile_settings_account_information_package_view)

        mobileSettingsAccountInformationIdHeaderContentView = requireView().findViewById(R.id.mobile_settings_account_information_id_header_content_view)
        mobileSettingsAccountInformationIdHeaderView = requireView().findViewById(R.id.mobile_settings_account_information_id_header_view)
        mobileSettingsAccountInformationExpirationTimeHeaderContentView = requireView().findViewById(R.id.mobile_settings_account_information_expiration_time_header_content_view)
        mobileSettingsAccountInformationExpirationTimeContentView = requireView().findViewById(R.id.mobile_settings_account_information_expiration_time_content_view)
        mobileSettingsAccountInformationDevicesHeaderContentView = requireView().findViewById(R.id.mobile_settings_account_information_devices_header_content_view)
        mobileSettingsAccountInformationDevicesContentView = requireView().findViewById(R.id.mobile_settings_account_information_devices_content_view)
    }

    private fun initButtons() {
        // getDrawable can return null. In that case the button keeps no icon, but the click
        // listener below is still set.
        requireContext().getDrawable(R.drawable.ic_chevron_left_white_24dp)?.let {
            backButton.setCompoundDrawablesWithIntrinsicBounds(it, null, null, null)
        }

        backButton.setOnClickListener { onBackPressUp() }
    }

    private fun setupChangePswState() {
        hideAll()
        // The other form is cleared before the chosen one is shown, so switching between forms
        // leaves nothing behind in the hidden one.
        changeUsernameLayout?.clear()
        changePasswordLayout?.visibility = View.VISIBLE
    }

    private fun setupChangeUsernameState() {
        hideAll()
        changePasswordLayout?.clear()
        changeUsernameLayout?.visibility = View.VISIBLE
    }

    /**
     * Returning to the overview clears both forms before showing it. The buttons appear only when
     * isPasswordChangeEnable returns true. A null provider or config makes the comparison false,
     * so the buttons stay hidden.
     */
    private fun setupBeginState() {
        changeUsernameLayout?.clear()
        changePasswordLayout?.clear()
        hideAll()
        pageheader?.visibility = View.VISIBLE
        accountInformationLayout?.visibility = View.VISIBLE
        if (appConfigProvider?.getAppConfig()?.isPasswordChangeEnable() == true) {
            buttonsLayout?.visibility = View.VISIBLE
        }
    }

    /**
     * INVISIBLE keeps each view's space in the layout. onBackPressUp checks the overview for
     * exactly INVISIBLE, so switching to GONE here would require changing that check too.
     */
    private fun hideAll() {
        pageheader?.visibility = View.INVISIBLE
        buttonsLayout?.visibility = View.INVISIBLE
        accountInformationLayout?.visibility = View.INVISIBLE
        changeUsernameLayout?.visibility = View.INVISIBLE
        changePasswordLayout?.visibility = View.INVISIBLE
    }

    private fun observerLiveData() {
        viewModel.linkWithSettingsLiveData().observe(
                viewLifecycleOwner, { settingsData ->
            mobileSettingsAccountInformationIdHeaderView.text = settingsData.accountId ?: ""
            mobileSettingsAccountInformationExpirationTimeContentView.text = DateFormatUtils.getExpirationTime(settingsData.expirationTime
                    ?: "")
            mobileSettingsAccountInformationPackageView.text = settingsData.packageName ?: ""
            mobileSettingsAccountInformationDevicesContentView.text = settingsData.devices ?: ""
        })

        viewModel.linkUsernameLiveData().observe(viewLifecycleOwner, { data ->
            data?.let {
                // A pair whose second element is null counts as success and goes through
                // onBackPressUp. With the form open, this returns to the overview and clears both
                // forms. If the overview were already visible, it would navigate to settings
                // instead.
                if (it.second == null) {
                    onBackPressUp()
                } else {
                    // The error code and internal error are handed to the username form, which
                    // stays open so the input can be corrected.
                    changeUsernameLayout?.updateErrorState(it.second?.errorCode, it.second?.internalError)
                }
            }
        })

        viewModel.linkPasswordLiveData().observe(viewLifecycleOwner, { data ->
            data?.let {
                if (it.second == null) {
                    // Same success rule as for the username: a null second element closes the
                    // password form through the back path.
                    onBackPressUp()
                } else {
                    // On failure the password form stays visible and receives the error details to
                    // display.
                    changePasswordLayout?.updateErrorState(it.second?.errorCode, it.second?.internalError)
                }
            }
        })
    }
}
