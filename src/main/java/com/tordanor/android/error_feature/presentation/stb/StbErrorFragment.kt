/*
 * Shows the set-top-box error screen and lets the user retry the login or change the PID or
 * credential. onViewCreated reads the error details from the fragment arguments, sets the title
 * and message text, and asks StbErrorViewModel for an ErrorScreenModel. drawErrorModel then
 * switches between the no-internet cover and the normal error content. When the quick network
 * check passes, a CheckConnectionAsyncTask runs, and its result can redraw the screen through
 * onConnectionCheckFinished. A spam-block error instead hands errorMessageTV to a
 * SpamTimeRefresher countdown, which redraws from the view model when it ends. onDestroyView
 * releases the error DI component and cancels the pending connection task.
 */
package com.tordanor.android.error_feature.presentation.stb

import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.ViewModelProvider
import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.announcement.Announcement
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.AppPainter
import com.tordanor.android.base_ui.ErrorMessageUtils
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.common.SpamTimeRefresher
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.formAnnouncementMessage
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.error_core.Entity.ErrorScreenModel
import com.tordanor.android.error_feature.R
import com.tordanor.android.error_feature.presentation.CheckConnectionAsyncTask
import com.tordanor.android.error_feature.presenter.di.ErrorSubComponent

class StbErrorFragment : StbBaseMvvmFragment<StbErrorViewModel>() {

    /**
     * Uses viewModelFactory, so it must not run before the inject call in onCreate has set up this
     * fragment's dependencies.
     */
    override fun provideViewModel(): StbErrorViewModel = ViewModelProvider(this, viewModelFactory).get(StbErrorViewModel::class.java)

    override fun provideLayoutId() = R.layout.stb_error_fragment

    /**
     * Assigned in onViewCreated; during a spam block the SpamTimeRefresher also writes its
     * countdown text here.
     */
    lateinit var errorMessageTV: TextView
    private lateinit var tryAgainBtn: AppCompatButton
    private lateinit var changePidBtn: AppCompatButton
    private lateinit var changeCredentialBtn: AppCompatButton

    /**
     * These views are looked up by id and always used with safe calls, so a layout without one of
     * the ids just skips that update.
     */
    private var serialTV: TextView? = null
    private var macTV: TextView? = null
    private var messageTitleTV: TextView? = null
    private var appIconImg: ImageView? = null

    private var noInternetCover: View? = null
    private var noInternetImg: View? = null
    private var noInternetProgress: View? = null

    private var noInternetTryAgainTextView: View? = null
    private var noInternetTryAgainBtn: AppCompatButton? = null

    private var errorContent: View? = null

    private var noConnection: TextView? = null

    private var baseStbViewPainter: ViewsFabric.BaseStbViewPainter? = null
    private var connectionAsyncTask: CheckConnectionAsyncTask? = null

    private var spamTimeRefresher: SpamTimeRefresher? = null

    /**
     * When the block time runs out, the view model supplies a fresh screen model, which replaces
     * the countdown state on screen.
     */
    private val onBlockSpamTimeFinished = object : SpamTimeRefresher.OnBlockSpamTimeFinished {
        override fun onFinished() {
            drawErrorModel(viewModel.onSpamBlockFinish())
        }
    }

    /**
     * Key events are ignored here; the manager only reports ERROR as the current navigation item,
     * and it is registered only when a router exists.
     */
    override fun provideOutSideEventManager() {
        outSideEventManager = object : OutSideEventManager {
            override fun onKeyEvent(event: KeyEvent, keyCode: Int) {

            }
            override fun getCurrentNavItemFromFragment(): NavigationItems? {
                return getFragmentNavigationItemIdentification()
            }
        }
        outSideEventManager?.let { router?.setOutSideEventListener(it) }
    }

    override fun getFragmentNavigationItemIdentification() = NavigationItems.ERROR

