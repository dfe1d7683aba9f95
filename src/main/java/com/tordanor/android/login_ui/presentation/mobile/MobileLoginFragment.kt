/*
 * Runs the mobile login screen. All of its sub-screens live in one layout: theme choice,
 * credential-type choice, identifier, username and password, pin code, security code, account
 * creation and verification, password reset and change, and toa text. The LoginDomainState from
 * MobileLoginViewModel.loginState decides which group is shown. Clicks, IME send, the hardware
 * back key and the Facebook callback all go to the view model. Each new state it emits reaches
 * changeUIState, which clears the old layout with hideAll and calls one show method. Helper
 * objects own the creation, verification, reset and change-password forms. Other observers handle
 * profile lists, info-message dialogs and profile-creation errors.
 */
package com.tordanor.android.login_ui.presentation.mobile

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.text.method.ScrollingMovementMethod
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Group
import androidx.constraintlayout.widget.Guideline
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.facebook.AccessToken
import com.facebook.AccessTokenTracker
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.Subscriber
import com.tordanor.android.base_core.domain.isDarkTheme
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.AppPainter
import com.tordanor.android.base_ui.ErrorMessageUtils
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.common.SpamTimeRefresher
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.formAnnouncementMessage
import com.tordanor.android.base_ui.hideKeyboard
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseMvvmFragment
import com.tordanor.android.base_ui.stb.base_controls.HandlerKeyFrameLayout
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.base_ui.utils.showKeyBoard
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.login_core.domain.ForgotPasswordState
import com.tordanor.android.login_core.domain.InAppState
import com.tordanor.android.login_core.domain.LoginModel
import com.tordanor.android.login_core.domain.LoginModelLogicResult
import com.tordanor.android.login_core.domain.SocialLoginDto
import com.tordanor.android.login_core.entity.LoginAnnouncement
import com.tordanor.android.login_core.entity.RegisterData
import com.tordanor.android.login_core.entity.TimePeriod
import com.tordanor.android.login_ui.R
import com.tordanor.android.login_ui.presentation.mobile.di.MobileLoginFragmentSubcomponent
import com.tordanor.android.login_ui.presenter.di.LoginSubcomponent

/**
 * viewModel, viewModelFactory, viewFabric, router, featureChecker, outSideEventManager and
 * getThemeObservable are not declared in this class; it only reads or assigns them.
 */
class MobileLoginFragment : MobileBaseMvvmFragment<MobileLoginViewModel>() {

    /**
     * Gives the same LOGIN item that the outside event manager below reports for this fragment.
     */
    override fun getFragmentNavigationItemIdentification(): NavigationItems = NavigationItems.LOGIN

    /**
     * Set to true by most show methods and when a spam block ends. Set to false by hideAll, by the
     * verify layouts and while a spam block runs.
     */
    private var isBackToPrevState = false

    /**
     * Its visibility is also checked by globalHandlerKeyFrameLayout, so showing or hiding it turns
     * hardware-back handling on or off.
     */
    private var backBtn: TextView? = null

    /**
     * Each of these containers holds one sub-screen. hideAll sets all of them GONE, and the show
     * method for the current state makes its own container visible again.
     */
    private var progressBar: View? = null
    private var welcomeGroup: View? = null
    private var selectCredentialGroup: View? = null
    private var setupGroup: View? = null
    private var createAccountGroup: View? = null
    private var verifyAccountGroup: View? = null
    private var resetPasswordGroup: View? = null
    private var changePasswordGroup: View? = null
    private var toaGroup: View? = null
    private var securityGroup: View? = null
    private var inAppRegistrationGroup: Group? = null
    /**
     * Created in setupFacebookButton. Until then the safe call in onActivityResult drops any
     * result that arrives.
     */
    private var facebookCallbackManager: CallbackManager? = null

    /**
     * Taken from viewFabric in onViewCreated. Of these, only painterViewBase is used in this
     * class, to tint the verify code field.
     */
    private var painterViewBase: ViewsFabric.BaseMobViewPainter? = null
    private var painterSecondaryTextView: ViewsFabric.MobSecondaryTextViewPainter? = null
    private var painterInputEditView: ViewsFabric.MobInputEditTextPainter? = null
    private var painterButton: ViewsFabric.MobileButtonPainter? = null

    private val constraintSet = ConstraintSet()

    private var lightThemeBtn: AppCompatButton? = null
    private var lightThemeImg: View? = null
    private var darkThemeBtn: AppCompatButton? = null
    private var darkThemeImg: View? = null
    private var usrPswBtn: AppCompatButton? = null
    private var usrPinCodeBtn: AppCompatButton? = null
    private var submitBtn: AppCompatButton? = null
    private var inAppRegistrationBtn: AppCompatButton? = null
    private var securitySubmitBtn: AppCompatButton? = null

    private var setupErrorCodeTxt: TextView? = null
    private var setupErrorMessageTxt: TextView? = null
    private var setupCredHintCodeTxt: TextView? = null
    private var setupPidHintCodeTxt: TextView? = null
    private var setupSpamTxt: TextView? = null
    private var welcomeTxt: TextView? = null

    private var setupForgotPasswordClickView: View? = null
    private var setupForgotPasswordGroup: View? = null

    private var setupPasswEdtLayout: TextInputLayout? = null
    private var setupPidEdtLayout: TextInputLayout? = null
    private var setupUsrNameEdtLayout: TextInputLayout? = null
    private var setupPinCodeEdtLayout: TextInputLayout? = null

    private var setupTitleView: AppCompatTextView? = null

    private var setupPasswFieldEdt: TextInputEditText? = null
    private var setupPidFieldEdt: TextInputEditText? = null
    private var setupUsrNameFieldEdt: TextInputEditText? = null
    private var setupPinCodeFieldEdt: TextInputEditText? = null

    private var securityCodeEdtLayout: TextInputLayout? = null
    private var securityCodeEdt: TextInputEditText? = null
    private var securityCodeDescriptionTxt: TextView? = null
    private var securityCodeDescriptionTxt2: TextView? = null
    private var securityCodeErrorTxt: TextView? = null

    private var toaTV: TextView? = null
    private var toaSubjectTV: TextView? = null

    private var appName: AppCompatTextView? = null
    /**
     * Resolved once in onViewCreated. The show methods put these titles into appName, and hideAll
     * puts appNameString back.
     */
    private var appNameString: String? = null
    private var signInString: String? = null
    private var createAccountString: String? = null
    private var verifyAccountString: String? = null
    private var resetPasswordString: String? = null
    private var changePasswordString: String? = null

    /**
     * A new instance is built every time showMessageBlock shows a spam block. It counts down in
     * setupSpamTxt and calls onBlockSpamTimeFinished when it ends.
     */
    private var spamTimeRefresher: SpamTimeRefresher? = null

    /**
     * Delays the credential-choice layout by 50 ms. changeUIState and onDestroyView both remove
     * pending callbacks, so a delayed layout cannot appear over a newer state or after the view is
     * gone.
     */
    private val credentialsHandler = Handler(Looper.getMainLooper())

    /**
     * The root view that receives key events. It forwards them to globalHandlerKeyFrameLayout and
     * is given focus so that the back key reaches it.
     */
    private var keyHandlerKeyFrameLayout: HandlerKeyFrameLayout? = null
    private var appLogo: AppCompatImageView? = null
    private var loginContainer: ConstraintLayout? = null
    private var logoGuideLineUp: Guideline? = null
    private var logoGuideLineDown: Guideline? = null
    private var facebookButton: LoginButton? = null

    /**
     * Each helper keeps the views its form methods looked up. verifyAccountHelper serves both
     * account verification and password-reset verification, so its button listeners are reassigned
     * by whichever verify layout was shown last.
     */
    private var createAccountHelper = MobileLoginCreateAccountHelper()
    private var infoMessageHelper = MobileLoginInfoMessageHelper()
    private var verifyAccountHelper = MobileLoginVerifyHelper()
    private var resetPasswordBeginHelper = MobileLoginResetPasswordBeginHelper()
    private var changePasswordHelper = MobileLoginResetPasswordChangeHelper()

    /**
     * Its token-change callback is empty. It is started in setupFacebookButton and stopped in
     * onDestroyView.
     */
    private var tracker = object : AccessTokenTracker() {
        override fun onCurrentAccessTokenChanged(oldAccessToken: AccessToken?, currentAccessToken: AccessToken?) {}
    }

    /**
     * Scoped to this fragment through ViewModelProvider, so the same MobileLoginViewModel instance
     * is returned while the fragment exists.
     */
    override fun provideViewModel(): MobileLoginViewModel {
        return ViewModelProvider(this, viewModelFactory).get(MobileLoginViewModel::class.java)
    }

