/*
 * Lets the user type a new profile name. onViewCreated initialises the view model, binds views,
 * wires the buttons and routes the hardware back key to the back button. On submit a valid name
 * goes to viewModel.createProfile, and the back button's handler then clears the field and
 * navigates to profile selection. An invalid name only reveals the error text.
 */
package com.tordanor.android.login_ui.presentation.mobile

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseMvvmFragment
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.login_ui.R
import com.tordanor.android.login_ui.presentation.mobile.di.MobileLoginFragmentSubcomponent
import com.tordanor.android.login_ui.presenter.di.LoginSubcomponent
import java.util.regex.Pattern

class MobileLoginCreateProfileFragment : MobileBaseMvvmFragment<MobileLoginViewModel>() {

	private var userNameEditTextView: AppCompatEditText? = null
	private var backButton: AppCompatTextView? = null
	private lateinit var painter: ViewsFabric.BaseMobViewPainter
	private var errorMessage: AppCompatTextView? = null
	private var submitButton: AppCompatButton? = null

	/**
	 * Scoped to this fragment via ViewModelProvider(this).
	 */
	override fun provideViewModel(): MobileLoginViewModel = ViewModelProvider(this, viewModelFactory).get(MobileLoginViewModel::class.java)
	override fun getFragmentNavigationItemIdentification(): NavigationItems = NavigationItems.LOGIN_CREATE_PROFILE
	override fun provideLayoutId(): Int = R.layout.mobile_login_create_profile_layout

	/**
	 * The casts throw if the application or its components are of other types.
	 */
	override fun injectComponents() {
		(((activity?.application as AppTordanor).subComponents.loginComponent as LoginSubcomponent)
			.provideMobileComponent() as MobileLoginFragmentSubcomponent).inject(this)
	}
	override fun provideOutSideEventManager() {
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		viewModel.initMainData()
		// painter is lateinit and is read in initButtons, so it must be set first.
		painter = viewFabric.mobBaseViewPainter
		bindViews()
		initButtons()
		// The view must hold focus for the key listener to receive the back key.
		view.isFocusableInTouchMode = true
		view.requestFocus()
		view.setOnKeyListener { _, keyCode, event ->
			when (keyCode) {
				// Both the down and up events are consumed, but only ACTION_UP triggers the back
				// action, so one press acts once.
				KeyEvent.KEYCODE_BACK -> {
					if (event.action == KeyEvent.ACTION_UP) {
						backButton?.callOnClick()
					}
					true
				}
				else                  -> {
					false
				}
			}
		}
	}

	private fun bindViews() {
		backButton = requireView().findViewById<AppCompatTextView>(R.id.mobile_settings_profiles_fragment_back_button)
		errorMessage = requireView().findViewById<AppCompatTextView>(R.id.mobile_create_profile_name_error_content_view)
		userNameEditTextView = requireView().findViewById<AppCompatEditText>(R.id.mobile_create_profile_edit_name_view)
		submitButton = requireView().findViewById<AppCompatButton>(R.id.mobile_create_profile_submit_button)
		userNameEditTextView?.text?.clear()
	}

	private fun initButtons() {
		// Tints the chevron through the painter before placing it left of the back text.
		requireContext().getDrawable(R.drawable.ic_chevron_left_white_24dp)?.also {
			painter.paintDrawable(it, requireContext())
			backButton?.setCompoundDrawablesWithIntrinsicBounds(it, null, null, null)
		}

		backButton?.setOnClickListener {
			userNameEditTextView?.text?.clear()
			val bundle = Bundle()
			router?.moveTo(NavigationItems.LOGIN_CHOOSE_PROFILE, false, bundle)
		}

		submitButton?.setOnClickListener {
			val name = userNameEditTextView?.text.toString()
			if (isNameValid(name)) {
				viewModel.createProfile(name)
				// Reuses the back handler so that the field is cleared and navigation happens in
				// one place.
				backButton?.callOnClick()
			} else {
				errorMessage?.visibility = View.VISIBLE
			}
		}
	}

	/**
	 * Accepts 3 to 16 ASCII letters or digits: "Bob1" passes, while "ab" and "Bob_1" fail.
	 */
	private fun isNameValid(name: String): Boolean {
		val pattern = Pattern.compile("^[a-zA-Z0-9]{3,16}\$")
		return name.isNotEmpty() && pattern.matcher(name).matches()
	}
}
