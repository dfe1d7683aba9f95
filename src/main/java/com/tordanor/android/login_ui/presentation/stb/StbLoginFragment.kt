/*
 * Runs the set-top-box login screen: a single layout whose step groups (theme choice, provider id,
 * credential type, username and password, link code, security code, toa announcement, profile
 * chooser and profile editor) are shown one at a time. onViewCreated looks up every view, and
 * mInitUser then observes viewModel.loginState, sending each new state to mChangeUIState.
 * mChangeUIState first calls mHideAll and then shows only the views for that state. Text fields
 * open an on-screen keyboard through getKeyboardControl; keyboardOwnerView records which view
 * asked, and keyboardListener writes the result back to it. Error and spam-block output goes
 * through mShowMessageBlock, while back-key presses come through globalHandlerKeyFrameLayout
 * rather than outSideEventManager.
 */
package com.tordanor.android.login_ui.presentation.stb

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.Profile
import com.tordanor.android.base_core.domain.isDarkTheme
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_core.utils.youbora.YouboraConfigManager
import com.tordanor.android.base_ui.AppPainter
import com.tordanor.android.base_ui.ErrorMessageUtils
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.common.RoundedImageView
import com.tordanor.android.base_ui.common.SpamTimeRefresher
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.common.maskedbitmaps.TextMaskDrawableBitmapShader
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.formAnnouncementMessage
import com.tordanor.android.base_ui.hideKeyboard
import com.tordanor.android.base_ui.stb.BigKeyboardView
import com.tordanor.android.base_ui.stb.CustomKeyboard
import com.tordanor.android.base_ui.stb.SplashScreenOwner
import com.tordanor.android.base_ui.stb.base_controls.HandlerKeyFrameLayout
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.base_ui.stb.maskesedittext.MaskedInputLayout
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.login_core.domain.LoginModel
import com.tordanor.android.login_core.domain.LoginModelLogicResult
import com.tordanor.android.login_core.entity.LoginAnnouncement
import com.tordanor.android.login_ui.R
import com.tordanor.android.login_ui.presenter.di.LoginSubcomponent
import java.util.Random
import java.util.regex.Pattern

/**
 * Holds nullable references to its views, filled in onViewCreated. Every show and hide method uses
 * safe calls or !!, so the !! ones assume onViewCreated has already run on a layout that contains
 * those ids.
 */
class StbLoginFragment : StbBaseMvvmFragment<StbLoginViewModel>() {

    /**
     * Identifies this screen as LOGIN to the base class, and to the event manager built in
     * provideOutSideEventManager, which forwards to this method.
     */
    override fun getFragmentNavigationItemIdentification(): NavigationItems {
        return NavigationItems.LOGIN
    }

    /**
     * The view model is scoped to this fragment through ViewModelProvider, so the same instance is
     * returned for as long as the fragment's ViewModelStore lives. It is built with
     * viewModelFactory.
     */
    override fun provideViewModel(): StbLoginViewModel {
        return ViewModelProvider(this, viewModelFactory)[StbLoginViewModel::class.java]
    }

    override fun provideLayoutId(): Int {
        return R.layout.stb_login_fragment
    }

    /**
     * The registered manager only reports the navigation item. Its onKeyEvent ignores every key,
     * so back handling for this screen happens in globalHandlerKeyFrameLayout. If router is null,
     * nothing is registered.
     */
    override fun provideOutSideEventManager() {
        outSideEventManager = object : OutSideEventManager {
            override fun getCurrentNavItemFromFragment(): NavigationItems {
                return getFragmentNavigationItemIdentification()
            }

            override fun onKeyEvent(event: KeyEvent, keyCode: Int) {
            }
        }
        outSideEventManager?.let { router?.setOutSideEventListener(it) }
    }

    /**
     * Profile slot buttons in display order, index 0 to 4. Index i shows profile i of the list
     * passed to setupProfileButton, and mProfileNameList holds the matching labels at the same
     * index.
     */
    private lateinit var mProfileButtonList: MutableList<AppCompatButton>
    private lateinit var mProfileNameList: MutableList<AppCompatTextView>
    /**
     * Alpha-only circle mask built once by initResource and reused by setupAddProfileImage for
     * every avatar. It belongs to the fragment, not the view, so it survives view recreation.
     */
    private var mMaskBitmap: Bitmap? = null
    /**
     * Name typed for a new profile through the keyboard. It is null when nothing has been typed or
     * after the profile is created or the editor is closed.
     */
    private var mProfileName: String? = null

    /**
     * Step containers that mChangeUIState switches between. stbEditProfileView is not touched by
     * mHideAll and is shown and hidden only by the profile editor methods.
     */
    private var welcomeGroup: View? = null
    private var selectCredentialGroup: View? = null
    private var setupGroup: View? = null
    private var chooseProfileGroup: View? = null
    private var stbEditProfileView: View? = null

    private var stbLoginFifthProfileName: AppCompatTextView? = null
    private var stbLoginThirdProfileName: AppCompatTextView? = null
    private var stbLoginFourthProfileName: AppCompatTextView? = null
    private var stbLoginFirstProfileName: AppCompatTextView? = null
    private var stbLoginAddProfileName: AppCompatTextView? = null
    private var stbLoginSecondProfileName: AppCompatTextView? = null
    private var stbSettingsUserAvatarImage: AppCompatImageView? = null
    private var stbProfileNameButton: AppCompatButton? = null
    private var stbAddSaveProfileButton: AppCompatButton? = null
    private var stbLoginChooseProfileTitle: TextView? = null
    private var stbEditProfileTitle: TextView? = null
    private var stbEditProfileSubtitle: TextView? = null
    private var stbErrorContentView: TextView? = null
    private var stbEnterYourNameTitle: TextView? = null

    /**
     * The five profile slot buttons and the add-profile button. The five slots are collected into
     * mProfileButtonList in initChooseProleView.
     */
    private var loginFirstProfileBtn: AppCompatButton? = null
    private var loginSecondProfileBtn: AppCompatButton? = null
    private var loginFifthProfileBtn: AppCompatButton? = null
    private var loginFourthProfileBtn: AppCompatButton? = null
    private var loginThirdProfileBtn: AppCompatButton? = null
    private var loginAddProfileBtn: ImageButton? = null

    private var backBtn: AppCompatButton? = null
    private var usrPinCodeBtn: AppCompatButton? = null
    private var usrPswBtn: AppCompatButton? = null
    /**
     * Input fields that open the custom keyboard on click. submitBtn uses their visibility to
     * decide which credentials to send.
     */
    private var setupPasswFieldTV: MaskedInputLayout? = null
    private var setupUsrNameFieldTV: MaskedInputLayout? = null
    private var securityCodeTV: MaskedInputLayout? = null
    private var setupPinCodeFieldTV: MaskedInputLayout? = null
    private var setupPinDescriptionTV: TextView? = null
    private var setupPswDescriptionTV: TextView? = null
    private var setupPidFieldTV: MaskedInputLayout? = null
    private var setupErrorTV: TextView? = null
    private var setupErrorCodeTV: TextView? = null
    private var lightThemeBtn: AppCompatButton? = null
    private var darkThemeBtn: AppCompatButton? = null
    private var lightThemeImg: RoundedImageView? = null
    private var darkThemeImg: RoundedImageView? = null
    private var submitBtn: AppCompatButton? = null
    private var welcomeTV: TextView? = null
    private var toaSubjectTV: TextView? = null
    private var setupSpamTV: TextView? = null
    private var toaTV: TextView? = null
    private var appLogoImage: AppCompatImageView? = null
    private var progressBar: View? = null
    private var securityGroup: View? = null
    private var toaGroup: View? = null
    private var securitySubmitBtn: AppCompatButton? = null
    private var stbYourProviderId: AppCompatTextView? = null
    private var securityCodeErrorTV: TextView? = null
    private var securityCodeErrorCodeTV: TextView? = null
    private var securitySpamTv: TextView? = null

    /**
     * Injection runs before super.onCreate, so injected members exist before the base class setup
     * runs. onDestroy releases the same login component.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        ((activity?.application as AppTordanor)
            .subComponents
            .loginComponent as LoginSubcomponent)
            .provideStbComponent()
            .inject(this)

        // The application must be an AppTordanor, and its loginComponent must be a
        // LoginSubcomponent, or these casts throw.
        super.onCreate(savedInstanceState)
    }

    private var splashScreenOwner: SplashScreenOwner? = null

    /**
     * When the host does not implement SplashScreenOwner, splashScreenOwner stays null and every
     * showSplashScreen and hideSplashScreen call here does nothing.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        splashScreenOwner = context as? SplashScreenOwner
    }

    /**
     * Set in initPainters. While they are null, each paint call made through ?. is skipped, which
     * is why initPainters runs before the view lookups.
     */
    private var baseStbViewPainter: ViewsFabric.BaseStbViewPainter? = null
    private var painterTextView: ViewsFabric.BaseMobViewPainter? = null