    /**
     * Injection happens ahead of super.onCreate so the injected fields exist before the base
     * class's own creation logic runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        ((activity?.application as AppTordanor).getSubComponents().errorComponent as ErrorSubComponent)
                .provideStbComponent().inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initPainters()
        // This flag is static and process-wide, not limited to this fragment.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        val argument = arguments

        val message = argument?.getString("message")
        val announcement: Announcement? = argument?.getParcelable("ERROR_KEY_ANNOUNCEMENTS")
        // The safe cast only checks that the value is a Map; the String key and value types are
        // not checked at runtime, and any other type gives null.
        val tokens = argument?.getSerializable("ERROR_KEY_ANNOUNCEMENTS_TOKENS") as? Map<String, String>
        val throwable = argument?.getSerializable("throwable") as? Throwable
        val errorHttpCode = argument?.getString("receivedHTTPErrorCode")
        val errorServerCode = argument?.getString("receivedServerErrorCode")
        val internalErrorResult = argument?.getSerializable("InternalErrorResult") as? InternalErrorResult
        SPlog.d("ERROR", " message $message throwable $throwable errorHttpCode $errorHttpCode " +
                "errorServerCode $errorServerCode internalErrorResult $internalErrorResult" +
                "announcement $announcement")
        viewFabric.stbTextViewPainter
        viewFabric.stbSecondaryTextViewPainter

        noInternetCover = view.findViewById(R.id.stb_error_fragment_no_internet)
        noInternetImg = view.findViewById(R.id.stb_error_icon_no_internet)
        noInternetProgress = view.findViewById(R.id.stb_error_progress_no_internet)
        // Starting state of the no-internet cover: icon shown, spinner hidden.
        noInternetImg?.visibility = View.VISIBLE
        noInternetProgress?.visibility = View.INVISIBLE

        errorContent = view.findViewById(R.id.stb_error_content_container)

        noInternetTryAgainBtn = view.findViewById(R.id.stb_error_no_internet_try_again)
        noInternetTryAgainTextView = view.findViewById(R.id.stb_error_no_internet_try_again_text_view)
        // A passing quick check goes straight back to the start of login; otherwise the spinner
        // replaces the icon for 300 ms as feedback, and the screen stays as it is.
        noInternetTryAgainBtn?.setOnClickListener {
            SPlog.d("Error", " tryAgainBtn onClick ")
            if (viewModel.useCase.fastNetworkConnectionCheck()) {
                router?.moveTo(NavigationItems.LOGIN_BEGIN, false)
            } else {
                noInternetImg?.visibility = View.INVISIBLE
                noInternetProgress?.visibility = View.VISIBLE

                noInternetProgress?.postDelayed({
                    noInternetImg?.visibility = View.VISIBLE
                    noInternetProgress?.visibility = View.INVISIBLE
                }, 300L)
            }
        }

        noConnection = view.findViewById(R.id.stb_error_header_tv_no_connection)

        appIconImg = view.findViewById(R.id.stb_error_application_logo)
        messageTitleTV = view.findViewById(R.id.stb_error_message_title)
        macTV = view.findViewById(R.id.stb_error_mac_tv)
        serialTV = view.findViewById(R.id.stb_error_serial_tv)
        errorMessageTV = view.findViewById(R.id.stb_error_message_tv)

        tryAgainBtn = view.findViewById(R.id.stb_error_try_again)
        changePidBtn = view.findViewById(R.id.stb_change_pid)
        changeCredentialBtn = view.findViewById(R.id.stb_error_change_credential)

        tryAgainBtn.setOnClickListener {
            router?.moveTo(NavigationItems.LOGIN_BEGIN, false)
        }
        changePidBtn.setOnClickListener {
            router?.moveTo(NavigationItems.LOGIN_CHANGE_PID, false)
        }
        changeCredentialBtn.setOnClickListener {
            router?.moveTo(NavigationItems.LOGIN_SELECT_CREDENTIAL, false)
        }

        // Called before any screen model is requested further down in this method.
        viewModel.setDefaultStrategy()

        // noInternetTryAgainBtn may be null here and is passed through unchanged.
        baseStbViewPainter?.paintTextColorFocusUnfocusAccentInButtons(tryAgainBtn)
        baseStbViewPainter?.paintTextColorFocusUnfocusAccentInButtons(noInternetTryAgainBtn)
        baseStbViewPainter?.paintTextColorFocusUnfocusAccentInButtons(changeCredentialBtn)
        baseStbViewPainter?.paintTextColorFocusUnfocusAccentInButtons(changePidBtn)

        // The server code takes priority over the HTTP code: server "1001" with HTTP "500" gives
        // the title "1001"; with both null the generic error string is used.
        val errorCode = errorServerCode ?: errorHttpCode
        if (errorCode != null) {
            messageTitleTV?.text = errorCode
        } else {
            messageTitleTV?.setText(R.string.error_text_error)
        }

        SPlog.d("StbErrorFragment", "$internalErrorResult  \"$message\"")

        // A spam block replaces the message text with a countdown; a missing time or missing
        // arguments give 0L.
        if (internalErrorResult == InternalErrorResult.SPAM_BLOCK) {
            startSpamBlockMechanism(arguments?.getLong("ERROR_SPAM_BLOCK_TIME") ?: 0L)
        } else {
            // The announcement is used only when both its message and the tokens are present; its
            // subject must then be non-null too. The result is the subject, a blank line, then the
            // message, each with tokens filled in. Otherwise a non-empty argument message is
            // shown, and failing that a default text built from the internal result and throwable.
            errorMessageTV.text = if (announcement?.message != null && tokens != null) {
                TextUtils.concat(
                        formAnnouncementMessage(announcement.subject!!, tokens),
                        "\n\n",
                        formAnnouncementMessage(announcement.message!!, tokens))
            } else if (!message.isNullOrEmpty()) {
                message
            } else {
                ErrorMessageUtils.getDefaultErrorMessage(requireContext(), internalErrorResult, throwable)
            }
        }

        // With the quick check passing, the screen is drawn right away from internalErrorResult
        // and may be redrawn later when the async check reports. Without it,
        // onErrorConnection(false, false) decides the screen; a null result falls back to the same
        // drawing as the connected path.
        if (viewModel.useCase.fastNetworkConnectionCheck()) {
            connectionAsyncTask = CheckConnectionAsyncTask(onConnectionCheckFinished, viewModel.systemProvider, viewModel.useCase)
            connectionAsyncTask?.execute()

            val screenModel = viewModel.getErrorScreenModel(internalErrorResult)
            drawErrorModel(screenModel)
            tryAgainBtn.requestFocus()
        } else {
            val result = viewModel.onErrorConnection(false, false)
            if (result != null) {
                drawErrorModel(result)
            } else {
                val screenModel = viewModel.getErrorScreenModel(internalErrorResult)
                drawErrorModel(screenModel)
                tryAgainBtn.requestFocus()
            }
        }
    }

    /**
     * Runs first in onViewCreated so the painter is cached before the buttons are painted.
     */
    private fun initPainters() {
        baseStbViewPainter = viewFabric.stbBaseViewPainter
    }

