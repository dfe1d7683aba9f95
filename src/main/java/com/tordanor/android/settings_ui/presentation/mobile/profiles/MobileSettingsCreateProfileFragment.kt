/*
 * Shows the screen where the user types a new profile name and submits it. onViewCreated sets up
 * the back-key handler on the root layout first, then looks up the views. The click handlers and
 * the input tint come after that lookup because both use the fields it fills. A valid name goes to
 * the view model's createProfile and the screen returns to the profile list; an invalid name
 * reveals the error text.
 */
package com.tordanor.android.settings_ui.presentation.mobile.profiles

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider

import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_ui.common.HandlerKeyByConstraintLayout
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseMvvmFragment
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.settings_ui.R
import com.tordanor.android.settings_ui.presentation.mobile.MobileSettingsViewModel
import com.tordanor.android.settings_ui.presentation.mobile.di.MobileSettingsFragmentSubComponent
import com.tordanor.android.settings_ui.presenter.di.SettingsSubComponent

import java.util.regex.Pattern

class MobileSettingsCreateProfileFragment : MobileBaseMvvmFragment<MobileSettingsViewModel>() {

    private var painter: ViewsFabric.BaseMobViewPainter? = null
    private var backButton: AppCompatTextView? = null
    private var userNameEditTextView: AppCompatEditText? = null
    private var submitButton: AppCompatButton? = null
    private var errorMessage: AppCompatTextView? = null

    override fun provideLayoutId(): Int {
        return R.layout.mobile_settings_create_profile_layout
    }

    override fun provideViewModel(): MobileSettingsViewModel {
        return ViewModelProvider(this, viewModelFactory).get(MobileSettingsViewModel::class.java)
    }

    override fun provideOutSideEventManager() {

    }

    /**
     * The casts require the application to be AppTordanor and the components to be the settings
     * and mobile subcomponent types. Otherwise a ClassCastException is thrown.
     */
    override fun injectComponents() {
        (((activity?.application as AppTordanor).subComponents.settingsComponent as SettingsSubComponent)
            .provideMobileComponent() as MobileSettingsFragmentSubComponent).inject(this)
    }

    override fun getFragmentNavigationItemIdentification(): NavigationItems {
        return NavigationItems.SETTINGS_CREATE_PROFILE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        painter = viewFabric.mobBaseViewPainter

        setupBackBtnHandler()
        bindViews()
        initButtons()
        setupViews()
    }

    private fun setupViews() {
        // mutate() gives this edit text its own drawable state, so the SRC_ATOP tint does not
        // reach other views that share the same background.
        val bg = userNameEditTextView?.background?.mutate()
        val color = context?.getColorFromAttr(R.attr.custom_theme_small_element_bg_color)
        bg?.setColorFilter(
            color!!, PorterDuff.Mode.SRC_ATOP
        )
    }

    /**
     * The fragment's root view must be a HandlerKeyByConstraintLayout. It is given focus so that
     * Back key events reach the listener.
     */
    private fun setupBackBtnHandler() {
        val dispatchKeyListener: HandlerKeyByConstraintLayout.OnDispatchKeyListener =
            object : HandlerKeyByConstraintLayout.OnDispatchKeyListener {
                // Back is consumed on both key down and key up, but only key up navigates, so one
                // press goes back once. Any other key returns false and keeps its normal handling.
                override fun onDispatchKey(event: KeyEvent): Boolean {
                    val code = event.keyCode
                    if (code == KeyEvent.KEYCODE_BACK) {
                        if (event.action == KeyEvent.ACTION_UP) {
                            onBackButtonClick()
                        }
                        return true
                    }
                    return false
                }
            }
        (view as HandlerKeyByConstraintLayout).setGlobalDispatchKeyListener(dispatchKeyListener)
        (view as HandlerKeyByConstraintLayout).requestFocus()
    }

    private fun bindViews() {
        backButton = requireView().findViewById<AppCompatTextView>(R.id.mobile_settings_profiles_fragment_back_button)
        errorMessage = requireView().findViewById<AppCompatTextView>(R.id.mobile_create_profile_name_error_content_view)
        userNameEditTextView = requireView().findViewById<AppCompatEditText>(R.id.mobile_create_profile_edit_name_view)
        submitButton = requireView().findViewById<AppCompatButton>(R.id.mobile_create_profile_submit_button)
        userNameEditTextView?.text?.clear()
    }

    private fun initButtons() {
        val buttonDrawable =
            requireContext().getDrawable(R.drawable.ic_chevron_left_white_24dp)

        buttonDrawable?.let {
            backButton?.setCompoundDrawablesWithIntrinsicBounds(it, null, null, null)
        }
        backButton?.setOnClickListener {
            onBackButtonClick()
        }
        submitButton?.setOnClickListener {
            val name = userNameEditTextView?.text.toString()
            if (isNameValid(name)) {
                viewModel.createProfile(name)
                // Runs the back button's listener, so submitting leaves the screen the same way
                // Back does: the field is cleared and the screen moves to SETTINGS_PROFILE.
                backButton?.callOnClick()
            }
            else {
                errorMessage?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Clears the input before leaving so a typed name does not remain in the field.
     */
    fun onBackButtonClick() {
        userNameEditTextView?.text?.clear()
        router?.moveTo(NavigationItems.SETTINGS_PROFILE, true)
    }

    /**
     * Accepts 3 to 16 ASCII letters or digits. For example, "abc" and "User42" pass, "ab" is too
     * short, "john doe" fails on the space, and accented letters fail too.
     */
    private fun isNameValid(name: String): Boolean {
        val pattern = Pattern.compile("^[a-zA-Z0-9]{3,16}$")
        return name.isNotEmpty() && pattern.matcher(name).matches()
    }
}
