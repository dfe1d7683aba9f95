/*
 * Lets the user rename the profile passed in the fragment arguments under "profile". onViewCreated
 * reads that profile, installs a back-key handler on the root layout, binds the views and wires
 * the buttons. onResume then shows the name's first character and prefills the name field.
 * Submitting checks the name, asks the shared view model to replace the old profile with a renamed
 * copy, and activates that copy if the old one was the default. Submitting and going back both end
 * in onBackButtonClick, which clears the field and navigates to the profile list.
 */
package com.tordanor.android.settings_ui.presentation.mobile.profiles

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.Profile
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

class MobileSettingsEditProfileFragment : MobileBaseMvvmFragment<MobileSettingsViewModel>() {

    private var backButton: AppCompatTextView? = null
    private var errorMessage: AppCompatTextView? = null
    private var profileLatterView: AppCompatTextView? = null
    private var userNameEditTextView: AppCompatEditText? = null
    private var submitButton: AppCompatButton? = null
    /**
     * Stays null when the arguments lack "profile"; a valid submit then saves nothing and only
     * navigates back.
     */
    private var oldProfile: Profile? = null
    private var painter: ViewsFabric.BaseMobViewPainter? = null

    override fun provideViewModel(): MobileSettingsViewModel = ViewModelProvider(this, viewModelFactory).get(MobileSettingsViewModel::class.java)

    override fun provideLayoutId(): Int = R.layout.mobile_settings_edit_profile_layout

    override fun injectComponents() {
        (((activity?.application as AppTordanor).subComponents.settingsComponent as SettingsSubComponent).provideMobileComponent() as MobileSettingsFragmentSubComponent).inject(this)
    }

    override fun provideOutSideEventManager() {
        /*not needed in this fragment*/
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            if (it.containsKey("profile")) {
                oldProfile = it.getParcelable("profile")
            }
        }
        painter = viewFabric.mobBaseViewPainter
        setupBackBtnHandler()
        bindViews()
        initButtons()
        setupViews()
    }

    private fun setupViews() {
        // mutate() gives this view its own drawable state, so the tint does not spread to other
        // views sharing the same background.
        userNameEditTextView?.background?.mutate()?.setColorFilter(context?.getColorFromAttr(R.attr.custom_theme_small_element_bg_color)!!, PorterDuff.Mode.SRC_ATOP)
    }

    private fun setupBackBtnHandler() {
        // The root view must be a HandlerKeyByConstraintLayout, because the cast after this
        // listener would otherwise fail; requesting focus lets it receive key events.
        val keyListener = object : HandlerKeyByConstraintLayout.OnDispatchKeyListener {
            override fun onDispatchKey(event: KeyEvent): Boolean {
                // Both the down and up events of Back are consumed, but only the up event acts, so
                // one press navigates once.
                if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.action == KeyEvent.ACTION_UP)
                        onBackButtonClick()
                    return true
                }

                return false
            }
        }

        (view as HandlerKeyByConstraintLayout).setGlobalDispatchKeyListener(keyListener)
        (view as HandlerKeyByConstraintLayout).requestFocus()
    }

    private fun bindViews() {
        backButton = requireView().findViewById(R.id.mobile_settings_edit_profile_fragment_back_button)
        errorMessage = requireView().findViewById(R.id.mobile_create_profile_name_error_content_view)
        profileLatterView = requireView().findViewById(R.id.mobile_settings_edit_profile_profile_latter_view)
        userNameEditTextView = requireView().findViewById(R.id.mobile_create_profile_edit_name_view)
        submitButton = requireView().findViewById(R.id.mobile_create_profile_submit_button)
    }

    override fun onResume() {
        super.onResume()

        // For example, the name "Alex" shows "A" in the letter view. An empty name leaves both
        // views untouched.
        oldProfile?.name?.let {
            if (it.isNotEmpty()) {
                profileLatterView?.text = it[0].toString()
                // Prefills only an empty field, so text typed before the fragment was paused is
                // kept on return.
                if (userNameEditTextView?.text.isNullOrEmpty())
                    userNameEditTextView?.setText(it, TextView.BufferType.EDITABLE)
            }
        }
    }

    private fun initButtons() {
        val backArrowDrawable = requireContext().getDrawable(R.drawable.ic_chevron_left_white_24dp)
        backArrowDrawable?.let {
            backButton?.setCompoundDrawablesWithIntrinsicBounds(backArrowDrawable, null, null, null)
        }

        backButton?.setOnClickListener {
            onBackButtonClick()
        }

        submitButton?.setOnClickListener {
            val name = userNameEditTextView?.text.toString()

            if (isNameValid(name)) {
                // copy keeps the id and every other field, changing only the name, so the view
                // model can match it to oldProfile.
                val profile = oldProfile?.copy(name = name)

                if (oldProfile != null && profile != null) {
                    viewModel.updateProfile(oldProfile!!, profile)

                    // When the edited profile is the default one, the renamed copy is activated so
                    // the active profile carries the new name.
                    if (viewModel.getDefaultProfileId() == oldProfile?.id) {
                        viewModel.activateProfile(profile)
                    }
                }

                // Reuses the back button's click path, which also clears the field.
                backButton?.callOnClick()
            } else {
                errorMessage?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Clearing the field lets a later onResume refill it from oldProfile instead of keeping stale
     * text.
     */
    fun onBackButtonClick() {
        userNameEditTextView?.text?.clear()
        router?.moveTo(NavigationItems.SETTINGS_PROFILE, true)
    }

    override fun getFragmentNavigationItemIdentification(): NavigationItems = NavigationItems.SETTINGS_EDIT_PROFILE

    /**
     * Accepts 3 to 16 ASCII letters or digits and nothing else. "Alex99" passes; "ab" is too
     * short, and "Anna Lee" fails on the space.
     */
    private fun isNameValid(name: String): Boolean {
        val pattern: Pattern = Pattern.compile("^[a-zA-Z0-9]{3,16}$")
        return name.isNotEmpty() && pattern.matcher(name).matches()
    }
}
