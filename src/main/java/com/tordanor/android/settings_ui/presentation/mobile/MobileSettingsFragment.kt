/*
 * Mobile settings screen that binds its views, lays out a logo placeholder from the router's logo
 * position, and sends each card tap to the router as a navigation target. onViewCreated sets the
 * call order: views are bound first, because the lateinit fields are read by every later step. The
 * screen starts view-model loads and shows the app version, and it observes the expiration time
 * for the account text. Logout goes through a styled confirmation dialog, then disables some
 * controls and hands off to the view model, whose callback clears the session through the router.
 * Theme changes re-fetch the card and button painters, and that observer is removed in
 * onDestroyView.
 */
package com.tordanor.android.settings_ui.presentation.mobile

import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseMvvmFragment
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.settings_ui.R
import com.tordanor.android.settings_ui.presenter.di.SettingsSubComponent

class MobileSettingsFragment : MobileBaseMvvmFragment<MobileSettingsViewModel>() {

    /**
     * Both are resolved from color resources in onViewCreated, so they stay null until the view
     * exists.
     */
    private var mIconLightModeTintColor: Int? = null
    private var mIconDarkModeTintColor: Int? = null

    /**
     * Nullable and bound with a safe call; refreshLogoPlaceHolder does nothing while it is null.
     */
    private var appLogoView: View? = null
    private lateinit var mobileSettingsHeaderView: ConstraintLayout
    private lateinit var mobileSettingsProgress: ProgressBar
    private lateinit var mobileSettingsSwitchView: CardView
    private lateinit var mobileSettingsAccountInfoButton: ConstraintLayout
    private lateinit var mobileSettingsDeviceInfoButton: ConstraintLayout
    private lateinit var mobileSettingsAppNameView: TextView
    private lateinit var mobileSettingsAppVersionView: TextView
    private lateinit var mobileSettingsDevicesPlayerHeaderContentView: TextView
    /**
     * Nullable, so the expiration observer writes to it with a safe call.
     */
    private var expirationTimeView: AppCompatTextView? = null
    private lateinit var mobileSettingsDeviceThemeButton: ConstraintLayout
    private lateinit var mobileSettingsLogoutButton: Button
    private lateinit var mobileSettingsDefaultPlayerSwitch: Switch
    private lateinit var mobileSettingsGlobalSettingsCardView: ConstraintLayout
    private lateinit var mobileSettingsProfileCardView: ConstraintLayout
    private lateinit var mobileSettingsProfileHeader: TextView
    private lateinit var mobileSettingsProfileNameContentView: TextView

    /**
     * Assigned only in paintViews, which runs from the theme observer. Reading either painter
     * before the first theme emission throws UninitializedPropertyAccessException.
     */
    private lateinit var settingsViewPainter: ViewsFabric.BaseCardPainter
    private lateinit var settingsButtonPainter: ViewsFabric.SettingsButtonPainter

    /**
     * Scoped to this fragment through ViewModelProvider(this, ...), so the same instance is kept
     * across configuration changes of this fragment.
     */
    override fun provideViewModel(): MobileSettingsViewModel {
        return ViewModelProvider(this, viewModelFactory).get(MobileSettingsViewModel::class.java)
    }

    override fun getFragmentNavigationItemIdentification(): NavigationItems = NavigationItems.SETTINGS

    override fun provideLayoutId(): Int = R.layout.mobile_settings_fragment

    /**
     * Lets the router ask which navigation item this screen is and tell it when the logo moved,
     * which re-sizes the placeholder. If router is null, no listener is registered.
     */
    override fun provideOutSideEventManager() {
        outSideEventManager = object : OutSideEventManager {
            override fun getCurrentNavItemFromFragment(): NavigationItems {
                return this@MobileSettingsFragment.getFragmentNavigationItemIdentification()
            }

            override fun onOutsideLogoChanged() {
                refreshLogoPlaceHolder()
            }
        }
        router?.setOutSideEventListener(outSideEventManager)
    }

    /**
     * Fails with a cast error unless the host application is AppTordanor and its settings component
     * is a SettingsSubComponent.
     */
    override fun injectComponents() {
        ((activity?.application as AppTordanor).subComponents.settingsComponent as SettingsSubComponent).provideMobileComponent().inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // context!! throws if the fragment is detached; in onViewCreated it is attached.
        mIconLightModeTintColor = ContextCompat.getColor(context!!, R.color.mobile_ic_color_light_mode)
        mIconDarkModeTintColor = ContextCompat.getColor(context!!, R.color.mobile_ic_color_dark_mode)

        viewModel.initMainData()

        // Must run before every step that touches a lateinit view, including the profile name line
        // below, or an UninitializedPropertyAccessException is thrown.
        bindViews()
        initButtons()
        setImageResources()
        observerLiveData()
        observeAppTheme()

        mobileSettingsProfileNameContentView.text = viewModel.getDefaultProfileName()

        viewModel.getProfiles()
        viewModel.getSettingsData()

        // Observed with viewLifecycleOwner, so updates stop when the view is destroyed. A null
        // expirationTime is passed on as an empty string to DateFormatUtils.getExpirationTime.
        viewModel.linkWithSettingsLiveData().observe(viewLifecycleOwner, Observer { linkSubInfo ->
            val timeEnd = linkSubInfo.expirationTime ?: ""
            expirationTimeView?.text = context?.getString(R.string.mobile_settings_account_information_expiration_time, DateFormatUtils.getExpirationTime(timeEnd))
        })
    }