    /**
     * The steps run in order: the view model data, then the starting state, then the painters and
     * the mask, then the view lookups. The login state observer is attached only after all views
     * exist, because mChangeUIState touches them. Everything is hidden at the end, and the first
     * visible step comes from a later state change.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initData runs before mInitStartFragmentState, which may call beginState on the same view
        // model.
        viewModel.initData()
        mInitStartFragmentState(savedInstanceState)
        initPainters()
        initResource()

        keyHandlerKeyFrameLayout = view.findViewById(R.id.stb_login_handler)
        welcomeGroup = view.findViewById(R.id.stb_login_welcome_group)
        appLogoImage = view.findViewById(R.id.stb_login_application_logo)
        selectCredentialGroup = view.findViewById(R.id.stb_login_select_credential_type_group)
        setupGroup = view.findViewById(R.id.stb_login_setup_group)
        progressBar = view.findViewById(R.id.stb_login_progress_bar)
        backBtn = view.findViewById(R.id.stb_login_back_btn)
        backBtn?.setOnClickListener {
            viewModel.pressBackBtn()
        }
        // Key down on the back button keeps the focus on it
        backBtn?.setOnKeyListener { _, _, event ->
            if (event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (event.action == KeyEvent.ACTION_UP && backBtn?.visibility == View.VISIBLE) {
                    backBtn?.requestFocus()
                }
                true
            } else false
        }
        baseStbViewPainter?.paintTextColorFocusUnfocusAccentInButtons(backBtn)

        // The lists start empty here. initChooseProleView replaces them with the five slot buttons
        // and labels a few lines later.
        mProfileButtonList = ArrayList()
        mProfileNameList = ArrayList()

        initThemeSelectViews(view)
        initChooseProleView(view)
        initSelectCredentialViews(view)
        initEditProfileView(view)
        initSetupViews(view)
        initToaViews(view)
        initSecurityViews(view)
        // Must come after every init*Views call, because the observer it attaches can immediately
        // call mChangeUIState, which shows and focuses those views.
        mInitUser()

        observeProfileLiveData()

        // The logo resource depends on whether the current theme value is dark. refreshLogo also
        // gets a package logo URL from the view model.
        AppPainter.refreshLogo(
            viewModel.getAppPackageLogoUrl(),
            appLogoImage,
            if (isDarkTheme(themeObservable?.themeDataForObserve?.value))
                viewModel.getApplicationLogoIDForDarkTheme()
            else viewModel.getApplicationLogoID()
        )

        // Routes key events from the root HandlerKeyFrameLayout to globalHandlerKeyFrameLayout,
        // where the back key is handled.
        keyHandlerKeyFrameLayout?.setGlobalFragmentDispatchKeyListener(globalHandlerKeyFrameLayout)

        // Leaves every step group, the logo and the splash hidden until the next login state
        // arrives.
        mHideAll()
    }

    /**
     * Both painters come from viewFabric. The stb painter colours buttons and input fields, and
     * the mob painter is only stored.
     */
    private fun initPainters() {
        painterTextView = viewFabric.mobBaseViewPainter
        baseStbViewPainter = viewFabric.stbBaseViewPainter
    }

    /**
     * Decodes mask_circle only while mMaskBitmap is null. extractAlpha keeps just the alpha
     * channel, which setMaskBitmap later uses as the avatar's circular shape.
     */
    private fun initResource() {
        if (mMaskBitmap == null) {
            val srcMaskBitmap: Bitmap =
                BitmapFactory.decodeResource(resources, R.drawable.mask_circle)
            mMaskBitmap = srcMaskBitmap.extractAlpha()
        }
    }

    /**
     * Picks the state the view model starts from. An explicit argument wins over everything.
     * Otherwise a fresh start (no saved state) begins at LOGIN_BEGIN. A restored view whose last
     * state was REQUEST is also restarted at LOGIN_BEGIN. Any other restored state is left as it
     * is.
     */
    private fun mInitStartFragmentState(savedInstanceState: Bundle?) {
        SPlog.d("initStartFragmentState", "initStartFragmentState ${savedInstanceState}")
        // The argument is read and then overwritten with null, but the key stays. On a later call
        // this branch is taken again, the as? cast yields null, and the start falls back to
        // LOGIN_BEGIN.
        if (arguments != null && arguments?.containsKey("KEY_LOGIN_BEGIN_STATE") == true) {
            viewModel.beginState(
                arguments?.getSerializable("KEY_LOGIN_BEGIN_STATE") as? NavigationItems
                    ?: NavigationItems.LOGIN_BEGIN
            )
            arguments?.putSerializable("KEY_LOGIN_BEGIN_STATE", null)
        } else if (savedInstanceState == null) {
            viewModel.beginState(NavigationItems.LOGIN_BEGIN)
        } else if (viewModel.loginState.value?.loginDomainState is LoginModel.LoginDomainState.REQUEST)
            viewModel.beginState(NavigationItems.LOGIN_BEGIN)

    }

