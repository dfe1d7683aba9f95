/*
 * Lets the user pick one of four app themes or, on Android 10 and newer, follow the system
 * default, and keeps a radio-style check mark on the active theme. onViewCreated runs a fixed
 * sequence: the view model loads its data, views are looked up, the system-default switch is set
 * up and tinted, the shared theme stream is observed, and click handlers are attached. A theme
 * click turns the switch off, posts the theme to the shared themeObservable and saves it through
 * the view model. The observer on that stream then moves the check mark. The hardware back key and
 * the back button both lead to the settings screen, and the theme observers are removed when the
 * view is destroyed.
 */
package com.tordanor.android.settings_ui.presentation.mobile

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.content.res.ColorStateList

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_ui.common.HandlerKeyByConstraintLayout
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseMvvmFragment
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.settings_ui.R
import com.tordanor.android.settings_ui.presentation.mobile.di.MobileSettingsFragmentSubComponent
import com.tordanor.android.settings_ui.presenter.di.SettingsSubComponent

class MobileSettingsThemesFragment :
    MobileBaseMvvmFragment<MobileSettingsViewModel>() {

    override fun provideViewModel(): MobileSettingsViewModel = ViewModelProvider(this, viewModelFactory).get(MobileSettingsViewModel::class.java)

    override fun getFragmentNavigationItemIdentification(): NavigationItems = NavigationItems.THEMES

    override fun provideLayoutId(): Int = R.layout.mobile_settings_themes_fragment

    private var lightThemeContainer: View? = null
    private var darkThemeContainer: View? = null
    private var redSparkThemeContainer: View? = null
    private var greyMintThemeContainer: View? = null
    private var defaultThemeContainer: ConstraintLayout? = null
    private var defaultThemeSwitcher: SwitchCompat? = null

    private var lightCheckIcon: AppCompatImageView? = null
    private var darkCheckIcon: AppCompatImageView? = null
    private var redSparkCheckIcon: AppCompatImageView? = null
    private var grayMintCheckIcon: AppCompatImageView? = null

    private var defaultModeHeader: AppCompatTextView? = null

    /**
     * Assigned in onViewCreated before initButtons, which uses it to tint the back icon.
     */
    private lateinit var painter: ViewsFabric.BaseMobViewPainter
    private lateinit var backButton: AppCompatTextView

    /**
     * Null until the first pick, so the first changeCheckedButton call only sets a check and
     * clears nothing.
     */
    private var previousCheckIcon: AppCompatImageView? = null

    override fun injectComponents() {
        // Throws ClassCastException if the application is not AppTordanor.
        val settingsComponent = (activity?.application as AppTordanor).subComponents.settingsComponent as SettingsSubComponent
        (settingsComponent.provideMobileComponent() as MobileSettingsFragmentSubComponent).inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is initialised before setupViewsState reads isDefaultThemeChecked from
        // it.
        viewModel.initMainData()
        painter = viewFabric.mobBaseViewPainter
        setupBackBtnHandler()
        // The views must be bound first, because every later step reads these fields and the back
        // button is lateinit.
        bindViews()
        setupViewsState()
        observeAppTheme()
        initButtons()
    }

    // Consumes the hardware back key and navigates back to settings when it is released
    private fun setupBackBtnHandler() {
        val dispatchKeyListener = object : HandlerKeyByConstraintLayout.OnDispatchKeyListener {
            override fun onDispatchKey(event: KeyEvent): Boolean {
                // The casts below require the fragment's root layout to be a
                // HandlerKeyByConstraintLayout. requestFocus lets it receive key events.
                if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.action == KeyEvent.ACTION_UP) {
                        onBackButtonClick()
                    }
                    // Both the down and the up event return true, so the whole back press is
                    // consumed here and navigation happens only once, on release.
                    return true
                }
                // Any other key returns false and is passed on to normal dispatch.
                return false
            }
        }
        (view as HandlerKeyByConstraintLayout).setGlobalDispatchKeyListener(dispatchKeyListener)
        (view as HandlerKeyByConstraintLayout).requestFocus()
    }

    fun onBackButtonClick() {
        router?.moveTo(NavigationItems.SETTINGS, true)
    }

    override fun provideOutSideEventManager() {

    }

    private fun bindViews() {
        // view!! throws if the fragment has no view. The remaining lookups leave their fields null
        // if an id is missing.
        backButton = view!!.findViewById(R.id.mobile_settings_account_info_fragment_back_button)
        lightThemeContainer = view?.findViewById(R.id.mobile_settings_light_theme_container_view)
        darkThemeContainer = view?.findViewById(R.id.mobile_settings_dark_theme_container_view)
        redSparkThemeContainer = view?.findViewById(R.id.mobile_settings_red_spark_theme_container_view)
        greyMintThemeContainer = view?.findViewById(R.id.mobile_settings_gray_mint_theme_container_view)
        lightCheckIcon = view?.findViewById(R.id.light_theme_check_box)
        darkCheckIcon = view?.findViewById(R.id.dark_theme_check_box)
        redSparkCheckIcon = view?.findViewById(R.id.red_spark_theme_check_box)
        grayMintCheckIcon = view?.findViewById(R.id.gray_mint_theme_check_box)
        defaultModeHeader = view?.findViewById(R.id.mobile_setting_theme_mode_header_view)
        defaultThemeContainer = view?.findViewById(R.id.mobile_settings_system_default_theme)
        defaultThemeSwitcher = view?.findViewById(R.id.mobile_settings_default_theme_switcher)
    }

    private fun setupViewsState() {
        // SDK_INT above P means API 29 or newer. Older versions hide the header and switch and
        // never attach the checked-change listener.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            defaultThemeContainer?.visibility = View.VISIBLE
            defaultModeHeader?.visibility = View.VISIBLE
            defaultThemeSwitcher?.isChecked = viewModel.isDefaultThemeChecked()
            // Programmatic isChecked = false in the theme click handlers also fires this listener,
            // so choosing an explicit theme saves the default flag as false.
            defaultThemeSwitcher?.setOnCheckedChangeListener { _, isChecked -> viewModel.saveDefaultThemeChecked(isChecked) }
        } else {
            defaultThemeContainer?.visibility = View.GONE
            defaultModeHeader?.visibility = View.GONE
        }

        setupSwitherState()
    }

    private fun setupSwitherState() {
        // ColorStateList uses the first state set that matches, so index 0 (not checked) and index
        // 1 (checked) line up with the colour arrays below. For example, trackColors[0], the body
        // text colour, applies when the switch is off.
        val states = arrayOf(
            intArrayOf(-android.R.attr.state_checked),
            intArrayOf(android.R.attr.state_checked)
        )

        val thumbColors = intArrayOf(Color.WHITE, Color.WHITE)
        val trackColors = intArrayOf(
            context!!.getColorFromAttr(R.attr.custom_theme_body_text_color),
            context!!.getColorFromAttr(R.attr.custom_theme_secondary_color)
        )
        // Throws if defaultThemeSwitcher was not found, even on versions where it is hidden.
        var wrappedDrawable = DrawableCompat.wrap(defaultThemeSwitcher!!.thumbDrawable)
        DrawableCompat.setTintList(wrappedDrawable, ColorStateList(states, thumbColors))

        wrappedDrawable = DrawableCompat.wrap(defaultThemeSwitcher!!.trackDrawable)
        DrawableCompat.setTintList(wrappedDrawable, ColorStateList(states, trackColors))
    }

    private fun initButtons() {

        // getDrawable can return null, and then the back button keeps its layout drawable.
        val backBtnIcon = context!!.getDrawable(R.drawable.ic_chevron_left_white_24dp)
        if (backBtnIcon != null) {
            painter.paintDrawable(backBtnIcon, requireContext())
            backButton.setCompoundDrawablesWithIntrinsicBounds(backBtnIcon, null, null, null)
        }

        backButton.setOnClickListener {
            onBackButtonClick()
        }

        lightThemeContainer?.setOnClickListener {
            // An explicit theme turns off system-default mode before the new theme is posted.
            defaultThemeSwitcher?.isChecked = false
            changeTheme(AppTheme.MOBILE_LIGHT_DEFAULT_THEME)
            changeCheckedButton(lightCheckIcon)
        }

        darkThemeContainer?.setOnClickListener {
            defaultThemeSwitcher?.isChecked = false
            changeTheme(AppTheme.MOBILE_DARK_DEFAULT_THEME)
            changeCheckedButton(darkCheckIcon)
        }

        redSparkThemeContainer?.setOnClickListener {
            defaultThemeSwitcher?.isChecked = false
            changeTheme(AppTheme.MOBILE_RED_SPARK_THEME)
            changeCheckedButton(redSparkCheckIcon)
        }

        greyMintThemeContainer?.setOnClickListener {
            defaultThemeSwitcher?.isChecked = false
            changeTheme(AppTheme.MOBILE_GRAY_MINT_THEME)
            changeCheckedButton(grayMintCheckIcon)
        }

        defaultThemeSwitcher?.setOnClickListener {
            // The click listener runs after the switch has toggled, so isChecked is the new state.
            // Only turning it on applies the view model's default theme. Turning it off changes no
            // theme here.
            if (defaultThemeSwitcher?.isChecked!!) {
                changeTheme(viewModel.getDefaultAppTheme())
            }
        }
    }

    private fun changeTheme(theme: AppTheme) {
        // Posting to the shared stream lets observers such as observeAppTheme react. saveAppTheme
        // stores the same choice through the view model.
        themeObservable!!.getThemeDataForPost().value = theme
        viewModel.saveAppTheme(theme)
    }

    /**
     * The last checked icon is tracked, so it is reset to unchecked on the next pick.
     */
    private fun changeCheckedButton(checkIcon: AppCompatImageView?) {
        // When the same icon is passed twice, as happens when a click handler and then the
        // observer both call this, the icon is first set unchecked and then checked again, so it
        // ends up checked.
        previousCheckIcon?.setImageResource(R.drawable.ic_radio_button_uncheck)
        checkIcon?.setImageResource(R.drawable.ic_radio_button_check)
        previousCheckIcon = checkIcon
    }

    private fun observeAppTheme() {
        // Sets the check mark for the current theme and clears the previous one. It is observed
        // with the fragment as owner rather than the view's lifecycle.
        themeObservable!!.themeDataForObserve.observe(this as LifecycleOwner, Observer { theme ->
            when (theme) {
                // A theme outside these four goes to the empty else branch and leaves the current
                // check mark as it is.
                AppTheme.MOBILE_LIGHT_DEFAULT_THEME -> changeCheckedButton(lightCheckIcon)
                AppTheme.MOBILE_DARK_DEFAULT_THEME -> changeCheckedButton(darkCheckIcon)
                AppTheme.MOBILE_RED_SPARK_THEME -> changeCheckedButton(redSparkCheckIcon)
                AppTheme.MOBILE_GRAY_MINT_THEME -> changeCheckedButton(grayMintCheckIcon)
                else -> {
                }
            }
        })
    }

    override fun onDestroyView() {
        // Observers are registered with the fragment, not the view lifecycle, as owner. Each
        // onViewCreated therefore adds one, and they are removed here so they do not pile up
        // across view re-creation.
        themeObservable!!.themeDataForObserve.removeObservers(this as LifecycleOwner)
        super.onDestroyView()
    }
}