    /**
     * The theme observer is registered with the fragment itself as owner, not the view's
     * lifecycle, so it would outlive the view. removeObservers(this) drops every observer tied to
     * that owner before the base class tears down.
     */
    override fun onDestroyView() {
        themeObservable!!.themeDataForObserve.removeObservers(this)
        super.onDestroyView()
    }

    /**
     * view!! requires onCreateView to have returned a view. The logo placeholder is sized as soon
     * as it is found, before the remaining views are bound.
     */
    private fun bindViews() {
        mobileSettingsSwitchView = view!!.findViewById(R.id.mobile_settings_switch_view)
        mobileSettingsAccountInfoButton = view!!.findViewById(R.id.mobile_settings_account_information_card_view)
        mobileSettingsDeviceInfoButton = view!!.findViewById(R.id.mobile_settings_device_information_card_view)
        mobileSettingsAppNameView = view!!.findViewById(R.id.mobile_settings_app_name_view)
        mobileSettingsAppVersionView = view!!.findViewById(R.id.mobile_settings_app_version_view)
        mobileSettingsDevicesPlayerHeaderContentView = view!!.findViewById(R.id.mobile_settings_devices_player_header_content_view)
        expirationTimeView = view!!.findViewById(R.id.mobile_settings_expiration_time_header)
        mobileSettingsDeviceThemeButton = view!!.findViewById(R.id.mobile_settings_themes_card_view)
        mobileSettingsLogoutButton = view!!.findViewById(R.id.mobile_settings_logout_button)
        mobileSettingsDefaultPlayerSwitch = view!!.findViewById(R.id.mobile_settings_default_player_switch)
        appLogoView = view?.findViewById(R.id.app_logo_settings_placeholder_view)
        refreshLogoPlaceHolder()
        mobileSettingsProgress = view!!.findViewById(R.id.mobile_settings_progress)
        mobileSettingsHeaderView = view!!.findViewById(R.id.mobile_settings_header_view)
        mobileSettingsGlobalSettingsCardView = view!!.findViewById(R.id.mobile_settings_global_settings_card_view)
        mobileSettingsProfileCardView = view!!.findViewById(R.id.mobile_settings_profile_card_view)
        mobileSettingsProfileHeader = view!!.findViewById(R.id.mobile_settings_profile_header)
        mobileSettingsProfileNameContentView = view!!.findViewById(R.id.mobile_settings_profile_name_content_view)
    }

    /**
     * Height comes from index 1 and width from index 0 of the router's logo location, each reduced
     * by a margin dimension. Example: a location of [200, 80] at 3x density, with margins of 30px
     * and 33px, gives width 170 and height 47. A missing location or resource counts as 0.
     */
    private fun refreshLogoPlaceHolder() {
        if (appLogoView != null) {
            val size = router?.getLogoLocation(true)
            val newHeight = (size?.get(1) ?: 0) - (context?.resources?.getDimensionPixelSize(R.dimen.margin_top_container_11dp) ?: 0)
            val newWidth = (size?.get(0) ?: 0) - (context?.resources?.getDimensionPixelSize(R.dimen.margin_10dp) ?: 0)

            val viewLayoutParams = appLogoView?.layoutParams
            // Only ConstraintLayout params are resized; other parent types leave the view
            // untouched. Assigning layoutParams again makes the view request a new layout.
            val params = if (viewLayoutParams is ConstraintLayout.LayoutParams) viewLayoutParams else null
            params?.height = newHeight
            params?.width = newWidth
            if (params != null) appLogoView?.layoutParams = params
        }
    }

    /**
     * Runs on every theme emission, so the painters always match the current theme.
     */
    private fun paintViews() {
        settingsViewPainter = viewFabric.getBaseCardPainter()
        settingsButtonPainter = viewFabric.getSettingsButtonPainter()
    }