    /**
     * Wires the shared setup group, which serves the provider id, username and password, and link
     * code steps. mShowPidLayout, mShowUserPswLayout and mShowLincCodeLayout toggle which fields
     * inside it are visible.
     */
    private fun initSetupViews(view: View) {

        setupErrorCodeTV =
            view.findViewById(R.id.stb_login_setup_error_code_tv)
        setupErrorTV =
            view.findViewById(R.id.stb_login_setup_error_tv)

        setupPinDescriptionTV =
            view.findViewById(R.id.stb_login_setup_hint_pin_tv)
        setupPswDescriptionTV =
            view.findViewById(R.id.stb_login_setup_hint_psw_tv)

        setupPasswFieldTV =
            view.findViewById(R.id.stb_login_setup_password)
        setupPasswFieldTV?.setOnClickListener(editTextViewsClickListener)
        // The lambda is stored, not its result. The field reads it later, and it returns true only
        // while keyboardOwnerView is null, that is, while no custom keyboard is editing a field.
        setupPasswFieldTV?.isGravityAnimationEnable = isAnimationForInputFieldEnable
        baseStbViewPainter?.let { setupPasswFieldTV?.paint(it) }

        setupPidFieldTV =
            view.findViewById(R.id.stb_login_setup_pid)
        setupPidFieldTV?.isGravityAnimationEnable = isAnimationForInputFieldEnable

        stbYourProviderId =
            view.findViewById(R.id.stb_your_provider_id)
        baseStbViewPainter?.let { setupPidFieldTV?.paint(it) }
        setupPidFieldTV?.setOnClickListener(editTextViewsClickListener)

        setupUsrNameFieldTV =
            view.findViewById(R.id.stb_login_setup_username)
        setupUsrNameFieldTV?.setOnClickListener(editTextViewsClickListener)
        setupUsrNameFieldTV?.isGravityAnimationEnable = isAnimationForInputFieldEnable

        // Each field gets its own listener, and every layout pass of either field can rewrite the
        // minimum widths in the shared ConstraintLayout.
        setupPasswFieldTV?.addOnLayoutChangeListener(layoutChangeListenerForPass)
        setupUsrNameFieldTV?.addOnLayoutChangeListener(layoutChangeListenerForUsrName)

        baseStbViewPainter?.let { setupUsrNameFieldTV?.paint(it) }

        setupPinCodeFieldTV =
            view.findViewById(R.id.stb_login_setup_pincode)
        setupPinCodeFieldTV?.isGravityAnimationEnable = isAnimationForInputFieldEnable
        baseStbViewPainter?.let { setupPinCodeFieldTV?.paint(it) }

        setupPinCodeFieldTV?.setOnClickListener(editTextViewsClickListener)

        setupSpamTV =
            view.findViewById(R.id.stb_login_setup_spam_tv)

        submitBtn =
            view.findViewById(R.id.stb_login_setup_submit_btn)
        baseStbViewPainter?.paintTextColorFocusUnfocusAccentInButtons(submitBtn)

        chooseProfileGroup =
            view.findViewById(R.id.stb_choose_profile_group)
        stbLoginChooseProfileTitle =
            view.findViewById(R.id.stb_login_choose_profile_title)

        // The visible fields tell which step is active. Username and password visible with the pin
        // field hidden sends credentials. Only the pin field visible sends a link code. Only the
        // pid field visible sends a pid, and that path shows no splash screen. Any other mix does
        // nothing.
        submitBtn?.setOnClickListener {
            val pv = setupPasswFieldTV?.visibility == View.VISIBLE
            val uv = setupUsrNameFieldTV?.visibility == View.VISIBLE
            val pinv = setupPinCodeFieldTV?.visibility == View.VISIBLE
            val pidv = setupPidFieldTV?.visibility == View.VISIBLE

            if (pv && uv && !pinv) {
                splashScreenOwner?.showSplashScreen()
                viewModel.submitBtn(
                    context = requireContext(),
                    userName = setupUsrNameFieldTV?.getText(),
                    password = setupPasswFieldTV?.getText()
                )
            } else if (!pv && !uv && pinv) {
                splashScreenOwner?.showSplashScreen()
                viewModel.submitBtn(requireContext(), linkCode = setupPinCodeFieldTV?.getText())
            } else if (pidv && (!pv && !uv && !pinv)) {
                viewModel.submitBtn(requireContext(), pid = setupPidFieldTV?.getText())
            }
        }
        // When focus lands on the submit button, hideKeyboard is called with that view.
        submitBtn?.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) hideKeyboard(v)
        }
    }

    /**
     * Buttons for the credential-type step. Each click only tells the view model which type was
     * chosen; the next layout appears through the next login state.
     */
    private fun initSelectCredentialViews(view: View) {
        usrPswBtn =
            view.findViewById(R.id.stb_login_select_credential_usr_psw_btn)
        usrPinCodeBtn =
            view.findViewById(R.id.stb_login_select_credential_pin_code_btn)

        baseStbViewPainter?.paintTextColorFocusUnfocusAccentInButtons(usrPswBtn)
        baseStbViewPainter?.paintTextColorFocusUnfocusAccentInButtons(usrPinCodeBtn)

        usrPswBtn?.setOnClickListener {
            viewModel.selectUsrPswType()
        }
        usrPinCodeBtn?.setOnClickListener {
            viewModel.selectPinCodeType()
        }
    }

    /**
     * Sets up the theme step with one light and one dark candidate. The candidates come from the
     * app config, with built-in defaults. A configured light theme that isDarkTheme reports as
     * dark is replaced by ATB_LIGHT_DEFAULT_THEME, and a configured dark theme that is not dark is
     * replaced by ATB_DARK_THEME, so each button always posts a theme of its own kind.
     */
    private fun initThemeSelectViews(view: View) {
        welcomeTV =
            view.findViewById(R.id.stb_login_welcome_tv)
        lightThemeBtn =
            view.findViewById(R.id.stb_login_welcome_light_theme_btn)
        darkThemeBtn =
            view.findViewById(R.id.stb_login_welcome_dark_theme_btn)
        baseStbViewPainter?.paintTextColorFocusUnfocusAccentInButtons(lightThemeBtn)
        baseStbViewPainter?.paintTextColorFocusUnfocusAccentInButtons(darkThemeBtn)
        val drawableLightSelector = requireContext().getDrawable(R.drawable.stb_ic_light_selector)
        val drawableDarkSelector = requireContext().getDrawable(R.drawable.stb_ic_dark_selector)

        var thLight = appConfigProvider?.getAppConfig()?.getDefaultAtbLightTheme() ?: AppTheme.ATB_LIGHT_DEFAULT_THEME
        var thDark = appConfigProvider?.getAppConfig()?.getDefaultAtbDarkTheme() ?: AppTheme.ATB_DARK_THEME

        if (isDarkTheme(thLight)) {
            thLight = AppTheme.ATB_LIGHT_DEFAULT_THEME
        }

        if (!isDarkTheme(thDark)) {
            thDark = AppTheme.ATB_DARK_THEME
        }

        darkThemeImg =
            view.findViewById(R.id.stb_login_welcome_dark_theme_img)
        // getThemeImgReferenceByTheme returns null for themes it does not map, and Glide then
        // loads the default preview for that side.
        GlideApp.with(darkThemeImg!!)
            .load(getThemeImgReferenceByTheme(thDark) ?: R.drawable.stb_theme_card_dark_default)
            .into(darkThemeImg!!)

        lightThemeImg =
            view.findViewById(R.id.stb_login_welcome_light_theme_img)
        GlideApp.with(lightThemeImg!!)
            .load(getThemeImgReferenceByTheme(thLight) ?: R.drawable.ic_default_light_tv)
            .into(lightThemeImg!!)

        lightThemeBtn?.setCompoundDrawablesWithIntrinsicBounds(drawableLightSelector, null, null, null)
        darkThemeBtn?.setCompoundDrawablesWithIntrinsicBounds(drawableDarkSelector, null, null, null)
        // The chosen theme is posted to themeObservable before viewModel.selectTheme runs, so the
        // theme value is already set when the view model moves on.
        darkThemeBtn?.setOnClickListener {
            themeObservable?.getThemeDataForPost()?.value = thDark
            viewModel.selectTheme()
        }
        // Only the preview of the focused button is visible. Moving focus between the two buttons
        // swaps which preview shows.
        darkThemeBtn?.setOnFocusChangeListener { _: View, b: Boolean ->
            if (b) {
                SPlog.d("StbLoginFragment", "darkThemeBtn focus")
                darkThemeImg?.visibility = View.VISIBLE
                lightThemeImg?.visibility = View.GONE
            }
        }

        lightThemeBtn?.setOnClickListener {
            themeObservable?.getThemeDataForPost()?.value = thLight
            viewModel.selectTheme()
        }
        lightThemeBtn?.setOnFocusChangeListener { _: View, b: Boolean ->
            if (b) {
                SPlog.d("StbLoginFragment", "lightThemeBtn focus $lightThemeImg $darkThemeImg")
                lightThemeImg?.visibility = View.VISIBLE
                darkThemeImg?.visibility = View.GONE
            }
        }
    }

    /**
     * Maps the themes that have a preview drawable. Any other theme, or null, gives null, and
     * callers fall back to a default drawable.
     */
    private fun getThemeImgReferenceByTheme(appTheme: AppTheme?): Int? {
        return when (appTheme) {
            AppTheme.ATB_LIGHT_DEFAULT_THEME -> R.drawable.ic_default_light_tv
            AppTheme.ATB_DARK_THEME -> R.drawable.stb_theme_card_dark_default
            AppTheme.ATB_MIDDAY_MOUNTAIN_THEME -> R.drawable.ic_mountain_light_tv
            AppTheme.ATB_MIDNIGHT_MOUNTAIN_THEME -> R.drawable.ic_mountain_dark_tv
            AppTheme.ATB_SUNSET_SAPPHIRE_THEME -> R.drawable.ic_calm_sunset_tv
            AppTheme.ATB_TWILIGHT_SERPENTINE -> R.drawable.ic_texas_river_tv
            else -> null
        }
    }

    /**
     * Wires the toa step. The submit button only calls viewModel.submitToa, and the announcement
     * text is filled in by mShowToaLayout.
     */
    private fun initToaViews(view: View) {
        toaGroup =
            view.findViewById(R.id.stb_login_toa_group)
        val toa_btn = view.findViewById<AppCompatButton?>(R.id.stb_login_toa_submit_btn)
        toa_btn?.setOnClickListener {
            viewModel.submitToa()
        }
        viewFabric.stbBaseViewPainter.paintTextColorFocusUnfocusAccentInButtons(toa_btn)
        toaTV =
            view.findViewById(R.id.stb_login_toa_tv)

        val toa_header: TextView = view.findViewById(R.id.stb_login_toa_header_tv)
        toaSubjectTV =
            view.findViewById(R.id.stb_login_toa_subject)

        // ScrollingMovementMethod lets the announcement TextView scroll its own content when the
        // text is longer than the view.
        toaTV?.movementMethod = ScrollingMovementMethod.getInstance()
    }

    /**
     * Wires the security-code step. Its error, error-code and spam views are filled by
     * mShowMessageBlock together with the setup step's views.
     */
    private fun initSecurityViews(view: View) {
        securityGroup =
            view.findViewById(R.id.stb_login_security_group)
        securityCodeTV =
            view.findViewById(R.id.stb_login_security_code)
        securityCodeTV?.isGravityAnimationEnable = isAnimationForInputFieldEnable
        securityCodeTV?.setOnClickListener(editTextViewsClickListener)
        baseStbViewPainter?.let { securityCodeTV?.paint(it) }

        securityCodeErrorTV =
            view.findViewById(R.id.stb_login_security_error_tv)
        securityCodeErrorCodeTV =
            view.findViewById(R.id.stb_login_security_error_code_tv)
        securitySubmitBtn =
            view.findViewById(R.id.stb_login_security_submit_btn)
        // Shows the splash before sending, so the screen is covered while the code is checked. The
        // next login state hides it again through mHideAll.
        securitySubmitBtn?.setOnClickListener {
            splashScreenOwner?.showSplashScreen()
            viewModel.sendSecurityCode(securityCodeTV?.getText())
        }
        baseStbViewPainter?.paintTextColorFocusUnfocusAccentInButtons(securitySubmitBtn)
        securitySpamTv =
            view.findViewById(R.id.stb_login_security_spam_tv)
    }

    /**
     * LiveData hands its current value to a new observer at once. The value captured before
     * observing is skipped once and then cleared. For example, current value A: the first callback
     * gets A and is skipped, and the capture becomes null. A later B is rendered, and so is a
     * later A.
     */
    private fun mInitUser() {
        var startInitUserState = viewModel.loginState.value
        viewModel.loginState.observe(viewLifecycleOwner) {
            if (startInitUserState != it) mChangeUIState(it) else startInitUserState = null
        }
    }

    /**
     * Renders one login state. progVisible records whether the logo was on screen before mHideAll
     * hides it; SUCCESS and REQUEST use it to keep the logo and progress bar instead of switching
     * to the splash. States not listed, such as PROFILE_CREATING, leave the screen fully hidden.
     */
    private fun mChangeUIState(it: LoginModelLogicResult?) {
        SPlog.d("StbLoginFr", " changeUIState( ${it?.loginDomainState}")
        var progVisible = if (appLogoImage?.visibility == View.VISIBLE) true else false
        mHideAll()
        when (val state = it?.loginDomainState) {
            is LoginModel.LoginDomainState.BEGIN -> {
                // BEGIN clears isNatsConfigured, and TOA sets it.
                isNatsConfigured = false
                mShowBeginLayout()
            }
            LoginModel.LoginDomainState.THEME_SELECT -> {
                mShowAppLogo()
                mShowThemeSelectLayout()
            }
            LoginModel.LoginDomainState.SUCCESS -> {
                // Starts a session with a fixed name only when the view model enables it and the
                // fragment is still attached.
                if (viewModel.isNPAWEnable() && context != null) YouboraConfigManager.startSession(requireContext(), "tordanor")
                if (progVisible) {
                    mShowAppLogo()
                    mProgressBarVisibility(true)
                } else splashScreenOwner?.showSplashScreen()

                // The profile list arrives later through getProfilesLiveData, which
                // observeProfileLiveData turns into either an automatic activation or the chooser.
                viewModel.loadProfiles()
                viewModel.getFingerPrintConfig()
            }
            LoginModel.LoginDomainState.PROFILE_SELECTED -> {
                // Fields are cleared before leaving for HOME, so no typed credentials remain in
                // the views if this screen is shown again.
                fieldDataClear()
                router?.moveTo(NavigationItems.HOME,false)
            }
            is LoginModel.LoginDomainState.PROVIDER -> {
                // The layout is shown before the message block, and the back button visibility
                // from the state is applied last, so it overrides the VISIBLE that
                // mShowMessageBlock sets when there is no spam block.
                mShowAppLogo()
                mShowPidLayout()
                mShowMessageBlock(state.loginStateErrorBlock, it?.code, it?.errorMessage, it?.loginErrorType)
                // Writes the pid field's current text back into it after the message block has
                // run.
                setupPidFieldTV?.setText(setupPidFieldTV?.getText())
                mShowBackButton(state.showBackButton)
            }
            is LoginModel.LoginDomainState.REQUEST -> {
                // Coming straight from BEGIN, the request is covered by the splash screen. From
                // other states, the progress bar shows and the logo stays only if it was visible
                // before.
                if (state.previousState == LoginModel.LoginDomainState.BEGIN) {
                    splashScreenOwner?.showSplashScreen()
                } else {
                    mProgressBarVisibility(true)
                    if (progVisible) {
                        mShowAppLogo()
                    }
                }
            }
            is LoginModel.LoginDomainState.CREDENTIALS_TYPE_SELECTION -> {
                // mShowCredentialsLayout chooses the back button's visibility, and mShowBackButton
                // then replaces it with the state's own flag.
                mShowCredentialsLayout()
                mShowBackButton(state.showBackButton)
                mShowAppLogo()
            }
            is LoginModel.LoginDomainState.CREDENTIALS_US_PSW -> {
                mShowAppLogo()
                mShowUserPswLayout()
                mShowMessageBlock(state.loginStateErrorBlock, it?.code, it?.errorMessage, it?.loginErrorType)
            }
            is LoginModel.LoginDomainState.CREDENTIALS_LINK -> {
                mShowAppLogo()
                mShowLincCodeLayout()
                mShowMessageBlock(state.loginStateErrorBlock, it?.code, it?.errorMessage, it?.loginErrorType)
            }
            is LoginModel.LoginDomainState.SECURITY_CODE -> {
                // The security group is made visible before mShowMessageBlock, which checks that
                // visibility to pick securitySpamTv over setupSpamTV for a spam countdown.
                mShowAppLogo()
                mShowSecurityCodeLayout()
                mShowMessageBlock(state.loginStateErrorBlock, it?.code, it?.errorMessage, it?.loginErrorType)
            }
            is LoginModel.LoginDomainState.TOA -> {
                // The toa step shows neither the logo nor the back button, because mHideAll
                // already hid them.
                isNatsConfigured = true
                mShowToaLayout(state.toaAnnouncement)
            }
            else -> {}
        }
    }

    /**
     * Empties every credential and code field by setting null text.
     */
    private fun fieldDataClear() {
        setupPasswFieldTV?.setText(null)
        setupUsrNameFieldTV?.setText(null)
        setupPinCodeFieldTV?.setText(null)
        setupPidFieldTV?.setText(null)
        securityCodeTV?.setText(null)
    }

    /**
     * INVISIBLE keeps the button's layout space, so hiding it does not shift the views constrained
     * to it.
     */
    private fun mShowBackButton(show: Boolean) {
        backBtn?.visibility = if (show) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Focuses the code field so the D-pad starts there. The back button set here can still be
     * hidden by a spam block in mShowMessageBlock.
     */
    private fun mShowSecurityCodeLayout() {
        securityGroup?.visibility = View.VISIBLE
        securityCodeTV?.requestFocus()
        backBtn?.text = requireContext().getText(R.string.back_button)
        backBtn?.visibility = View.VISIBLE
    }

    /**
     * Link-code variant of the setup group: only the pin field and its hint are visible, and the
     * pin field receives focus.
     */
    private fun mShowLincCodeLayout() {
        setupGroup?.visibility = View.VISIBLE

        setupPasswFieldTV?.visibility = View.GONE
        setupPidFieldTV?.visibility = View.GONE
        stbYourProviderId?.visibility = View.GONE
        setupPinCodeFieldTV?.visibility = View.VISIBLE
        setupPinCodeFieldTV?.requestFocus()
        setupUsrNameFieldTV?.visibility = View.GONE

        setupPinDescriptionTV?.visibility = View.VISIBLE
        setupPswDescriptionTV?.visibility = View.GONE

        backBtn?.text = requireContext().getText(R.string.back_button)
        backBtn?.visibility = View.VISIBLE
    }

    /**
     * Username and password variant: both fields and the password hint are visible, and focus
     * starts on the username.
     */
    private fun mShowUserPswLayout() {
        setupGroup?.visibility = View.VISIBLE

        setupPasswFieldTV?.visibility = View.VISIBLE
        setupPidFieldTV?.visibility = View.GONE
        stbYourProviderId?.visibility = View.GONE
        setupPinCodeFieldTV?.visibility = View.GONE
        setupUsrNameFieldTV?.visibility = View.VISIBLE
        setupUsrNameFieldTV?.requestFocus()

        setupPinDescriptionTV?.visibility = View.GONE
        setupPswDescriptionTV?.visibility = View.VISIBLE

        backBtn?.text = requireContext().getText(R.string.back_button)
        backBtn?.visibility = View.VISIBLE
    }

    /**
     * Provider id variant. The back button is labelled with theme_button instead of back_button,
     * and the field is prefilled from viewModel.getPID(). In the PROVIDER state this runs before
     * mShowMessageBlock and mShowBackButton.
     */
    private fun mShowPidLayout() {
        setupGroup?.visibility = View.VISIBLE

        setupPasswFieldTV?.visibility = View.GONE
        setupPidFieldTV?.visibility = View.VISIBLE
        setupPidFieldTV?.requestFocus()
        stbYourProviderId?.visibility = View.VISIBLE
        setupPinCodeFieldTV?.visibility = View.GONE
        setupUsrNameFieldTV?.visibility = View.GONE

        setupPinDescriptionTV?.visibility = View.GONE
        setupPswDescriptionTV?.visibility = View.GONE

        backBtn?.text = requireContext().getText(R.string.theme_button)
        backBtn?.visibility = View.VISIBLE
        setupPidFieldTV?.setText(viewModel.getPID())
    }

    /**
     * The back button is visible here only when viewModel.isNoraGo() is true.
     * globalHandlerKeyFrameLayout uses the same flag to decide when back opens the exit dialog
     * instead.
     */
    private fun mShowCredentialsLayout() {
        selectCredentialGroup?.visibility = View.VISIBLE
        usrPswBtn?.requestFocus()
        backBtn?.text = requireContext().getText(R.string.back_button)
        if (viewModel.isNoraGo()) {
            backBtn?.visibility = View.VISIBLE
        } else backBtn?.visibility = View.INVISIBLE
    }

    /**
     * Focus starts on the dark theme button, whose focus listener also shows the dark preview.
     */
    private fun mShowThemeSelectLayout() {
        welcomeTV?.visibility = View.GONE
        SPlog.d("StbFragment", "showThemeSelectLayout() $welcomeGroup ")
        welcomeGroup?.visibility = View.VISIBLE
        darkThemeBtn?.requestFocus()
    }

    /**
     * The begin state shows only the splash; mHideAll has already hidden the step groups.
     */
    private fun mShowBeginLayout() {
        splashScreenOwner?.showSplashScreen()
    }

    private fun mProgressBarVisibility(visible: Boolean) {
        if (visible) progressBar?.visibility = View.VISIBLE else progressBar?.visibility =
            View.GONE
    }

    /**
     * Resets the screen before a new state is drawn. Setup, welcome and credential groups become
     * INVISIBLE and keep their space, while toa, security and profile groups become GONE. The
     * splash, progress bar, back button and logo are hidden too. The profile editor view is left
     * untouched.
     */
    private fun mHideAll() {
        splashScreenOwner?.hideSplashScreen()
        welcomeTV?.visibility = View.GONE
        backBtn?.visibility = View.INVISIBLE

        mProgressBarVisibility(false)
        welcomeGroup?.visibility = View.INVISIBLE
        selectCredentialGroup?.visibility = View.INVISIBLE
        setupGroup?.visibility = View.INVISIBLE
        toaGroup?.visibility = View.GONE
        securityGroup?.visibility = View.GONE
        mHideChooseProfileLayout()
        mHideAppLogo()
    }

    /**
     * A list of exactly one profile is activated without showing the chooser, and the profile live
     * data is then cleared through the view model. An empty list, or one with two or more
     * profiles, fills the slots and shows the chooser, where an empty list offers only the add
     * button.
     */
    private fun observeProfileLiveData() {
        viewModel.getProfilesLiveData().observe(
            viewLifecycleOwner,
            Observer {
                it?.let {
                    mHideAll()
                    if (it.size == 1) {
                        viewModel.activateProfile(it[0])
                        viewModel.clearLoginProfilesLiveData()
                    } else {
                        setupProfileButton(it)
                        mProgressBarVisibility(false)
                        mShowChooseProfileLayout()
                    }
                }
            }
        )
    }

    /**
     * The list must have at most five entries, the size of mProfileButtonList, and every name must
     * keep at least one character after trim, or the indexing throws. For example, " Kids " labels
     * its button "K" and its name "Kids".
     */
    private fun setupProfileButton(profileList: List<Profile>) {
        profileList.forEachIndexed { index, profile ->
            mProfileButtonList[index].text = profile.name.trim()[0].toString()
            mProfileNameList[index].text = profile.name.trim()
            mProfileButtonList[index].visibility = View.VISIBLE
            mProfileNameList[index].visibility = View.VISIBLE
            // Choosing a slot resets the feature checker to its default locked value before
            // activating the profile.
            mProfileButtonList[index].setOnClickListener {
                getFeatureChecker()?.setDefaultLockedValue()
                viewModel.activateProfile(profile)
                mHideChooseProfileLayout()
            }
        }
        // Hides the slots past the list size and sets the title, the add button and the initial
        // focus.
        mHideUnusedProfileButton(profileList.size)
    }

    /**
     * Finds the slots and paints them. paintCircleColoredButton gets the slot index 0 to 4, so
     * each position gets its own colour index. The !! uses below require all five slot buttons,
     * their labels and the add button in the layout.
     */
    private fun initChooseProleView(view: View) {
        loginFirstProfileBtn =
            view.findViewById(R.id.stb_login_first_profile_btn)
        loginSecondProfileBtn =
            view.findViewById(R.id.stb_login_second_profile_btn)
        loginThirdProfileBtn =
            view.findViewById(R.id.stb_login_third_profile_btn)
        loginFourthProfileBtn =
            view.findViewById(R.id.stb_login_fourth_profile_btn)
        loginFifthProfileBtn =
            view.findViewById(R.id.stb_login_fifth_profile_btn)
        loginAddProfileBtn =
            view.findViewById(R.id.stb_login_add_profile_btn)


        stbLoginFirstProfileName =
            view.findViewById(R.id.stb_login_first_profile_name)
        stbLoginSecondProfileName =
            view.findViewById(R.id.stb_login_second_profile_name)
        stbLoginThirdProfileName =
            view.findViewById(R.id.stb_login_third_profile_name)
        stbLoginFourthProfileName =
            view.findViewById(R.id.stb_login_fourth_profile_name)
        stbLoginFifthProfileName =
            view.findViewById(R.id.stb_login_fifth_profile_name)
        stbLoginAddProfileName =
            view.findViewById(R.id.stb_login_add_profile_name)

        baseStbViewPainter?.paintTextColorFocusUnfocusAccentInButtons(loginFirstProfileBtn)
        baseStbViewPainter?.paintTextColorFocusUnfocusAccentInButtons(loginSecondProfileBtn)
        baseStbViewPainter?.paintTextColorFocusUnfocusAccentInButtons(loginThirdProfileBtn)
        baseStbViewPainter?.paintTextColorFocusUnfocusAccentInButtons(loginFifthProfileBtn)
        baseStbViewPainter?.paintTextColorFocusUnfocusAccentInButtons(loginFourthProfileBtn)

        baseStbViewPainter?.paintCircleColoredButton(loginFirstProfileBtn, 0, requireContext())
        baseStbViewPainter?.paintCircleColoredButton(loginSecondProfileBtn, 1, requireContext())
        baseStbViewPainter?.paintCircleColoredButton(loginThirdProfileBtn, 2, requireContext())
        baseStbViewPainter?.paintCircleColoredButton(loginFourthProfileBtn, 3, requireContext())
        baseStbViewPainter?.paintCircleColoredButton(loginFifthProfileBtn, 4, requireContext())

        // Add opens the empty profile editor over a hidden screen and resets the avatar to the
        // default icon.
        loginAddProfileBtn!!.setOnClickListener {
            mHideAll()
            mHideChooseProfileLayout()
            mShowEditProfileLayout()
            setupAddProfileImage("")
        }

        mProfileButtonList = mutableListOf(
            loginFirstProfileBtn!!,
            loginSecondProfileBtn!!,
            loginThirdProfileBtn!!,
            loginFourthProfileBtn!!,
            loginFifthProfileBtn!!
        )

        mProfileNameList = mutableListOf(
            stbLoginFirstProfileName!!,
            stbLoginSecondProfileName!!,
            stbLoginThirdProfileName!!,
            stbLoginFourthProfileName!!,
            stbLoginFifthProfileName!!
        )
    }

    /**
     * An empty letter shows the default user icon. Otherwise a masked drawable shows the letter
     * over a bitmap the size of mMaskBitmap, which initResource must already have built. The fill
     * and text colours come from theme attributes; if the fill cannot be read, a random opaque
     * colour is used.
     */
    private fun setupAddProfileImage(firstLatter: String) {
        if (firstLatter.isNotEmpty()) {
            val maskedDrawable =
                TextMaskDrawableBitmapShader.factory.createMaskedDrawable()
            // The letter is set only when the factory returns a TextMaskDrawableBitmapShader; the
            // bitmap and mask are applied either way.
            if (maskedDrawable is TextMaskDrawableBitmapShader) {
                maskedDrawable.setLogoLatter(firstLatter)
            }
            val pictureBitmap = Bitmap.createBitmap(
                mMaskBitmap!!.width, mMaskBitmap!!.height, Bitmap.Config.ARGB_8888
            ).apply {
                eraseColor(
                    context?.getColorFromAttr(R.attr.tv_theme_card_body_secondary_color)
                        ?: Color.argb(
                            255, Random().nextInt(256), Random().nextInt(256),
                            Random().nextInt(256)
                        )
                )
            }
            maskedDrawable.setPictureBitmap(
                pictureBitmap, context?.getColorFromAttr(R.attr.tv_theme_text_in_buttons_inactive_color)
                    ?: Color.WHITE
            )
            maskedDrawable.setMaskBitmap(mMaskBitmap!!)
            stbSettingsUserAvatarImage?.setImageDrawable(maskedDrawable)
        } else {
            stbSettingsUserAvatarImage?.setImageResource(R.drawable.stb_ic_user_and_circle_theme_depend)
        }
    }

    /**
     * Example: with three profiles, slots 3 and 4 are hidden, the add button shows, and focus goes
     * to slot 0. With five, the add button and its label are hidden. With zero, the title becomes
     * create_profile and focus goes to the add button.
     */
    private fun mHideUnusedProfileButton(profilesCount: Int) {
        for (index in profilesCount until mProfileButtonList.size) {
            mProfileButtonList[index].visibility = View.GONE
            mProfileNameList[index].visibility = View.GONE
        }
        if (profilesCount == 5) {
            loginAddProfileBtn!!.visibility = View.GONE
            stbLoginAddProfileName!!.visibility = View.GONE
        } else {
            loginAddProfileBtn!!.visibility = View.VISIBLE
            stbLoginAddProfileName!!.visibility = View.VISIBLE
        }
        if (profilesCount == 0) {
            stbLoginChooseProfileTitle?.setText(R.string.create_profile)
            loginAddProfileBtn?.requestFocus()
        } else {
            stbLoginChooseProfileTitle?.setText(R.string.choose_profile)
            mProfileButtonList[0].requestFocus()
        }
    }

    /**
     * Releases the login subcomponent that onCreate used for injection.
     */
    override fun onDestroy() {
        super.onDestroy()
        (activity?.application as AppTordanor).subComponents.releaseLoginComponent()
    }

    /**
     * Sets up the profile editor: an avatar preview, a name button that opens the keyboard, and an
     * add button that validates and creates the profile.
     */
    private fun initEditProfileView(view: View) {
        stbSettingsUserAvatarImage =
            view.findViewById(R.id.stb_settings_user_avatar_image)
        stbErrorContentView =
            view.findViewById(R.id.stb_profile_name_error_content_view)
        stbEditProfileTitle =
            view.findViewById(R.id.stb_edit_profile_title)
        stbEditProfileSubtitle =
            view.findViewById(R.id.stb_edit_profile_subtitle)
        stbEditProfileTitle!!.text = resources.getString(R.string.add_user_profile)
        setupAddProfileImage("")

        stbEditProfileView = view.findViewById(R.id.edit_profile_view)

        stbAddSaveProfileButton = view.findViewById(R.id.stb_add_profile_button)
        stbProfileNameButton = view.findViewById(R.id.stb_profile_name_button)
        stbEnterYourNameTitle = view.findViewById(R.id.stb_enter_your_name_title)

        stbAddSaveProfileButton?.text = resources.getString(R.string.add)

        baseStbViewPainter?.paintTextColorFocusUnfocusAccentInButtons(stbAddSaveProfileButton)
        baseStbViewPainter?.paintTextColorFocusUnfocusAccentInButtons(stbProfileNameButton)

        // Stores the button as keyboardOwnerView, so the result is handled by the AppCompatButton
        // branch of keyboardListener. The keyboard opens with the name typed so far, and any
        // earlier name error is hidden.
        stbProfileNameButton!!.setOnClickListener {
            keyboardOwnerView = it as TextView
            getKeyboardControl()?.showKeyboard(
                keyboardListener,
                mProfileName ?: "",
                CustomKeyboard.KeyBoardStyle.NORMAL,
                true,
                context?.getString(R.string.enter_your_profile_name) ?: "",
                false
            )
            stbErrorContentView!!.visibility = View.GONE
        }

        // Creates the profile only when a name was typed and isNameValid accepts it, then returns
        // to the chooser. A null or invalid name falls through and shows the error view.
        stbAddSaveProfileButton!!.setOnClickListener {
            mProfileName?.let {
                if (isNameValid(it)) {
                    viewModel.createProfile(it)
                    mProfileName = null
                    mHideEditProfileLayout()
                    mShowChooseProfileLayout()
                    return@setOnClickListener
                }
            }
            this.stbErrorContentView!!.visibility = View.VISIBLE
        }
    }

    /**
     * Accepts 3 to 16 characters, each a letter, digit, whitespace or hyphen. isNotBlank rejects
     * names made only of spaces, which the pattern alone would allow. For example, "Ab" fails on
     * length and "Kid-1" passes.
     */
    private fun isNameValid(name: String): Boolean {
        val pattern = Pattern.compile("^[\\p{L}\\p{N}\\s-]{3,16}\$")
        return name.isNotBlank() && pattern.matcher(name).matches()
    }

    /**
     * The placeholder label is written only when no name was typed, so a typed name stays on the
     * button.
     */
    private fun mShowEditProfileLayout() {
        stbEditProfileView!!.visibility = View.VISIBLE
        stbProfileNameButton!!.requestFocus()
        if (mProfileName.isNullOrEmpty()) {
            stbProfileNameButton!!.text = resources.getString(R.string.profile_name)
        }
    }

    /**
     * Hides the editor and its error, and drops the typed name.
     */
    private fun mHideEditProfileLayout() {
        stbEditProfileView!!.visibility = View.GONE
        stbErrorContentView!!.visibility = View.GONE
        mProfileName = null
    }

    private fun mShowAppLogo() {
        appLogoImage!!.visibility = View.VISIBLE
    }

    private fun mHideAppLogo() {
        appLogoImage!!.visibility = View.INVISIBLE
    }

    /**
     * GONE removes the chooser from layout; mShowChooseProfileLayout restores it together with the
     * logo.
     */
    private fun mHideChooseProfileLayout() {
        chooseProfileGroup!!.visibility = View.GONE
    }

    /**
     * Focus always goes to the first slot here, whatever mHideUnusedProfileButton focused before.
     */
    private fun mShowChooseProfileLayout() {
        chooseProfileGroup!!.visibility = View.VISIBLE
        mShowAppLogo()
        loginFirstProfileBtn!!.requestFocus()
    }

    /**
     * Handles back only while the profile editor is open, by returning to the chooser. Any other
     * case returns false and leaves the key to the caller.
     */
    private fun onBackPressed(): Boolean {
        if (stbEditProfileView!!.visibility == View.VISIBLE) {
            mHideEditProfileLayout()
            mShowChooseProfileLayout()
            mProfileName = null
            return true
        }
        return false
    }

    /**
     * Read by each input field as its gravity-animation switch. It becomes false while a custom
     * keyboard is open and true again once keyboardOwnerView is cleared.
     */
    private var isAnimationForInputFieldEnable: () -> Boolean = { keyboardOwnerView == null }

    /**
     * The view whose text the open keyboard edits. It is set just before showKeyboard and cleared
     * in both keyboardListener callbacks.
     */
    private var keyboardOwnerView: View? = null
    /**
     * Registered only on MaskedInputLayout fields, so the cast holds. The branch is chosen by
     * comparing view ids. Pid, security code and pin use the NUMS style, while password and
     * username use NORMAL. Each passes the field's current text, a hint and a maximum length from
     * integer resources.
     */
    private val editTextViewsClickListener = View.OnClickListener { v ->
        v as MaskedInputLayout
        keyboardOwnerView = v
        if (v.id == setupPidFieldTV?.id) {
            // The provider id keyboard takes its title from the stbYourProviderId label text.
            getKeyboardControl()?.showKeyboard(
                keyboardListener,
                v.getText(),
                CustomKeyboard.KeyBoardStyle.NUMS, false, stbYourProviderId?.text?.toString()
                ?: "", false, getString(R.string.stb_login_hint_provider_id),
                resources.getInteger(R.integer.default_max_length_for_input_pid)
            )
        } else if (v.id == securityCodeTV?.id) {
            getKeyboardControl()?.showKeyboard(
                keyboardListener,
                v.getText(),
                CustomKeyboard.KeyBoardStyle.NUMS, false, context?.getString(R.string.atb_security_code_keyboard_title)
                ?: "", false, getString(R.string.stb_login_hint_security_code),
                resources.getInteger(R.integer.default_max_length_for_input_security)
            )
        } else if (v.id == setupPinCodeFieldTV?.id) {
            getKeyboardControl()?.showKeyboard(
                keyboardListener,
                v.getText(),
                CustomKeyboard.KeyBoardStyle.NUMS, false, context?.getString(R.string.atb_pin_code_keyboard_title)
                ?: "", true, getString(R.string.stb_login_hint_pin_code),
                resources.getInteger(R.integer.default_max_length_for_input_pin)
            )
        } else if (v.id == setupPasswFieldTV?.id) {
            getKeyboardControl()?.showKeyboard(
                keyboardListener,
                v.getText(),
                CustomKeyboard.KeyBoardStyle.NORMAL, true, context?.getString(R.string.atb_password_keyboard_title)
                ?: "", true, getString(R.string.stb_login_hint_password),
                resources.getInteger(R.integer.default_max_length_for_input_password)
            )
        } else if (v.id == setupUsrNameFieldTV?.id) {
            getKeyboardControl()?.showKeyboard(
                keyboardListener,
                v.getText(),
                CustomKeyboard.KeyBoardStyle.NORMAL, true, context?.getString(R.string.atb_username_keyboard_title)
                ?: "", false, getString(R.string.stb_login_hint_username),
                resources.getInteger(R.integer.default_max_length_for_input_username)
            )
        }
    }

    /**
     * Applies the typed value to keyboardOwnerView and moves focus. From the username field, focus
     * goes to the password. From the password or pid field, it goes to submit. Any other field
     * keeps focus. The keyboard is then hidden and the owner cleared.
     */
    private val keyboardListener = object : BigKeyboardView.BigKeyboardKeyEventListener {
        override fun onBigKeyboardSubmit(value: String) {
            val ownerView = keyboardOwnerView
            when (ownerView) {
                is MaskedInputLayout -> {
                    ownerView.setText(value)
                    if (keyboardOwnerView?.id == setupUsrNameFieldTV?.id) {
                        setupPasswFieldTV?.requestFocus()
                    } else if (keyboardOwnerView?.id == setupPasswFieldTV?.id ||
                        keyboardOwnerView?.id == setupPidFieldTV?.id
                    ) {
                        submitBtn?.requestFocus()
                    } else {
                        keyboardOwnerView?.requestFocus()
                    }
                }
                is AppCompatButton -> {
                    // An empty value gives an empty mProfileName, so the button label and avatar
                    // are not updated, and mShowEditProfileLayout then writes the placeholder
                    // label back.
                    ownerView.text = value
                    if (keyboardOwnerView?.id == stbProfileNameButton?.id) {
                        mProfileName = value
                        if (mProfileName!!.isNotEmpty()) {
                            stbProfileNameButton!!.text = mProfileName
                            setupAddProfileImage(mProfileName!![0].toString())
                        }
                        mShowEditProfileLayout()
                        stbAddSaveProfileButton?.requestFocus()
                    }
                }
            }
            getKeyboardControl()?.hideKeyboard()
            keyboardOwnerView = null
        }

        // Returns focus to the field that opened the keyboard before clearing it, so D-pad
        // navigation resumes there. The cursor is moved to the end only if the owner is an
        // EditText.
        override fun onBigKeyboardCancel() {
            val ownerView = keyboardOwnerView
            if (ownerView is EditText) ownerView.setSelection(ownerView.text.length)
            keyboardOwnerView?.requestFocus()
            keyboardOwnerView = null
            getKeyboardControl()?.hideKeyboard()
        }
    }

    /**
     * Handles only the back key, checked in order. First, a visible back button turns the key-up
     * into viewModel.pressBackBtn, and both down and up are consumed. Second, the root steps open
     * the exit dialog: PROVIDER when isNoraGo, CREDENTIALS_TYPE_SELECTION otherwise, and
     * THEME_SELECT always. Third, any other key-up goes to onBackPressed. Every other event
     * returns false.
     */
    private val globalHandlerKeyFrameLayout = object : HandlerKeyFrameLayout.OnDispatchKeyListener {
        override fun onDispatchKey(event: KeyEvent): Boolean {
            SPlog.d("StbLoginFragment", event.toString())
            SPlog.d("BackPress", " HandlerKeyFrameLayout viewModel.getLoginState().value?.loginDomainState ${viewModel.loginState.value?.loginDomainState}")
            if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                // Both key-down and key-up are consumed here, but the action runs only on key-up,
                // so one press triggers it once.
                if (backBtn != null && (backBtn as AppCompatButton).visibility == View.VISIBLE) {
                    if (event.action == KeyEvent.ACTION_UP) viewModel.pressBackBtn()
                    return true
                }
            }
            if (event.keyCode == KeyEvent.KEYCODE_BACK &&
                (
                    (viewModel.loginState.value?.loginDomainState is LoginModel.LoginDomainState.PROVIDER && viewModel.isNoraGo()) ||
                        (viewModel.loginState.value?.loginDomainState is LoginModel.LoginDomainState.CREDENTIALS_TYPE_SELECTION && !viewModel.isNoraGo()) ||
                        viewModel.loginState.value?.loginDomainState is LoginModel.LoginDomainState.THEME_SELECT
                    )
            ) {
                if (event.action == KeyEvent.ACTION_UP) {
                    SPlog.d("BackPress", " HandlerKeyFrameLayout event $event viewModel.getLoginState().value?.loginDomainState ${viewModel.loginState.value?.loginDomainState}")
                    // router must be non-null here, or the !! throws.
                    router!!.showExitDialog()
                }
                return true
            } else if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                return onBackPressed()
            }
            return false
        }
    }

    private var keyHandlerKeyFrameLayout: HandlerKeyFrameLayout? = null

    // Keeps the username and password fields at the same width
    private val layoutChangeListenerForPass = View.OnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->

        val passWorkingWidth = setupPasswFieldTV?.getWidthWorkingLayout() ?: 0f
        // Each field reports its working-layout width, and 0 is used when a field is missing.
        val usrWorkingWidth = setupUsrNameFieldTV?.getWidthWorkingLayout() ?: 0f

        val set = ConstraintSet()
        set.clone(setupUsrNameFieldTV?.parent as? ConstraintLayout)

        val passWidth = setupPasswFieldTV?.width ?: 0
        val usrWidth = setupUsrNameFieldTV?.width ?: 0

        // The two tests together mean that the widths differ and the password's working width is
        // at least the username's. For example, with the password at 300 and the username at 250
        // pixels, and working widths 280 and 200, the username gets a minimum width of 300 and the
        // password's minimum is cleared.
        if (((passWidth > usrWidth) && (passWorkingWidth >= usrWorkingWidth)) ||
            ((passWidth < usrWidth) && (passWorkingWidth >= usrWorkingWidth))
        ) {
            set.constrainMinWidth(setupPasswFieldTV?.id ?: 0, 0)
            set.constrainMinWidth(setupUsrNameFieldTV?.id ?: 0, setupPasswFieldTV?.width ?: 0)
        } else return@OnLayoutChangeListener

        // The ConstraintSet cloned from the fields' parent is applied back to that same parent, so
        // only the two minimum widths change.
        set.applyTo(setupUsrNameFieldTV?.parent as? ConstraintLayout)
    }

    private val layoutChangeListenerForUsrName = View.OnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->

        val passWorkingWidth = setupPasswFieldTV?.getWidthWorkingLayout() ?: 0f
        // The mirror of the password listener: here the username's working width decides, and the
        // password is stretched to match the username.
        val usrWorkingWidth = setupUsrNameFieldTV?.getWidthWorkingLayout() ?: 0f

        val set = ConstraintSet()
        set.clone(setupUsrNameFieldTV?.parent as? ConstraintLayout)

        val passWidth = setupPasswFieldTV?.width ?: 0
        val usrWidth = setupUsrNameFieldTV?.width ?: 0

        // With different widths and a password working width no greater than the username's, the
        // password's minimum becomes the username width and the username's minimum is cleared.
        if (((passWidth > usrWidth) && (passWorkingWidth <= usrWorkingWidth)) ||
            ((passWidth < usrWidth) && (passWorkingWidth <= usrWorkingWidth))
        ) {
            set.constrainMinWidth(setupUsrNameFieldTV?.id ?: 0, 0)
            set.constrainMinWidth(setupPasswFieldTV?.id ?: 0, setupUsrNameFieldTV?.width ?: 0)
        } else if ((passWidth == usrWidth) && (passWorkingWidth <= usrWorkingWidth)) {
            set.constrainMinWidth(setupUsrNameFieldTV?.id ?: 0, 0)
        } else return@OnLayoutChangeListener

        set.applyTo(setupUsrNameFieldTV?.parent as? ConstraintLayout)
    }

    /**
     * Runs when a spam countdown ends and reverses what mShowMessageBlock hid: the submit buttons,
     * the back button (only when isNoraGo), the spam texts and the disabled fields. It also tells
     * the view model the block is over.
     */
    private val onBlockSpamTimeFinished = object : SpamTimeRefresher.OnBlockSpamTimeFinished {
        override fun onFinished() {

            submitBtn?.visibility = View.VISIBLE
            if (viewModel.isNoraGo()) backBtn?.visibility = View.VISIBLE
            securitySubmitBtn?.visibility = View.VISIBLE

            viewModel.spamBlockOnFinished()
            setupSpamTV?.visibility = View.GONE
            securitySpamTv?.visibility = View.GONE
            enableEditFields()
        }
    }

    private var isNatsConfigured: Boolean = false

    /**
     * Replaced with a new instance each time a spam block is shown; it writes the countdown into
     * the chosen spam TextView.
     */
    private var spamTimeRefresher: SpamTimeRefresher? = null

    /**
     * Fills the setup and security error views. The text is chosen in order: the block's non-blank
     * message, then the message argument, then the default text for loginErrorType, then nothing.
     * An error code appends a serial-number line and, except for WRONG_PID, an account-number
     * line. A spamBlockTime starts the countdown.
     */
    private fun mShowMessageBlock(
        loginStateErrorBlock: LoginModel.LoginStateErrorBlock?,
        errorCode: String?,
        message: String?,
        loginErrorType: InternalErrorResult?
    ) {
        SPlog.d("ERROR", " spamBlock errorCode ${loginStateErrorBlock?.errorCode} message ${loginStateErrorBlock?.errorMessage} spamBlockTime ${loginStateErrorBlock?.spamBlockTime}$loginErrorType")
        // A block that asks to hide its message returns here, before the code and spam handling
        // below, so those views keep their previous state.
        if (loginStateErrorBlock != null && loginStateErrorBlock.hideErrorMessage == true) {
            setupErrorTV?.visibility = View.GONE
            return
        }
        val mMessage = if (loginStateErrorBlock?.errorMessage?.isNotBlank() == true) {
            loginStateErrorBlock?.errorMessage
        } else if (message.isNullOrEmpty()) {
            if (loginErrorType != null) ErrorMessageUtils.getDefaultErrorMessage(requireContext(), loginErrorType, null) else null
        } else message

        val sn = viewModel.getSerialNumber()
        val an = viewModel.getAccountNumber()

        var finalMessage = mMessage
        if (!errorCode.isNullOrEmpty()) {
            // Example: message "Bad", code "E1", serial "123" and no account number give "Bad\n"
            // followed by serial_number_line and "123". If no message text was found, finalMessage
            // stays null and nothing is appended, because the appends go through let.
            if (!finalMessage.isNullOrEmpty()) finalMessage += "\n"
            finalMessage = finalMessage?.let { it + requireContext().getString(R.string.serial_number_line) + sn }
            if (an != null && loginErrorType != InternalErrorResult.WRONG_PID) {
                finalMessage = finalMessage?.let { it + requireContext().getString(R.string.account_number_line) + an }
            }
        }

        if (finalMessage != null) {
            setupErrorTV?.text = finalMessage
            setupErrorTV?.visibility = View.VISIBLE
            // Only the security error text is set here; its visibility is left as it was.
            securityCodeErrorTV?.text = finalMessage
        } else setupErrorTV?.visibility = View.GONE
        SPlog.d("ERROR", "   message $finalMessage")

        // The setup view prefers the block's code over the argument, while the security view shows
        // only the errorCode argument followed by a newline.
        var codeToShow = loginStateErrorBlock?.errorCode ?: errorCode
        if (codeToShow != null) {
            setupErrorCodeTV?.text = codeToShow
            setupErrorCodeTV?.visibility = View.VISIBLE
            securityCodeErrorCodeTV?.text = if (errorCode == null) null else "$errorCode\n"
            securityCodeErrorCodeTV?.visibility = View.VISIBLE
        } else {
            setupErrorCodeTV?.visibility = View.GONE
            securityCodeErrorCodeTV?.visibility = View.INVISIBLE
        }

        if (loginStateErrorBlock?.spamBlockTime != null) {
            setupSpamTV?.visibility = View.VISIBLE
            securitySpamTv?.visibility = View.VISIBLE
            submitBtn?.visibility = View.INVISIBLE
            backBtn?.visibility = View.INVISIBLE
            securitySubmitBtn?.visibility = View.INVISIBLE
            // The countdown goes to the security step's spam text when that group is visible, and
            // to the setup step's otherwise.
            val spamTv =
                if (securityGroup?.visibility == View.VISIBLE) securitySpamTv else setupSpamTV
            if (spamTv != null) {
                spamTimeRefresher = SpamTimeRefresher(
                    spamTv,
                    getString(R.string.login_spam_block_error_text_with_seconds),
                    getString(R.string.login_spam_block_error_text_with_minutes),
                    getString(R.string.login_spam_block_error_text_with_hours),
                    getString(R.string.login_spam_block_error_text_default),
                    onBlockSpamTimeFinished
                )
                spamTimeRefresher?.startTimer(loginStateErrorBlock.spamBlockTime)
            }
            // The pin, username and password fields stay disabled until onBlockSpamTimeFinished
            // calls enableEditFields.
            disableEditFields()
        } else {
            // Without a spam block the back button is made visible. The PROVIDER state then
            // reapplies its own flag through mShowBackButton.
            submitBtn?.visibility = View.VISIBLE
            backBtn?.visibility = View.VISIBLE
        }
    }

    /**
     * Shows the toa group, but fills the texts only when the announcement has tokens. Otherwise
     * the views keep whatever text they held before. A null subject or message clears that view.
     */
    private fun mShowToaLayout(toaMessage: LoginAnnouncement?) {
        toaGroup?.visibility = View.VISIBLE
        if (toaMessage?.tokens != null) {
            val stoaSubject = toaMessage.subject
            val stoaMessage = toaMessage.message

            toaTV?.text = if (stoaMessage == null) null else formAnnouncementMessage(stoaMessage, toaMessage.tokens!!)
            toaSubjectTV?.text = if (stoaSubject == null) null else formAnnouncementMessage(stoaSubject, toaMessage.tokens!!)
        }
    }

    /**
     * Only the pin code, username and password fields are disabled; the pid and security code
     * fields stay enabled.
     */
    private fun disableEditFields() {
        setupPinCodeFieldTV?.isEnabled = false
        setupUsrNameFieldTV?.isEnabled = false
        setupPasswFieldTV?.isEnabled = false
    }

    /**
     * True while the login state is PROFILE_CREATING or SUCCESS, and false for a null state.
     */
    fun isLoginStateProfile(): Boolean {
        return viewModel.loginState.value?.loginDomainState == LoginModel.LoginDomainState.PROFILE_CREATING ||
            LoginModel.LoginDomainState.SUCCESS == viewModel.loginState.value?.loginDomainState
    }

    private fun enableEditFields() {
        setupPinCodeFieldTV?.isEnabled = true
        setupUsrNameFieldTV?.isEnabled = true
        setupPasswFieldTV?.isEnabled = true
    }

    private fun showSplashScreen() {}

    override fun isNeedRefreshSessionWhenScreenOnStarting(): Boolean {
        return false
    }
}