    /**
     * A null model from the view model means the current screen is left unchanged.
     */
    private var onConnectionCheckFinished = object : CheckConnectionAsyncTask.ConnectionResult {
        override fun onConnectionResult(result: Boolean) {
            viewModel.onErrorConnection(result)?.let { errorScreenModel -> drawErrorModel(errorScreenModel) }
        }
    }

    /**
     * The refresher gets unit-specific templates plus a default text and writes directly into
     * errorMessageTV; it calls onBlockSpamTimeFinished when done.
     */
    private fun startSpamBlockMechanism(time: Long) {
        val textWithSeconds = getString(R.string.login_spam_block_error_text_with_seconds)
        val textWithMinutes = getString(R.string.login_spam_block_error_text_with_minutes)
        val textWithHours = getString(R.string.login_spam_block_error_text_with_hours)
        val defaultText = getString(R.string.login_spam_block_error_text_default)

        spamTimeRefresher = SpamTimeRefresher(
                errorMessageTV,
                textWithSeconds,
                textWithMinutes,
                textWithHours,
                defaultText,
                onBlockSpamTimeFinished
        )
        spamTimeRefresher?.startTimer(time)
    }

    /**
     * The no-internet cover and the error content are never visible together. Focus goes to the
     * cover's retry button only when that button is shown.
     */
    private fun drawErrorModel(errorModel: ErrorScreenModel) {
        if (errorModel.noInternet) {
            noInternetCover?.visibility = View.VISIBLE
            errorContent?.visibility = View.GONE

            if (errorModel.isTryAgainBtnVisible) {
                noInternetTryAgainBtn?.visibility = View.VISIBLE
                noInternetTryAgainTextView?.visibility = View.VISIBLE
                noInternetTryAgainBtn?.requestFocus()
            } else {
                noInternetTryAgainBtn?.visibility = View.GONE
                noInternetTryAgainTextView?.visibility = View.GONE
            }
        } else {
            noInternetCover?.visibility = View.GONE
            errorContent?.visibility = View.VISIBLE
            // A null noServerPing leaves the "no connection" header as it already was.
            errorModel.noServerPing?.let {
                if (it) {
                    noConnection?.visibility = View.VISIBLE
                } else {
                    noConnection?.visibility = View.GONE
                }
            }


            serialTV?.text = errorModel.serialNumber
            macTV?.text = errorModel.mac

            // Each button is shown or removed from layout purely by its model flag; GONE rather
            // than INVISIBLE lets the remaining buttons close the gap.
            changePidBtn.visibility = if (errorModel.isChangePidBtnVisible) View.VISIBLE else View.GONE
            tryAgainBtn.visibility = if (errorModel.isTryAgainBtnVisible) View.VISIBLE else View.GONE
            changeCredentialBtn.visibility = if (errorModel.isChangeCredentialBtnVisible) View.VISIBLE else View.GONE
            AppPainter.refreshLogo(errorModel.appIconUrl, appIconImg, errorModel.appIconResID)
        }
    }

    /**
     * The error component is released each time the view is destroyed. cancel(true) also
     * interrupts a running check, and clearing the field lets a new view start a fresh task.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        (activity?.application as AppTordanor).getSubComponents().releaseErrorComponent()
        connectionAsyncTask?.cancel(true)
        connectionAsyncTask = null
    }

    /**
     * Opening this screen does not trigger a session refresh.
     */
    override fun isNeedRefreshSessionWhenScreenOnStarting() = false
}