    private fun initButtons() {
        // Each navigation card re-enables router navigation before moving. This undoes a disabled
        // state such as the one logout sets.
        mobileSettingsAccountInfoButton.setOnClickListener {
            router?.enableNavigation(true)
            router?.moveTo(NavigationItems.ACCOUNT_INFO, true)
        }

        mobileSettingsDeviceInfoButton.setOnClickListener {
            router?.enableNavigation(true)
            router?.moveTo(NavigationItems.DEVICE_INFO, true)
        }

        mobileSettingsDeviceThemeButton.setOnClickListener {
            router?.enableNavigation(true)
            router?.moveTo(NavigationItems.THEMES, true)
        }

        mobileSettingsLogoutButton.setOnClickListener {
            // A new dialog is built on every tap; context!! throws if the fragment is detached.
            val alert = AlertDialog.Builder(context!!)
                    .setTitle(R.string.logout_title)
                    .setMessage(R.string.mobile_logout_alert)
                    .setPositiveButton(R.string.logout_btn) { dialog: DialogInterface, _: Int ->
                        logout()
                        dialog.dismiss()
                    }
                    .setNegativeButton(R.string.delete_profile_dialog_negative_button) { dialog: DialogInterface, _: Int ->
                        dialog.dismiss()
                    }
                    .create()
            // Styling is done on show because the message, title and button views only exist once
            // the dialog is shown; the lookups return null before then, and each ?.let skips a
            // missing view.
            alert.setOnShowListener {
                alert.findViewById<TextView>(android.R.id.message)?.let { messageTV ->
                    messageTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.resources.getDimension(com.tordanor.android.base_ui.R.dimen.body_16px_16sp))
                    messageTV.setTextColor(getColorFromAttr(context!!, R.attr.custom_theme_body_text_color))
                }
                alert.findViewById<TextView>(com.tordanor.android.base_ui.R.id.alertTitle)?.let { alertTitleTV ->
                    alertTitleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.resources.getDimension(com.tordanor.android.base_ui.R.dimen.sub_header_18px_18sp))
                    alertTitleTV.setTextColor(getColorFromAttr(context!!, R.attr.custom_theme_header_text_color))
                }

                alert.getButton(AlertDialog.BUTTON_POSITIVE)?.let { positiveButton ->
                    positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.resources.getDimension(com.tordanor.android.base_ui.R.dimen.body_16px_16sp))
                    positiveButton.setTextColor(getColorFromAttr(context!!, R.attr.custom_theme_error_text_color))
                }

                alert.getButton(AlertDialog.BUTTON_NEGATIVE)?.let { negativeButton ->
                    negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.resources.getDimension(com.tordanor.android.base_ui.R.dimen.body_16px_16sp))
                    negativeButton.setTextColor(getColorFromAttr(context!!, R.attr.custom_theme_header_text_color))
                }
            }
            alert.show()

            // Set after show(), when the dialog window exists; the color is resolved against the
            // dialog's own context.
            alert.window?.setBackgroundDrawable(ColorDrawable(getColorFromAttr(alert.context, R.attr.custom_theme_background_color)))
        }

        mobileSettingsGlobalSettingsCardView.setOnClickListener {
            router?.enableNavigation(true)
            router?.moveTo(NavigationItems.GLOBAL_SETTINGS, true)
        }

        mobileSettingsProfileCardView.setOnClickListener {
            router?.enableNavigation(true)
            router?.moveTo(NavigationItems.SETTINGS_PROFILE, true)
        }
    }

    /**
     * Blocks router navigation and the theme and logout buttons, and shows progress while logout
     * runs, so the same action is not started twice. The callback re-enables navigation before
     * logoutAndClearAll so the router can move away.
     */
    private fun logout() {
        router?.enableNavigation(false)
        mobileSettingsDeviceThemeButton.isEnabled = false
        mobileSettingsDeviceThemeButton.isClickable = false
        mobileSettingsLogoutButton.isEnabled = false
        mobileSettingsLogoutButton.isClickable = false
        mobileSettingsProgress.visibility = View.VISIBLE
        viewModel.logout {
            router?.enableNavigation(true)
            router?.logoutAndClearAll()
        }
    }

    private fun setImageResources() {
        // post defers the change until appLogoView has been attached and laid out. If the logo
        // view is absent, the name and version views keep the visibility set in the layout.
        appLogoView?.post {
            mobileSettingsAppNameView.visibility = View.VISIBLE
            mobileSettingsAppVersionView.visibility = View.VISIBLE
        }
    }

    private fun initPlayerTypeSwitchButton() {
    }

    private fun observeAppTheme() {
        // Owned by the fragment, not viewLifecycleOwner; see onDestroyView for the matching
        // removal.
        themeObservable!!.themeDataForObserve.observe(this, Observer {
            val theme = it?.ordinal
            paintViews()
        })
    }

    private fun observerLiveData() {
        // Sets the version text once from the view model's version name; nothing is observed here.
        mobileSettingsAppVersionView.text = resources.getString(R.string.mobile_settings_device_information_version_header_content, viewModel.getAppVersionName())
    }
}