    override fun provideLayoutId(): Int {
        return R.layout.mob_login_fragment
    }

    /**
     * Tells the base fragment not to refresh the session when this screen starts.
     */
    override fun isNeedRefreshSessionWhenScreenOnStarting(): Boolean {
        return false
    }

    /**
     * Needs an attached activity whose application is AppTordanor and whose login component is a
     * LoginSubcomponent, or the casts throw. The component is released again in onDestroy.
     */
    override fun injectComponents() {
        (((activity?.application as AppTordanor).subComponents.loginComponent as LoginSubcomponent).provideMobileComponent() as MobileLoginFragmentSubcomponent).inject(this)
    }

    /**
     * Routes activity results to the Facebook callback manager, which is how a LoginButton login
     * result reaches the callback registered in setupFacebookButton.
     */
    override fun provideOutSideEventManager() {
        outSideEventManager = object : OutSideEventManager {
            override fun getCurrentNavItemFromFragment(): NavigationItems = NavigationItems.LOGIN

            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                facebookCallbackManager?.onActivityResult(requestCode, resultCode, data)
            }
        }
        router?.setOutSideEventListener(outSideEventManager)
    }

    /**
     * Order matters here. The start state is requested, and the title strings are resolved, before
     * any observer is attached. All view lookups come before initUser, because the loginState
     * observer calls hideAll and the show methods on these fields as soon as the view lifecycle
     * starts.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.initMainData()

        // Cached so that hideAll can put the application name back into appName after a sub-screen
        // changed it.
        appNameString = getAppName()

        createAccountString = getString(R.string.stb_login_sign_up)
        signInString = getString(R.string.sign_in)
        verifyAccountString = getString(R.string.stb_login_verify_account)
        resetPasswordString = getString(R.string.reset_password)
        changePasswordString = getString(R.string.change_password)

        initStartFragmentState(savedInstanceState)

        SPlog.d("MobileLoginFragment", "onViewCreated")
        painterViewBase = viewFabric.mobBaseViewPainter
        painterSecondaryTextView = viewFabric.mobSecondaryTextViewPainter
        painterInputEditView = viewFabric.textInputEditTextPainter
        painterButton = viewFabric.mobileButtonPainter

        keyHandlerKeyFrameLayout = view.findViewById(R.id.mob_login_handler)

        loginContainer = view.findViewById(R.id.mob_login_container)
        facebookButton = view.findViewById(R.id.mobile_login_facebook_button)
        logoGuideLineDown = view.findViewById(R.id.mob_login_application_logo_bottom)
        logoGuideLineUp = view.findViewById(R.id.mob_login_application_logo_bottom_upper)

        welcomeGroup = view.findViewById(R.id.mob_login_welcome_group)
        selectCredentialGroup = view.findViewById(R.id.mob_login_select_credential_type_group)
        setupGroup = view.findViewById(R.id.mob_login_setup_group)

        createAccountGroup = view.findViewById(R.id.mob_login_select_create_account_group)
        verifyAccountGroup = view.findViewById(R.id.mob_login_verify_account_group)
        resetPasswordGroup = view.findViewById(R.id.mob_login_reset_password_group)
        changePasswordGroup = view.findViewById(R.id.mob_login_change_password_group)

        progressBar = view.findViewById(R.id.mob_login_progress_bar)
        backBtn = view.findViewById(R.id.mob_login_back_btn)

        // Clears the creation form only when leaving the Creating sub-state, but always clears the
        // verify form. The view model then decides which state comes before the current one.
        backBtn?.setOnClickListener { view1 ->
            val ls = viewModel.loginState.value?.loginDomainState
            if (ls is LoginModel.LoginDomainState.IN_APP_REGISTRATION) {
                if (ls.inAppState is InAppState.Creating) {
                    createAccountHelper.clearAllFields()
                }
            }
            verifyAccountHelper.clearAllFields()
            viewModel.pressBackBtn()
        }

        // Sets the chevron as the start-side compound drawable of the back text, using the
        // drawable's own bounds.
        requireContext().getDrawable(R.drawable.ic_chevron_left_white_24dp)?.let {
            backBtn?.setCompoundDrawablesWithIntrinsicBounds(it, null, null, null)
        }

        appName = view.findViewById(R.id.mb_application_name)

        initThemeSelectViews(view)

        initSelectCredentialViews(view)

        initSetupViews(view)

        initToaViews(view)

        initSecurityViews(view)

        initCreateAccountViews(view)
        initVerifyAccountViews(view)

        // Registers the loginState observer. Every state it delivers goes through changeUIState.
        initUser()

        initResetPasswordBeginViews(view)
        initResetPasswordChangePasswordViews(view)

        // Must run before a Facebook login can finish, because facebookCallbackManager is created
        // here.
        setupFacebookButton()

        observeProfileLiveData()
        observeInfoMessagesLiveData()

        initObserver()

        // Chooses the dark-theme logo id when the theme observable's current value is a dark
        // theme. refreshLogo receives this id together with the package logo URL from the view
        // model.
        val appLogoId = if (isDarkTheme(getThemeObservable()?.themeDataForObserve?.value)) {
            viewModel.getApplicationLogoIDForDarkTheme()
        } else {
            viewModel.getApplicationLogoID()
        }
        appLogo = view.findViewById(R.id.mob_login_application_logo)
        appName?.text = getAppName()
        AppPainter.refreshLogo(
            viewModel.getAppPackageLogoUrl(),
            appLogo,
            appLogoId
        )
        // The key listener is installed and focus is requested last, after all views are bound, so
        // that back presses reach globalHandlerKeyFrameLayout.
        keyHandlerKeyFrameLayout?.setGlobalFragmentDispatchKeyListener(globalHandlerKeyFrameLayout)
        keyHandlerKeyFrameLayout?.requestFocus()
    }

    /**
     * A begin state passed in the arguments takes priority. Otherwise a fresh start without saved
     * state begins at LOGIN_BEGIN, and a restored fragment requests nothing, leaving the view
     * model's current state to be rendered.
     */
    private fun initStartFragmentState(savedInstanceState: Bundle?) {
        if (arguments?.containsKey("KEY_LOGIN_BEGIN_STATE") == true) {
            // The safe cast yields null if the stored value is not a NavigationItems, and
            // beginState then receives null.
            val state = arguments?.getSerializable("KEY_LOGIN_BEGIN_STATE") as? NavigationItems
            viewModel.beginState(state)
            // putSerializable with null keeps the key. On a later view creation containsKey is
            // still true, so this branch runs again with a null state.
            arguments?.putSerializable("KEY_LOGIN_BEGIN_STATE", null)
        } else if (savedInstanceState == null) {
            viewModel.beginState(NavigationItems.LOGIN_BEGIN)
        }
    }

    /**
     * Requests the email permission and sends a login only when the current access token is
     * non-null after a success. Cancel and error do nothing.
     */
    private fun setupFacebookButton() {
        facebookCallbackManager = CallbackManager.Factory.create()
        facebookButton?.setFragment(this)
        facebookButton?.setPermissions(listOf("email"))
        facebookButton?.registerCallback(facebookCallbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                val accessToken = AccessToken.getCurrentAccessToken()
                if (accessToken != null) {
                    loginAction()
                }
            }

            override fun onCancel() {}

            override fun onError(error: FacebookException) {}
        })
        tracker.startTracking()
    }

    /**
     * Runs after onViewCreated, when the framework has restored view state, so every layout and
     * helper field already exists when the hints are re-applied.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        restoreHintForTextInputCrutch()
    }

    /**
     * All four setup fields share textWatcher, so any edit re-checks whether submit is enabled.
     * Focusing any of them opens the keyboard. The password, identifier and pin fields submit on
     * IME send; the username field has no editor action listener.
     */
    private fun initSetupViews(view: View) {
        setupErrorCodeTxt = view.findViewById(R.id.mob_login_setup_error_code_tv)
        setupErrorMessageTxt = view.findViewById(R.id.mob_login_setup_error_tv)
        // A scrolling movement method lets a long error message scroll inside a fixed-size text
        // view.
        setupErrorMessageTxt?.movementMethod = ScrollingMovementMethod.getInstance()

        setupCredHintCodeTxt = view.findViewById(R.id.mob_login_setup_hint_txt)
        setupPidHintCodeTxt = view.findViewById(R.id.mob_login_setup_hint_pid_txt)

        setupForgotPasswordGroup = view.findViewById(R.id.mob_login_setup_forgot_hint_group)

        setupForgotPasswordClickView = view.findViewById(R.id.mob_login_setup_forgot_hint_click)
        setupForgotPasswordClickView?.setOnClickListener {
            viewModel.moveToForgotPasswordBeginState()
        }

        setupPasswEdtLayout = view.findViewById(R.id.mob_login_setup_password_input)
        setupPasswFieldEdt = view.findViewById(R.id.mob_login_setup_password)

        setupPasswFieldEdt?.setOnEditorActionListener(onLoginSubmit)
        // A ColorStateList with one empty state set matches every state, so the end icon always
        // takes the body text colour. The !! throws if the fragment has no context.
        setupPasswEdtLayout?.setEndIconTintList(ColorStateList(arrayOf(intArrayOf()), intArrayOf(context?.getColorFromAttr(R.attr.custom_theme_body_text_color)!!)))

        setupPasswFieldEdt?.addTextChangedListener(textWatcher)
        setupPasswFieldEdt?.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) v.showKeyBoard()
        }
        setupTitleView = view.findViewById(R.id.mob_login_setup_application_tv)

        setupPidEdtLayout = view.findViewById(R.id.mob_login_setup_pid_input)
        setupPidEdtLayout?.setEndIconTintList(ColorStateList(arrayOf(intArrayOf()), intArrayOf(context?.getColorFromAttr(R.attr.custom_theme_body_text_color)!!)))

        setupPidFieldEdt = view.findViewById(R.id.mob_login_setup_pid)
        setupPidFieldEdt?.setOnEditorActionListener(onLoginSubmit)

        setupPidFieldEdt?.addTextChangedListener(textWatcher)
        setupPidFieldEdt?.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) v.showKeyBoard()
        }

        setupUsrNameEdtLayout = view.findViewById(R.id.mob_login_setup_username_input)
        setupUsrNameEdtLayout?.setEndIconTintList(ColorStateList(arrayOf(intArrayOf()), intArrayOf(context?.getColorFromAttr(R.attr.custom_theme_body_text_color)!!)))

        setupUsrNameFieldEdt = view.findViewById(R.id.mob_login_setup_username)
        setupUsrNameFieldEdt?.addTextChangedListener(textWatcher)
        setupUsrNameFieldEdt?.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) v.showKeyBoard()
        }

        setupPinCodeEdtLayout = view.findViewById(R.id.mob_login_setup_pincode_input)
        setupPinCodeEdtLayout?.setEndIconTintList(ColorStateList(arrayOf(intArrayOf()), intArrayOf(context?.getColorFromAttr(R.attr.custom_theme_body_text_color)!!)))

        setupPinCodeFieldEdt = view.findViewById(R.id.mob_login_setup_pincode)
        setupPinCodeFieldEdt?.setOnEditorActionListener(onLoginSubmit)
        setupPinCodeFieldEdt?.addTextChangedListener(textWatcher)
        setupPinCodeFieldEdt?.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) v.showKeyBoard()
        }

        setupSpamTxt = view.findViewById(R.id.mob_login_setup_spam_tv)

        submitBtn = view.findViewById(R.id.mob_login_setup_submit_btn)
        // The same entry point as IME send on the setup fields. loginAction decides what to submit
        // from which fields are visible.
        submitBtn?.setOnClickListener {
            loginAction()
        }
    }

    /**
     * Re-applies the hint text of each input layout and each helper form from resources.
     */
    private fun restoreHintForTextInputCrutch() {
        setupPidEdtLayout?.setHint(R.string.stb_login_hint_provider_id)
        setupPasswEdtLayout?.setHint(R.string.stb_login_hint_password)
        setupPinCodeEdtLayout?.setHint(R.string.stb_login_hint_pin_code)
        setupUsrNameEdtLayout?.setHint(R.string.stb_login_hint_username)
        securityCodeEdtLayout?.setHint(R.string.stb_login_hint_security_code)

        verifyAccountHelper.restoreHints()
        resetPasswordBeginHelper.restoreHints()
        createAccountHelper.restoreHints()
        changePasswordHelper.restoreHint()
    }

    /**
     * Empties the setup fields on every start. The resulting text changes run textWatcher, which
     * disables submit again for the current state.
     */
    override fun onStart() {
        super.onStart()
        clearEditTexts()
    }

    /**
     * Hides the keyboard whenever the fragment pauses, if it still has a view.
     */
    override fun onPause() {
        super.onPause()
        view?.let { hideKeyboard(it) }
    }

    /**
     * Builds a submitBtn call from what is on screen. The slots after the context are filled from
     * the identifier field, username field, password field, pin field and then the access token.
     * If no branch matches, nothing is sent.
     */
    private fun loginAction() {
        hideKeyboard(requireView())
        // Facebook path: the credential choice and the Facebook button are both visible and a
        // token exists. Only the token is sent, with every field slot null.
        if (selectCredentialGroup?.visibility == View.VISIBLE && facebookButton?.visibility == View.VISIBLE) {
            (AccessToken.getCurrentAccessToken())?.let {
                viewModel.submitBtn(requireContext(), null, null, null, null, AccessToken.getCurrentAccessToken()?.token)
                return
            }
        }
        when {
            // Username and password visible with pin hidden, as set by showUserPswLayout. For
            // example, user "anna" and password "x1" become (null, "anna", "x1", null,
            // token-or-null).
            setupPasswEdtLayout?.visibility == View.VISIBLE && setupUsrNameEdtLayout?.visibility == View.VISIBLE && setupPinCodeEdtLayout?.visibility != View.VISIBLE -> {
                viewModel.submitBtn(
                    requireContext(),
                    null,
                    setupUsrNameFieldEdt?.text?.toString(),
                    setupPasswFieldEdt?.text?.toString(),
                    null,
                    if (facebookButton?.visibility == View.VISIBLE) AccessToken.getCurrentAccessToken()?.token else null
                )
                return
            }
            // Pin field alone, as set by showLincCodeLayout. Only the pin text is sent.
            setupPasswEdtLayout?.visibility != View.VISIBLE && setupUsrNameEdtLayout?.visibility != View.VISIBLE && setupPinCodeEdtLayout?.visibility == View.VISIBLE -> {
                viewModel.submitBtn(
                    requireContext(),
                    null,
                    null,
                    null,
                    setupPinCodeFieldEdt?.text?.toString(),
                    if (facebookButton?.visibility == View.VISIBLE) AccessToken.getCurrentAccessToken()?.token else null
                )
                return
            }
            // Identifier field alone, as set by showPidLayout. Only the identifier text is sent.
            setupPidEdtLayout?.visibility == View.VISIBLE && setupPasswEdtLayout?.visibility != View.VISIBLE && setupUsrNameEdtLayout?.visibility != View.VISIBLE && setupPinCodeEdtLayout?.visibility != View.VISIBLE -> {
                viewModel.submitBtn(
                    requireContext(),
                    setupPidFieldEdt?.text?.toString(),
                    null,
                    null,
                    null,
                    if (facebookButton?.visibility == View.VISIBLE) AccessToken.getCurrentAccessToken()?.token else null
                )
                return
            }
        }
    }

    /**
     * The credential-type buttons and the registration button only notify the view model. The
     * resulting state change redraws the screen.
     */
    private fun initSelectCredentialViews(view: View) {
        usrPswBtn = view.findViewById(R.id.mob_login_select_credential_usr_psw_btn)
        usrPinCodeBtn = view.findViewById(R.id.mob_login_select_credential_pin_code_btn)

        inAppRegistrationGroup = view.findViewById(R.id.mob_login_select_credential_create_account_group)
        inAppRegistrationBtn = view.findViewById(R.id.mob_login_select_credential_create_account)
        inAppRegistrationBtn?.setOnClickListener {
            viewModel.selectInAppRegistration()
        }

        usrPswBtn?.setOnClickListener { viewModel.selectUsrPswType() }
        usrPinCodeBtn?.setOnClickListener { viewModel.selectPinCodeType() }
    }

    /**
     * The helper builds and keeps the creation form. Countries are fetched from the view model
     * only when the helper calls the lambda, and the resulting LiveData list is handed back to the
     * helper.
     */
    private fun initCreateAccountViews(view: View) {
        createAccountHelper.formEmailStuff(requireContext(), view)
        createAccountHelper.formUsernameStuff(requireContext(), view)
        createAccountHelper.formPswStuff(requireContext(), view)
        createAccountHelper.formPswConfirmStuff(requireContext(), view)
        createAccountHelper.formSubmitBtnStuff(view)
        createAccountHelper.formCountryStuff(view) { viewModel.getCountries() }
        viewModel.getCountriesLiveData().observe(viewLifecycleOwner, Observer { countries ->
            createAccountHelper.showCountries(requireContext(), countries)
        })

        createAccountHelper.submitBtn?.setOnClickListener {
            sendCreateAccount()
        }
    }

    /**
     * Initial bindings for the verify form. showVerifyAccountLayout and
     * showResetPasswordVerifyAccountLayout later replace the submit and request-code listeners.
     */
    private fun initVerifyAccountViews(view: View) {
        verifyAccountHelper.formCodeStuff(requireContext(), view)
        verifyAccountHelper.formRequestCodeTimerText(view)
        verifyAccountHelper.codeEdit?.let { painterViewBase?.paintHoveredElseCardBodyTextAccent(it) }
        verifyAccountHelper.formSubmitBtnStuff(view)?.setOnClickListener {
            val codeStr = verifyAccountHelper.codeEdit?.text?.toString()
            val subscriberId = createAccountHelper.getId()
            // Nothing is sent until a code is typed and createAccountHelper holds a subscriber id.
            // That id is set when a SUBSCRIBER_CREATED info message arrives.
            if (!codeStr.isNullOrEmpty() && subscriberId != null) {
                viewModel.sendVerifyCode(subscriberId, codeStr)
            }
        }
        verifyAccountHelper.formRequestCodeBtn(null, view)?.let { viewFabric.mobBaseViewPainter.paintEnableElseCardBodyTextAccent(it) }
        verifyAccountHelper.formErrorView(view)
        val goCreateBtn = verifyAccountHelper.formGoCreateBtn(view)
        goCreateBtn?.let { viewFabric.mobBaseViewPainter.paintEnableElseCardBodyTextAccent(it) }
        // Starts registration again from empty verify and creation forms.
        goCreateBtn?.setOnClickListener {
            verifyAccountHelper.clearAllFields()
            createAccountHelper.clearAllFields()
            viewModel.selectInAppRegistration()
        }
    }

    private fun initResetPasswordBeginViews(view: View) {
        resetPasswordBeginHelper.formEmailStuff(requireContext(), view)
        resetPasswordBeginHelper.formSubmitBtnStuff(view)

        // Leaves password reset by returning to the username and password type.
        resetPasswordBeginHelper.clickHereBtn?.setOnClickListener {
            viewModel.selectUsrPswType()
        }

        resetPasswordBeginHelper.submitBtn?.setOnClickListener {
            sendResetPasswordAccountData()
        }
    }

    private fun initResetPasswordChangePasswordViews(view: View) {
        changePasswordHelper.formPswStuff(requireContext(), view)
        changePasswordHelper.formPswConfirmStuff(requireContext(), view)
        changePasswordHelper.formSubmitBtnStuff(view)

        // A missing field gives an empty string, so updatePassword always receives a non-null
        // value.
        changePasswordHelper.submitBtn?.setOnClickListener {
            val pswd: String = changePasswordHelper.pswEdit?.text?.toString() ?: ""

            updatePassword(pswd)
        }
    }

    /**
     * Only called from the change-password submit click, so submitBtn has already been bound when
     * the !! runs.
     */
    private fun updatePassword(password: String) {
        hideKeyboard(changePasswordHelper.submitBtn!!)
        viewModel.updatePassword(password)
    }

    /**
     * Sends the subscriber data collected by the creation form, after hiding the keyboard from its
     * submit button.
     */
    private fun sendCreateAccount() {
        hideKeyboard(createAccountHelper.submitBtn!!)
        viewModel.sendCreateAccount(createAccountHelper.subscriber)
    }

    /**
     * Sends the subscriber built by the reset-begin form, after hiding the keyboard from its
     * submit button.
     */
    private fun sendResetPasswordAccountData() {
        hideKeyboard(resetPasswordBeginHelper.submitBtn!!)
        viewModel.sendResetPasswordAccountData(resetPasswordBeginHelper.getSubscriber())
    }

    /**
     * Clicking a theme button posts that theme to the theme observable before telling the view
     * model. Focusing a theme button shows only that theme's preview image.
     */
    private fun initThemeSelectViews(view: View) {
        welcomeTxt = view.findViewById(R.id.mob_login_welcome_tv)
        darkThemeImg = view.findViewById(R.id.mob_login_welcome_dark_theme_img)
        lightThemeImg = view.findViewById(R.id.mob_login_welcome_light_theme_img)
        lightThemeBtn = view.findViewById(R.id.mob_login_welcome_light_theme_btn)
        darkThemeBtn = view.findViewById(R.id.mob_login_welcome_dark_theme_btn)

        darkThemeBtn?.setOnClickListener {
            getThemeObservable()!!.getThemeDataForPost().value = AppTheme.MOBILE_DARK_DEFAULT_THEME
            viewModel.selectTheme()
        }
        darkThemeBtn?.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                SPlog.d("StbLoginFragment", "darkThemeBtn focus")
                darkThemeImg?.visibility = View.VISIBLE
                lightThemeImg?.visibility = View.GONE
            }
        }
        lightThemeBtn?.setOnClickListener {
            getThemeObservable()!!.getThemeDataForPost().value = AppTheme.MOBILE_LIGHT_DEFAULT_THEME
            viewModel.selectTheme()
        }
        lightThemeBtn?.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                SPlog.d("StbLoginFragment", "lightThemeBtn focus $lightThemeImg $darkThemeImg")
                lightThemeImg?.visibility = View.VISIBLE
                darkThemeImg?.visibility = View.GONE
            }
        }
    }

    /**
     * The submit button only tells the view model that the toa screen was accepted. The body text
     * scrolls inside its view.
     */
    private fun initToaViews(view: View) {
        toaGroup = view.findViewById(R.id.mob_login_toa_group)

        val toaSubmitBtn: AppCompatButton? = view.findViewById(R.id.mob_login_toa_submit_btn)
        toaSubmitBtn?.setOnClickListener {
            viewModel.submitToa()
        }

        val tvTos: AppCompatTextView? = view.findViewById(R.id.mob_login_toa_header_tv)

        toaTV = view.findViewById(R.id.mob_login_toa_tv)
        toaSubjectTV = view.findViewById(R.id.mob_login_toa_subject)
        toaTV?.movementMethod = ScrollingMovementMethod.getInstance()
    }

    /**
     * The security submit button is enabled by checkIsButtonsEnabled through the shared
     * textWatcher. IME send on the code field goes to the same action.
     */
    private fun initSecurityViews(view: View) {
        securityGroup = view.findViewById(R.id.mob_login_security_group)

        securityCodeEdtLayout = view.findViewById(R.id.mob_login_security_code_input)
        securityCodeEdtLayout?.setEndIconTintList(ColorStateList(arrayOf(intArrayOf()), intArrayOf(context?.getColorFromAttr(R.attr.custom_theme_body_text_color)!!)))

        securityCodeEdt = view.findViewById(R.id.mob_login_security_code)
        securityCodeEdt?.setOnEditorActionListener(onSecurityCodeSubmit)
        securityCodeEdt?.addTextChangedListener(textWatcher)

        securityCodeDescriptionTxt = view.findViewById(R.id.mob_login_security_description)
        securityCodeDescriptionTxt2 = view.findViewById(R.id.mob_login_security_description2)
        securityCodeErrorTxt = view.findViewById(R.id.mob_login_security_error_tv)
        securityCodeErrorTxt?.movementMethod = ScrollingMovementMethod.getInstance()

        securitySubmitBtn = view.findViewById(R.id.mob_login_security_submit_btn)
        securitySubmitBtn?.setOnClickListener {
            securityCodeAction()
        }
    }

    /**
     * The code is read as typed and may be null or empty. IME send reaches this without checking
     * whether the button is enabled.
     */
    private fun securityCodeAction() {
        hideKeyboard(requireView())
        val securityCodeStr = securityCodeEdt?.text?.toString()
        viewModel.sendSecurityCode(securityCodeStr)
    }

    /**
     * Null values are ignored, so the screen keeps its last layout until a real state arrives.
     */
    private fun initUser() {
        viewModel.loginState.observe(viewLifecycleOwner, Observer { data ->
            if (data != null) {
                changeUIState(data)
            }
        })
    }

    /**
     * Calls router.clearPushDirection for every state except BEGIN, PROFILE_SELECTED, REQUEST and
     * SUCCESS. For example, THEME_SELECT clears it and REQUEST leaves it alone.
     */
    private fun clearPushDirectionIfNotLogined(data: LoginModelLogicResult) {
        val state = data.loginDomainState
        if (
            state != LoginModel.LoginDomainState.BEGIN
            &&
            state !is LoginModel.LoginDomainState.PROFILE_SELECTED
            &&
            state !is LoginModel.LoginDomainState.REQUEST
            &&
            state != LoginModel.LoginDomainState.SUCCESS
        ) {
            router?.clearPushDirection()
        }
    }

    /**
     * Renders one state. It cancels any delayed credentials layout, clears the screen, hides the
     * keyboard and shows the logo, then calls the show method for the state.
     */
    private fun changeUIState(data: LoginModelLogicResult) {
        val state = data.loginDomainState
        credentialsHandler.removeCallbacksAndMessages(null)
        // When the verify group is already on screen and the new state is still registration
        // Verify, the screen is not cleared. The typed code and timer stay in place while only the
        // texts and listeners are refreshed.
        if (!(verifyAccountGroup?.visibility == View.VISIBLE && state is LoginModel.LoginDomainState.IN_APP_REGISTRATION && (state.inAppState is InAppState.Verify))) {
            hideAll()
        }
        hideKeyboard(requireView())
        // Made visible for every state; the TOA branch below hides it again.
        appLogo?.visibility = View.VISIBLE
        clearPushDirectionIfNotLogined(data)
        when (state) {
            LoginModel.LoginDomainState.BEGIN -> showBeginLayout()
            LoginModel.LoginDomainState.THEME_SELECT -> showThemeSelectLayout()
            // Opens featureChecker's first navigation item. If either is missing, nothing happens
            // and the screen stays cleared.
            LoginModel.LoginDomainState.PROFILE_SELECTED ->
                featureChecker?.firstNavigationItem?.let { router?.moveTo(it, false) }
            // No layout is shown for SUCCESS. The screen stays cleared while profiles are loaded.
            LoginModel.LoginDomainState.SUCCESS ->
                viewModel.loadProfiles()
            is LoginModel.LoginDomainState.PROVIDER -> {
                showPidLayout()
                showMessageBlock(state.loginStateErrorBlock, data.code, data.errorMessage, data.loginErrorType)
                showBackButton(state.showBackButton)
            }
            is LoginModel.LoginDomainState.REQUEST -> {
                progressBarVisibility(true)
            }
            is LoginModel.LoginDomainState.CREDENTIALS_TYPE_SELECTION -> {
                // The layout appears 50 ms later, while the back button is set at once. A newer
                // state arriving within that time cancels the delayed layout.
                credentialsHandler.postDelayed({ showCredentialsLayout(state.isInAppEnable, state.socialLoginDto) }, 50)
                showBackButton(state.showBackButton)
            }
            is LoginModel.LoginDomainState.IN_APP_REGISTRATION -> {
                // The back button is hidden here, but showCreateAccountLayout shows it again.
                // Creating therefore ends with back visible, while Verify keeps it hidden.
                showBackButton(false)
                if (state.inAppState is InAppState.Creating) {
                    showCreateAccountLayout(state.loginStateErrorBlock)
                } else {
                    // Any non-Creating sub-state is shown as verify. The safe casts give null
                    // timer and register data when the sub-state is not Verify.
                    showVerifyAccountLayout(state.loginStateErrorBlock, (state.inAppState as? InAppState.Verify)?.codeTimeRetrieve, (state.inAppState as? InAppState.Verify)?.registerData, state.subscriber)
                }
            }
            is LoginModel.LoginDomainState.CREDENTIALS_US_PSW -> {
                // Entering username and password empties the reset-begin form, so an abandoned
                // reset does not leave old input behind.
                resetPasswordBeginHelper.clearAllFields()

                showUserPswLayout(state.isResetPasswordAvailable)
                showMessageBlock(state.loginStateErrorBlock, data.code, data.errorMessage, data.loginErrorType)
            }
            is LoginModel.LoginDomainState.CREDENTIALS_LINK -> {
                showLincCodeLayout()
                showMessageBlock(state.loginStateErrorBlock, data.code, data.errorMessage, data.loginErrorType)
            }
            is LoginModel.LoginDomainState.SECURITY_CODE -> {
                showSecurityCodeLayout()
                showMessageBlock(state.loginStateErrorBlock, data.code, data.errorMessage, data.loginErrorType)
            }
            is LoginModel.LoginDomainState.TOA -> {
                // The toa screen runs full-screen: logo, name and back button are hidden after the
                // layout is shown.
                showToaLayout(state.toaAnnouncement)
                appLogo?.visibility = View.INVISIBLE
                appName?.visibility = View.INVISIBLE
                backBtn?.visibility = View.GONE
            }
            is LoginModel.LoginDomainState.Forgot_Password ->
                when (state.passwordState) {
                    is ForgotPasswordState.Begin -> {
                        // A new reset starts with empty verify and change forms.
                        showBackButton(true)
                        verifyAccountHelper.clearAllFields()
                        changePasswordHelper.clearAllFields()
                        showForgotPasswordBeginState(state.loginStateErrorBlock)
                    }
                    is ForgotPasswordState.ChangePassword -> {
                        showBackButton(true)
                        showResetPasswordChangeLayout(state.loginStateErrorBlock)
                    }
                    is ForgotPasswordState.Verify -> {
                        // A missing spamTimeStart counts as 0 in the retry-time calculation.
                        showBackButton(false)
                        showResetPasswordVerifyAccountLayout(
                            state.loginStateErrorBlock,
                            (state.passwordState as? ForgotPasswordState.Verify)?.remainsSeconds,
                            (state.passwordState as? ForgotPasswordState.Verify)?.email,
                            (state.passwordState as? ForgotPasswordState.Verify)?.spamTimeStart ?: 0,
                            (state.passwordState as? ForgotPasswordState.Verify)?.registerData
                        )
                    }
                }
            else -> {}
        }
    }

    /**
     * Showing the back button also returns focus to the key handler, so the hardware back key
     * reaches globalHandlerKeyFrameLayout.
     */
    private fun showBackButton(show: Boolean) {
        backBtn?.visibility = if (show) View.VISIBLE else View.GONE
        if (show) {
            keyHandlerKeyFrameLayout?.requestFocus()
        }
    }

    /**
     * The message text is chosen in this order: the block's own message, then the message
     * argument, then a default message for the error type. The type itself is taken from
     * loginErrorType first and the block's internalError second. If no non-empty text is found,
     * the message view is hidden.
     */
    private fun showMessageBlock(loginStateErrorBlock: LoginModel.LoginStateErrorBlock?, code: String?, message: String?, loginErrorType: InternalErrorResult?) {
        SPlog.d("MobileLoginFragment", " spamBlock errorCode ${loginStateErrorBlock?.errorCode} message ${loginStateErrorBlock?.errorMessage} spamBlockTime ${loginStateErrorBlock?.spamBlockTime}")
        // When the block asks for hidden errors, the spam countdown below is skipped too, and
        // submit visibility is left as it was.
        if (loginStateErrorBlock?.hideErrorMessage == true) {
            setupErrorMessageTxt?.visibility = View.GONE
            setupErrorCodeTxt?.visibility = View.GONE
            securityCodeErrorTxt?.text = null
        } else {
            var errorMessage = loginStateErrorBlock?.errorMessage
            if (errorMessage == null || errorMessage.isEmpty()) {
                errorMessage = message
                if (errorMessage == null || errorMessage.isEmpty()) {
                    val type = loginErrorType ?: loginStateErrorBlock?.internalError
                    errorMessage = if (type != null) ErrorMessageUtils.getDefaultErrorMessage(requireContext(), type, null) else null
                }
            }

            val serialNumber = viewModel.getSerialNumber()

            // Here the code argument wins over the block's code. The visible code at errorCode
            // below uses the opposite order.
            val errorCodeFull = code ?: loginStateErrorBlock?.errorCode
            if (errorCodeFull?.isNotEmpty() == true) {
                // A serial line is added only when a code exists and a message exists. For
                // example, "Wrong password" with code "401" becomes "Wrong password", a new line,
                // then the serial_number_line text and the serial. A null message stays null.
                errorMessage = if (errorMessage.isNullOrEmpty()) {
                    errorMessage
                } else {
                    "$errorMessage\n"
                }
                if (errorMessage != null) {
                    errorMessage += requireContext().getString(R.string.serial_number_line) + serialNumber
                }
            }
            if (errorMessage != null) {
                setupErrorMessageTxt?.text = errorMessage
                setupErrorMessageTxt?.visibility = View.VISIBLE
                // The security screen shows the same combined text, so whichever layout is visible
                // gets the error.
                securityCodeErrorTxt?.text = errorMessage
            } else {
                setupErrorMessageTxt?.visibility = View.GONE
                securityCodeErrorTxt?.text = null
            }

            val errorCode = loginStateErrorBlock?.errorCode ?: code
            if (errorCode != null) {
                setupErrorCodeTxt?.text = errorCode
                setupErrorCodeTxt?.visibility = View.VISIBLE
            } else {
                setupErrorCodeTxt?.visibility = View.GONE
            }

            // Starting a spam block hides submit and back, disables the setup fields and starts a
            // countdown built from four localized templates.
            if (loginStateErrorBlock?.spamBlockTime != null) {
                setupSpamTxt?.visibility = View.VISIBLE
                submitBtn?.visibility = View.INVISIBLE
                isBackToPrevState = false
                backBtn?.visibility = View.INVISIBLE
                spamTimeRefresher = SpamTimeRefresher(
                    setupSpamTxt!!,
                    getString(R.string.login_spam_block_error_text_with_seconds),
                    getString(R.string.login_spam_block_error_text_with_minutes),
                    getString(R.string.login_spam_block_error_text_with_hours),
                    getString(R.string.login_spam_block_error_text_default),
                    onBlockSpamTimeFinished
                )

                val currentDate = System.currentTimeMillis()

                // spamBlockTime is in seconds, and the time elapsed since spamBlockTimeStart is
                // converted from milliseconds. A block of 300 s that started 120000 ms ago leaves
                // 300 - 120 = 180 s. A missing start counts as no elapsed time.
                val timeoutSeconds = (loginStateErrorBlock.spamBlockTime ?: 0) -
                    ((currentDate - (loginStateErrorBlock.spamBlockTimeStart ?: currentDate)) / 1000)
                disableEditTextFields()
                if (timeoutSeconds > 0L) {
                    spamTimeRefresher?.startTimer(timeoutSeconds)
                } else {
                    // An expired block is finished at once, which shows submit and re-enables the
                    // fields without a timer.
                    onBlockSpamTimeFinished.onFinished()
                }
            } else {
                submitBtn?.visibility = View.VISIBLE
                isBackToPrevState = true
            }
        }
    }

    /**
     * The group is shown even when the announcement or its tokens are null. In that case the
     * method returns before setting any text, so earlier text stays.
     */
    private fun showToaLayout(toaMessage: LoginAnnouncement?) {
        toaGroup?.visibility = View.VISIBLE
        val tokens = toaMessage?.tokens ?: return

        val subject = toaMessage.subject
        val message = toaMessage.message
        // Subject and message each go through formAnnouncementMessage with the same tokens. A null
        // part sets its view to null text.
        toaTV?.text = message?.let { formAnnouncementMessage(it, tokens) }
        toaSubjectTV?.text = subject?.let { formAnnouncementMessage(it, tokens) }
    }

    /**
     * Only IME_ACTION_SEND is consumed. Any other action returns false so the editor keeps its
     * default behaviour.
     */
    private val onLoginSubmit = TextView.OnEditorActionListener { _, actionId, _ ->
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            loginAction()
            return@OnEditorActionListener true
        }
        return@OnEditorActionListener false
    }

    /**
     * Clears through each layout's editText. Every clear fires textWatcher.
     */
    fun clearEditTexts() {
        setupPinCodeEdtLayout?.editText?.text?.clear()
        setupUsrNameEdtLayout?.editText?.text?.clear()
        setupPasswEdtLayout?.editText?.text?.clear()
        setupPidEdtLayout?.editText?.text?.clear()
    }

    private val onSecurityCodeSubmit = TextView.OnEditorActionListener { _, actionId, _ ->
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            securityCodeAction()
            return@OnEditorActionListener true
        }
        return@OnEditorActionListener false
    }

    /**
     * Back is shown directly here, not through showBackButton, so focus is not moved.
     */
    private fun showSecurityCodeLayout() {
        securityGroup?.visibility = View.VISIBLE
        backBtn?.visibility = View.VISIBLE
        isBackToPrevState = true
        checkIsButtonsEnabled()
    }

    /**
     * Pin-only layout. loginAction and checkIsButtonsEnabled both rely on only the pin field being
     * visible here.
     */
    private fun showLincCodeLayout() {
        setupGroup?.visibility = View.VISIBLE
        setupPasswEdtLayout?.visibility = View.GONE
        setupPidEdtLayout?.visibility = View.GONE
        setupTitleView?.text = resources.getString(R.string.mob_login_setup_your_application)
        setupTitleView?.visibility = View.VISIBLE
        setupPinCodeEdtLayout?.visibility = View.VISIBLE
        setupUsrNameEdtLayout?.visibility = View.GONE
        setupPidHintCodeTxt?.visibility = View.GONE
        setupCredHintCodeTxt?.setText(R.string.mob_login_credentials_pin_hint)
        setupCredHintCodeTxt?.visibility = View.VISIBLE
        isBackToPrevState = true
        backBtn?.visibility = View.VISIBLE
        checkIsButtonsEnabled()
    }

    /**
     * The title is made INVISIBLE, not GONE, so it keeps its space in the layout. The
     * forgot-password link appears only when the state allows a reset.
     */
    private fun showUserPswLayout(isResetPasswordEnabled: Boolean) {
        setupGroup?.visibility = View.VISIBLE
        setupPasswEdtLayout?.visibility = View.VISIBLE
        setupPidEdtLayout?.visibility = View.GONE
        setupTitleView?.visibility = View.INVISIBLE
        setupTitleView?.text = resources.getString(R.string.mob_login_setup_your_application)
        setupPinCodeEdtLayout?.visibility = View.GONE
        setupUsrNameEdtLayout?.visibility = View.VISIBLE
        setupPidHintCodeTxt?.visibility = View.GONE
        setupCredHintCodeTxt?.visibility = View.GONE
        appName?.text = signInString
        setupForgotPasswordGroup?.visibility = if (isResetPasswordEnabled) View.VISIBLE else View.GONE
        backBtn?.visibility = View.VISIBLE
        isBackToPrevState = true

        checkIsButtonsEnabled()
    }

    /**
     * An error block is shown by the reset form helper. Without one, the helper's error view is
     * hidden.
     */
    private fun showForgotPasswordBeginState(loginStateErrorBlock: LoginModel.LoginStateErrorBlock?) {
        isBackToPrevState = true
        if (loginStateErrorBlock != null) {
            resetPasswordBeginHelper.showError(loginStateErrorBlock.internalError, loginStateErrorBlock.errorMessage)
        } else {
            resetPasswordBeginHelper.hideError()
        }

        backBtn?.visibility = View.VISIBLE
        appName?.text = resetPasswordString
        resetPasswordGroup?.visibility = View.VISIBLE
    }

    /**
     * Identifier-only layout. Back visibility is set afterwards by changeUIState from the state's
     * showBackButton.
     */
    private fun showPidLayout() {
        setupGroup?.visibility = View.VISIBLE
        setupPasswEdtLayout?.visibility = View.GONE
        setupPidEdtLayout?.visibility = View.VISIBLE
        setupTitleView?.text = resources.getString(R.string.mob_login_provider_identification)
        setupTitleView?.visibility = View.VISIBLE
        setupPinCodeEdtLayout?.visibility = View.GONE
        setupUsrNameEdtLayout?.visibility = View.GONE
        setupPidHintCodeTxt?.visibility = View.VISIBLE
        setupCredHintCodeTxt?.visibility = View.GONE
        isBackToPrevState = true
        checkIsButtonsEnabled()
    }

    /**
     * The Facebook logout and the application id and client token are applied before the button is
     * made visible, so the button uses this configuration. The identifier field is refilled and
     * stored login data is cleared on every entry.
     */
    private fun showCredentialsLayout(isInAppEnable: Boolean, socialLoginDto: SocialLoginDto) {
        inAppRegistrationGroup?.visibility = if (isInAppEnable) View.VISIBLE else View.GONE
        if (socialLoginDto.isNeedLogOutFacebook) {
            LoginManager.getInstance().logOut()
        }
        if (socialLoginDto.isFacebookEnabled) {
            socialLoginDto.appId?.let { appId -> FacebookSdk.setApplicationId(appId) }
            socialLoginDto.clientToken?.let { token -> FacebookSdk.setClientToken(token) }
            facebookButton?.visibility = View.VISIBLE
        } else {
            facebookButton?.visibility = View.GONE
        }
        selectCredentialGroup?.visibility = View.VISIBLE
        isBackToPrevState = true
        loadPID()

        viewModel.clearStoredLoginData()

        if (viewModel.isNoraGo()) {
            backBtn?.visibility = View.VISIBLE
        }
    }

    /**
     * Uses the same identifier refill and clearing of stored login data as the credential choice.
     * The creation form shows or hides its error from the block.
     */
    private fun showCreateAccountLayout(loginStateErrorBlock: LoginModel.LoginStateErrorBlock?) {
        isBackToPrevState = true
        loadPID()
        viewModel.clearStoredLoginData()

        backBtn?.visibility = View.VISIBLE
        appName?.text = createAccountString
        if (loginStateErrorBlock != null) {
            createAccountHelper.showError(loginStateErrorBlock.internalError, loginStateErrorBlock.errorMessage)
        } else {
            createAccountHelper.hideError()
        }

        createAccountGroup?.visibility = View.VISIBLE
    }

    /**
     * Both listeners are set again on every call because the password-reset verify layout installs
     * different ones on the same helper.
     */
    private fun showVerifyAccountLayout(
        loginStateErrorBlock: LoginModel.LoginStateErrorBlock?,
        codeTimeRetrieve: Long?,
        registerData: RegisterData?,
        subscriber: Subscriber?
    ) {
        verifyAccountHelper.submitBtn?.setOnClickListener {
            val codeStr = verifyAccountHelper.codeEdit?.text?.toString()
            val subscriberId = createAccountHelper.getId()
            if (!codeStr.isNullOrEmpty() && subscriberId != null) {
                viewModel.sendVerifyCode(subscriberId, codeStr)
            }
        }
        // Requesting a new code needs the stored subscriber id. The helper's timer starts only
        // when that id exists.
        verifyAccountHelper.requestCodeBtn?.setOnClickListener {
            val id = createAccountHelper.getId()
            if (id != null) {
                viewModel.retrieveVerifyCode(id)
                verifyAccountHelper.startTimer(null)
            }
        }
        isBackToPrevState = false

        verifyAccountHelper.hintTitle?.text = getString(R.string.mob_login_verify_account_hint, subscriber?.email ?: "")
        verifyAccountHelper.createAccountBtn?.text = context?.getString(R.string.stb_login_create_account)

        // Picks the unit word. HOUR with timedValue above 1 gives hours, and HOUR with 1 gives
        // hour. Any other period gives minutes or minute the same way. A null value counts as 0
        // and takes the singular.
        val scaleText = if (registerData?.timePeriod == TimePeriod.HOUR) {
            if ((registerData.timedValue ?: 0) > 1) {
                getString(R.string.hours)
            } else {
                getString(R.string.hour)
            }
        } else {
            if ((registerData?.timedValue ?: 0) > 1) {
                getString(R.string.minutes)
            } else {
                getString(R.string.minute)
            }
        }

        verifyAccountHelper.hintExpired?.let {
            it.text = getString(R.string.mob_login_verify_account_hint_expired, registerData?.timedValue, scaleText)
        }
        verifyAccountHelper.hintExpired?.visibility = View.VISIBLE

        verifyAccountHelper.createAccountBtn?.setOnClickListener {
            verifyAccountHelper.clearAllFields()
            createAccountHelper.clearAllFields()
            viewModel.selectInAppRegistration()
        }

        if (loginStateErrorBlock != null) {
            verifyAccountHelper.showError(loginStateErrorBlock.internalError, loginStateErrorBlock.errorMessage, loginStateErrorBlock.spamBlockTime)
        } else {
            verifyAccountHelper.hideErrorBlock()
        }

        // Here codeTimeRetrieve is a timestamp. The timer restarts only if the last code was
        // requested less than 60000 ms ago, and a null value counts as 0, so no timer starts.
        if ((System.currentTimeMillis() - (codeTimeRetrieve ?: 0)) < 60_000) {
            verifyAccountHelper.startTimer(null)
        }

        appName?.text = verifyAccountString
        verifyAccountGroup?.visibility = View.VISIBLE
    }

    /**
     * Reuses the account verify form for password reset and rebinds submit, the secondary button
     * and request-code to the reset actions.
     */
    private fun showResetPasswordVerifyAccountLayout(
        loginStateErrorBlock: LoginModel.LoginStateErrorBlock?,
        codeTimeRetrieve: Long?,
        email: String?,
        spamTimeStart: Long,
        registerData: RegisterData?
    ) {
        verifyAccountHelper.submitBtn?.setOnClickListener {
            val codeStr = verifyAccountHelper.codeEdit?.text?.toString()
            if (!codeStr.isNullOrEmpty()) {
                viewModel.confirmResetPasswordVerifyCode(codeStr)
            }
        }
        verifyAccountHelper.createAccountBtn?.text = context?.getString(R.string.reset_password)
        verifyAccountHelper.createAccountBtn?.setOnClickListener {
            verifyAccountHelper.clearAllFields()
            resetPasswordBeginHelper.clearAllFields()

            viewModel.pressBackBtn()
        }
        verifyAccountHelper.requestCodeBtn?.setOnClickListener {
            // Unlike account verification, this disables the request button through the helper
            // instead of starting its timer.
            viewModel.retrievePasswordVerifyCode()
            verifyAccountHelper.disableRequestBtn()
        }

        isBackToPrevState = false

        verifyAccountHelper.hintTitle?.text = getString(R.string.reset_password_verify_hint, email)

        val scaleText = if (registerData?.timePeriod == TimePeriod.HOUR) {
            if ((registerData.timedValue ?: 0) > 1) {
                getString(R.string.hours)
            } else {
                getString(R.string.hour)
            }
        } else {
            if ((registerData?.timedValue ?: 0) > 1) {
                getString(R.string.minutes)
            } else {
                getString(R.string.minute)
            }
        }

        verifyAccountHelper.hintExpired?.let {
            it.text = getString(R.string.mob_login_verify_account_hint_expired, registerData?.timedValue, scaleText)
        }
        verifyAccountHelper.hintExpired?.visibility = View.VISIBLE

        // A too-many-code-requests error leaves the error block untouched: it is neither shown nor
        // hidden here.
        if (loginStateErrorBlock?.internalError != InternalErrorResult.PASSWORD_RESET_TOO_MANY_NEW_CODE_REQUEST) {
            if (loginStateErrorBlock != null) {
                verifyAccountHelper.showError(loginStateErrorBlock.internalError, loginStateErrorBlock.errorMessage, loginStateErrorBlock.spamBlockTime)
            } else {
                verifyAccountHelper.hideErrorBlock()
            }
        }

        // Here codeTimeRetrieve is added to spamTimeStart as a length in milliseconds. With a
        // start 20000 ms ago and a length of 60000, 40000 ms remain and the timer starts with that
        // value.
        val retrieveWaitingTime = spamTimeStart + (codeTimeRetrieve ?: 0)
        val validtoRetrieve = retrieveWaitingTime - System.currentTimeMillis()

        if (validtoRetrieve > 0) {
            verifyAccountHelper.startTimer(validtoRetrieve)
        }

        appName?.text = verifyAccountString
        verifyAccountGroup?.visibility = View.VISIBLE
    }

    /**
     * Shows the change-password form with back visible and switches the title to the
     * change-password string.
     */
    private fun showResetPasswordChangeLayout(loginStateErrorBlock: LoginModel.LoginStateErrorBlock?) {
        isBackToPrevState = true
        if (loginStateErrorBlock != null) {
            changePasswordHelper.showError(loginStateErrorBlock.internalError, loginStateErrorBlock.errorMessage)
        } else {
            changePasswordHelper.hideError()
        }

        backBtn?.visibility = View.VISIBLE
        appName?.text = changePasswordString
        changePasswordGroup?.visibility = View.VISIBLE
    }

    /**
     * Fills the identifier field from the view model. The text change runs textWatcher, so submit
     * is re-evaluated.
     */
    private fun loadPID() {
        setupPidFieldEdt?.setText(viewModel.getPID(), TextView.BufferType.EDITABLE)
    }

    /**
     * Focusing the light button runs its focus listener, so the light preview image shows first.
     */
    private fun showThemeSelectLayout() {
        welcomeTxt?.visibility = View.VISIBLE
        SPlog.d("StbFragment", "showThemeSelectLayout() $welcomeGroup ")
        welcomeGroup?.visibility = View.VISIBLE
        lightThemeBtn?.requestFocus()
    }

    private fun showBeginLayout() {
        progressBarVisibility(true)
    }

    /**
     * Showing the progress bar also hides the back button. Hiding it leaves back as it is.
     */
    private fun progressBarVisibility(visible: Boolean) {
        if (visible) {
            progressBar?.visibility = View.VISIBLE
            backBtn?.visibility = View.GONE
        } else {
            progressBar?.visibility = View.GONE
        }
    }

    /**
     * Does not touch backBtn, appLogo, the Facebook button or inAppRegistrationGroup. Each show
     * method sets those itself when it needs them.
     */
    private fun hideAll() {
        welcomeTxt?.visibility = View.GONE
        isBackToPrevState = false
        progressBarVisibility(false)
        welcomeGroup?.visibility = View.GONE
        setupForgotPasswordGroup?.visibility = View.GONE
        setupCredHintCodeTxt?.visibility = View.GONE
        selectCredentialGroup?.visibility = View.GONE
        createAccountGroup?.visibility = View.GONE
        verifyAccountGroup?.visibility = View.GONE
        resetPasswordGroup?.visibility = View.GONE
        changePasswordGroup?.visibility = View.GONE
        setupGroup?.visibility = View.GONE
        toaGroup?.visibility = View.GONE
        securityGroup?.visibility = View.GONE
        appName?.text = appNameString
    }

    /**
     * Removing the pending posts stops a delayed credentials layout from touching views after they
     * are destroyed.
     */
    override fun onDestroyView() {
        tracker.stopTracking()
        credentialsHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    /**
     * Releases the login subcomponent in the application after the fragment itself is destroyed,
     * not just its view.
     */
    override fun onDestroy() {
        super.onDestroy()
        (activity?.application as AppTordanor).subComponents.releaseLoginComponent()
    }

    /**
     * Called when the countdown ends, or directly from showMessageBlock when the block has already
     * expired. Either way submit and the fields come back.
     */
    private val onBlockSpamTimeFinished = object : SpamTimeRefresher.OnBlockSpamTimeFinished {
        override fun onFinished() {
            submitBtn?.visibility = View.VISIBLE
            if (viewModel.isNoraGo()) {
                backBtn?.visibility = View.VISIBLE
            }
            isBackToPrevState = true
            enableEditTextFields()
        }
    }

    /**
     * A null or hidden field counts as not empty, so it never blocks submit. Only a visible field
     * with no text does.
     */
    private fun isEditTextEmpty(editText: TextInputEditText?): Boolean {
        editText?.let {
            if (it.visibility == View.VISIBLE && it.text.toString().isEmpty()) {
                return true
            }
        }
        return false
    }

    /**
     * Shared by the four setup fields and the security code field. Only afterTextChanged acts.
     */
    internal var textWatcher: TextWatcher = object : TextWatcher {
        override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {}

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun afterTextChanged(s: Editable) {
            checkIsButtonsEnabled()
        }
    }

    /**
     * Goes by the view model's current state, not by which fields are visible. For example, in
     * CREDENTIALS_US_PSW with the username filled and the password empty, submit is disabled.
     * States not listed leave the buttons as they are.
     */
    private fun checkIsButtonsEnabled() {
        val state = viewModel.getCurrentLoginState()
        when (state) {
            is LoginModel.LoginDomainState.PROVIDER -> {
                submitBtn?.isEnabled = !isEditTextEmpty(setupPidFieldEdt)
                submitBtn?.invalidate()
            }
            is LoginModel.LoginDomainState.CREDENTIALS_US_PSW -> {
                submitBtn?.isEnabled = !(isEditTextEmpty(setupUsrNameFieldEdt) || isEditTextEmpty(setupPasswFieldEdt))
                submitBtn?.invalidate()
            }
            is LoginModel.LoginDomainState.CREDENTIALS_LINK -> {
                submitBtn?.isEnabled = !isEditTextEmpty(setupPinCodeFieldEdt)
                submitBtn?.invalidate()
            }

            is LoginModel.LoginDomainState.SECURITY_CODE -> {
                securitySubmitBtn?.isEnabled = !isEditTextEmpty(securityCodeEdt)
                securitySubmitBtn?.invalidate()
            }
            else -> {}
        }
    }

    /**
     * Only the setup fields are locked during a spam block; the security code field is left
     * enabled.
     */
    private fun disableEditTextFields() {
        setupPinCodeFieldEdt?.isEnabled = false
        setupPasswFieldEdt?.isEnabled = false
        setupUsrNameFieldEdt?.isEnabled = false
        setupPidFieldEdt?.isEnabled = false
    }

    private fun enableEditTextFields() {
        setupPinCodeFieldEdt?.isEnabled = true
        setupPasswFieldEdt?.isEnabled = true
        setupUsrNameFieldEdt?.isEnabled = true
        setupPidFieldEdt?.isEnabled = true
    }

    /**
     * A labelRes of 0 means the label is not a resource, so the non-localized label is used
     * instead. Without a context the result is null.
     */
    private fun getAppName(): String? {
        return context?.applicationInfo?.labelRes?.let {
            if (it == 0) context?.applicationInfo?.nonLocalizedLabel?.toString()
            else context?.getString(it)
        }
    }

    /**
     * Exactly one profile is activated directly, and the LiveData is cleared so the list is not
     * delivered again. Any other size, including an empty list, opens the profile chooser.
     */
    private fun observeProfileLiveData() {
        viewModel.getProfilesLiveData().observe(viewLifecycleOwner, Observer { profiles ->
            if (profiles != null) {
                hideAll()
                if (profiles.size == 1) {
                    viewModel.activateProfile(profiles[0])
                    viewModel.clearLoginProfilesLiveData()
                } else {
                    router?.moveTo(NavigationItems.LOGIN_CHOOSE_PROFILE, false, Bundle())
                }
            }
        })
    }

    /**
     * A SUBSCRIBER_CREATED message stores the new subscriber's id in createAccountHelper. The
     * verify submit and request-code actions need that id. The dialog is given the three
     * navigation lambdas defined below.
     */
    fun observeInfoMessagesLiveData() {
        viewModel.getInfoMessagesLiveData().observe(viewLifecycleOwner, Observer { infoMessage ->

            infoMessage?.let {
                if (infoMessage.messageType == InfoMessageType.SUBSCRIBER_CREATED) {
                    createAccountHelper.setSubScriberId(infoMessage.subscriber!!.id)
                }
                infoMessageHelper.showInfoMessageDialog(
                    requireContext(),
                    layoutInflater,
                    infoMessage.messageType as InfoMessageType,
                    infoMessage.subscriber,
                    moveToSelectLambda,
                    moveToVerifyLambda,
                    moveToVerifyPasswordCodeLambda
                )
            }
        })
    }

    /**
     * Given to the info dialog; moves the view model into the verify state.
     */
    private val moveToVerifyLambda = {
        viewModel.moveToVerifyState()
    }

    /**
     * Given to the info dialog; it only empties the creation and verify forms.
     */
    private val moveToSelectLambda = {
        createAccountHelper.clearAllFields()
        verifyAccountHelper.clearAllFields()
    }

    /**
     * Given to the info dialog. It empties the forms before the reset-verify state is rendered.
     */
    private val moveToVerifyPasswordCodeLambda = {
        verifyAccountHelper.clearAllFields()
        changePasswordHelper.clearAllFields()
        viewModel.moveToResetPasswordVerifyState()
    }

    /**
     * Handles the back key only while backBtn is visible. Both the down and up events are
     * consumed, but only the up event calls pressBackBtn, so one press moves back one state.
     * Otherwise false is returned and the event goes on to default handling.
     */
    var globalHandlerKeyFrameLayout = object : HandlerKeyFrameLayout.OnDispatchKeyListener {
        override fun onDispatchKey(event: KeyEvent): Boolean {
            SPlog.d("MobileLoginFragment", event.toString())
            when (event.keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    if (backBtn?.visibility == View.VISIBLE) {
                        if (event.action == KeyEvent.ACTION_UP) {
                            viewModel.pressBackBtn()
                        }
                        return true
                    }
                }
            }
            if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                if (viewModel.loginState.value?.loginDomainState is LoginModel.LoginDomainState.PROVIDER && viewModel.isNoraGo()) {
                } else if (viewModel.loginState.value?.loginDomainState is LoginModel.LoginDomainState.CREDENTIALS_US_PSW && viewModel.isNoraGo()) {
                }
            }
            return false
        }
    }

    /**
     * Every value from this LiveData is cast to RequestStatus.ERROR, so another status throws. The
     * error name is logged, and any throwable is recorded in Crashlytics.
     */
    fun initObserver() {
        (activity?.applicationContext as AppTordanor)
            .errorObserver
            .getCreateProfileErrorDataForObserve()
            .observe(
                viewLifecycleOwner,
                Observer { data ->
                    val state = data.requestStatus as RequestStatus.ERROR
                    SPlog.d("ErrorProcessor", " error ${state.internalError.name}")
                    state.throwable?.let {
                        FirebaseCrashlytics.getInstance().recordException(it)
                    }
                }
            )
    }

}
