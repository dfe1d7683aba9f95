/*
 * Shows a full-screen overlay inside mainContainer while a connection problem is being checked,
 * and drives it from the network checking presenter's connection state. Construction inflates the
 * overlay and registers two observers: a lifecycle observer (start begins a check, stop cancels it
 * and closes the overlay) and a state observer that switches between the connecting, success,
 * no-connection and details views. Request errors come in through processInternalError, which
 * starts a check for network-type failures. Key events come in through processOnDispatchKey, which
 * moves the selection among the no-connection buttons or backs out of the details view. The
 * presenter's try count decides how a no-connection state looks: one try or fewer gives an
 * auto-retry countdown, up to five gives a static message, and more than five opens the diagnostic
 * details. Checks run in background mode never show the overlay.
 */
package com.tordanor.android.ui_stb.mainframe

import com.tordanor.android.decodeSampledBitmapFromResource
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.domain.LOGIN_GROUP
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.isPlayerItems
import com.tordanor.android.base_core.domain.main_frame.MainFrameModel
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.common.SpamTimeRefresher
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.main_frame.MainFramePresenter
import com.tordanor.android.base_ui.main_frame.NetworkCheckingPresenter
import com.tordanor.android.base_ui.picture_cache.PictureCacheManager
import com.tordanor.android.base_ui.stb.net_diagnostic.NetworkDiagnosticLayout
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.base_ui.utils.getColorIdFromAttr
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.ui_stb.R

import jp.wasabeef.glide.transformations.BlurTransformation

import kotlinx.coroutines.CoroutineScope

/**
 * The callbacks let the host screen refresh its data, hide its navigation bar and splash screen,
 * and open Wi-Fi settings; the manager never touches those screens directly.
 */
class MainFrameNetworkDiagnosticManager(
    private val mainContainer: ViewGroup,
    private var isRestarted: Boolean,
    private val lifecycleOwner: LifecycleOwner,
    viewFabric: ViewsFabric?,
    private val presenter: MainFramePresenter,
    private val viewModelScope: CoroutineScope,
    private val refreshScreenData: () -> Unit,
    private val activityBgResourceId: () -> Int,
    private val hideNavigationBar: () -> Unit,
    private val hideSplashScreen: () -> Unit,
    private val showWifiSettings: () -> Unit,
) {

    /**
     * Example: a resource value of 50 gives 50 * 255 * 0.01 = 127.5, and toInt truncates it to
     * 127.
     */
    private val WAIT_CONNECTION_SCREEN_ALPHA: Int
    /**
     * After initWaitingConnectScreen this holds the overlay root found by id, not the value
     * inflate returned; its visibility is what processOnDispatchKey tests before handling any key.
     */
    private var waitConnectionScreen: View? = null
    private var stbNetworkDetailsLayout: NetworkDiagnosticLayout? = null
    /**
     * Created only when a no-connection state arrives with one try or fewer; stopped on every
     * state change, on any handled Enter and when the overlay closes.
     */
    private var newTryConnectDellayTimeRefresher: SpamTimeRefresher? = null
    private var wifiConnectionAnime: AppCompatImageView? = null
    private var wifiConnectSuccesAnim: AppCompatImageView? = null
    private var successConnectionStateGroup: View? = null
    private var connectRetryingMessage: TextView? = null
    private var connectTryAgainBtn: Button? = null
    private var connectDetailsBtn: Button? = null
    private var connectSettingsBtn: Button? = null
    private var connectingStateGroup: View? = null
    /**
     * A ConstraintLayout Group, so setting its visibility shows or hides every view it references,
     * including the settings button when that button has been added to it.
     */
    private var absentConnectStateGroup: Group? = null
    private var connectBgImgView: View? = null
    private var wifiConnectionAbsentMessage: TextView? = null
    private var wifiConnectionStateMessage: TextView? = null
    private var wifiReadyMessage: TextView? = null
    private var wifiConnectionSign: ImageView? = null

    init {
        // transparency is configured in percent, converted here to a 0..255 alpha value
        WAIT_CONNECTION_SCREEN_ALPHA = (mainContainer.context.resources.getInteger(R.integer.stb_network_checking_connection_screen_transparent_in_percent) * 255 * 0.01).toInt()
        // Runs during construction, so the overlay is attached to mainContainer and both observers
        // are registered before the constructor returns; lifecycleOwner must already be usable at
        // that point.
        setupNetworkConnectCheckingScreen(lifecycleOwner, viewFabric)
    }

    /**
     * The overlay is inflated again from the layout, so visibility, button selection and the retry
     * text go back to the layout defaults until the next state change sets them.
     */
    internal fun reDrawWaitingConnectScreen(viewFabric: ViewsFabric?) {
        mainContainer.removeView(waitConnectionScreen)
        initWaitingConnectScreen(viewFabric)
    }

    internal fun changeNetworkDetailsBG(bg: Drawable) {
        stbNetworkDetailsLayout?.let {
            ViewCompat.setBackground(it, bg)
        }
    }

    /**
     * A null viewFabric makes the button calls no-ops, but the details layout still receives a
     * null painter.
     */
    internal fun paintConnectScreenButtons(viewFabric: ViewsFabric?) {
        viewFabric?.stbBaseViewPainter?.paintTextColorFocusUnfocusSelectInButtons(connectTryAgainBtn)
        viewFabric?.stbBaseViewPainter?.paintTextColorFocusUnfocusSelectInButtons(connectDetailsBtn)
        viewFabric?.stbBaseViewPainter?.paintTextColorFocusUnfocusSelectInButtons(connectSettingsBtn)
        stbNetworkDetailsLayout?.setPainter(viewFabric?.stbBaseViewPainter)
    }

    /**
     * Returns true when the error counts as handled. While the overlay state is enabled, every
     * result is swallowed before logging or reporting. Otherwise the throwable, if any, goes to
     * Crashlytics. The four connectivity errors start a foreground check and return true. Any
     * other error, a null dataResult or a non-ERROR status (error is then null) falls to else and
     * returns false.
     */
    internal fun processInternalError(dataResult: DataResult<*>?): Boolean {
        val error = dataResult?.requestStatus as? RequestStatus.ERROR
        if (isNetworkCheckingStateIsEnabled(presenter.getNetworkCheckingPresenter().getNetworkConnectionState().value)) return true

        SPlog.d("ErrorProcessor", " error ${error?.internalError?.name} ${presenter.isNeedLogin()}")

        error?.throwable?.let { FirebaseCrashlytics.getInstance().recordException(it) }

        when (error?.internalError) {
            InternalErrorResult.NO_SERVER_PING, InternalErrorResult.NETWORK_EXCEPTION, InternalErrorResult.NO_INTERNET_CONNECTION, InternalErrorResult.SOCKET_TIME_OUT -> {
                startCheckConnectionIfNeeded()
                return true
            }
            else -> return false
        }
    }

    /**
     * Tells the caller which value to return from its key dispatch, or (NO_PROCESSED) that the
     * manager did not handle the key.
     */
    enum class ProcessOnDispatchKeyResult {
        RETURN_TRUE,
        RETURN_FALSE,
        NO_PROCESSED
    }

    internal fun processOnDispatchKey(
        event: KeyEvent,
        showExitDialog: () -> Unit,
    ): ProcessOnDispatchKeyResult {
        // Keys pass through untouched while the overlay is hidden, and F4 always passes through
        // even when it is shown.
        if (waitConnectionScreen?.visibility != VISIBLE || event.keyCode == KeyEvent.KEYCODE_F4) return ProcessOnDispatchKeyResult.NO_PROCESSED

        // The details view is up, so every key is consumed here except Enter or center while focus
        // is inside it.
        if (stbNetworkDetailsLayout != null && stbNetworkDetailsLayout?.visibility == VISIBLE) {
            when (event.keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    // Both the down and up events of Back are consumed, but only the up event
                    // acts, so one press triggers one action. With more than five tries the
                    // details view was opened automatically, so Back offers exit instead of
                    // returning to the buttons.
                    if (event.action == KeyEvent.ACTION_UP) {
                        if (presenter.getNetworkCheckingPresenter().getConnectionTryingCount() <= 5) {
                            hideNetworkDetailsLayout()
                            showNetworkWaitScreenAbsentConnectionGroup()
                        } else {
                            showExitDialog.invoke()
                        }
                    }
                    return ProcessOnDispatchKeyResult.RETURN_TRUE
                }
                KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER -> {
                    if (stbNetworkDetailsLayout?.hasFocus() == true) return ProcessOnDispatchKeyResult.RETURN_FALSE

                    return ProcessOnDispatchKeyResult.RETURN_TRUE
                }
                else -> return ProcessOnDispatchKeyResult.RETURN_TRUE
            }
        }

        // In the connecting or success view, no key reaches the app behind the overlay.
        if (absentConnectStateGroup?.visibility != VISIBLE) return ProcessOnDispatchKeyResult.RETURN_TRUE

        // Up events are swallowed without action, so each press moves the selection or fires a
        // button only once.
        if (event.action != KeyEvent.ACTION_DOWN) return ProcessOnDispatchKeyResult.RETURN_TRUE

        when (event.keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                selectConnectButtons(false)
                return ProcessOnDispatchKeyResult.RETURN_TRUE
            }
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                selectConnectButtons(true)
                return ProcessOnDispatchKeyResult.RETURN_TRUE
            }
            // Enter and center fall out of the when to run the selected button's action below.
            KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER -> {}
            KeyEvent.KEYCODE_BACK -> {
                showExitDialog.invoke()
                return ProcessOnDispatchKeyResult.RETURN_TRUE
            }
            else -> return ProcessOnDispatchKeyResult.RETURN_TRUE
        }

        // Stopping the countdown first keeps it from starting its own retry after the user has
        // chosen an action. The message is set to the final retry text in its place.
        newTryConnectDellayTimeRefresher?.stopTimer()
        connectRetryingMessage?.text = mainContainer.context.getString(R.string.stb_wify_connect_retry_and_reboot_text)
        if (connectTryAgainBtn?.isSelected == true) {
            startCheckConnectionIfNeeded()
        } else if (connectDetailsBtn?.isSelected == true) {
            showNetworkWaitScreenDetails()
        } else {
            showWifiSettings.invoke()
        }
        return ProcessOnDispatchKeyResult.RETURN_TRUE
    }

    private fun setupNetworkConnectCheckingScreen(lifecycleOwner: LifecycleOwner, viewFabric: ViewsFabric?) {
        initWaitingConnectScreen(viewFabric)

        // ON_START and ON_STOP pair up, so each return to the foreground starts a new check after
        // the previous stop cancelled one.
        lifecycleOwner.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                when (event) {
                    Lifecycle.Event.ON_START -> {
                        this@MainFrameNetworkDiagnosticManager.onStart()
                    }
                    Lifecycle.Event.ON_STOP -> {
                        this@MainFrameNetworkDiagnosticManager.onStop()
                    }
                    else -> { }
                }
            }
        })

        // Runs for every state the presenter publishes while lifecycleOwner is at least started.
        presenter.getNetworkCheckingPresenter().getNetworkConnectionState().observe(lifecycleOwner) { state ->
            if (presenter.getNetworkCheckingPresenter().isCheckingConnectInBackground()) {
                // In background mode the overlay stays hidden whatever the state, and none of the
                // steps below run.
                waitConnectionScreen?.visibility = GONE
                return@observe
            }

            // These resets run on every visible state change: the details view is hidden and a
            // pending countdown is stopped, so a stale countdown cannot fire a retry after the
            // state has moved on.
            hideNavigationBar.invoke()
            hideNetworkDetailsLayout()
            newTryConnectDellayTimeRefresher?.stopTimer()

            // Colors are chosen only when the overlay was hidden, meaning on its first appearance
            // in a session, so they match the main frame item current at that moment.
            if (waitConnectionScreen?.visibility == GONE) {
                (presenter.getMainFrameModel().value as? MainFrameModel)?.let { setUpNetworkScreenColors(it) }
            }

            // HIDED and RESUME_TO_WORK_WITH_REFRESH_DATA do not raise the overlay; the cases below
            // close it.
            if (isNetworkCheckingStateIsEnabled(state)) {
                waitConnectionScreen?.visibility = VISIBLE
                waitConnectionScreen?.bringToFront()
                hideSplashScreen.invoke()
            }

            when (state) {
                NetworkCheckingPresenter.WaitNetworkScreenState.CONNECT_ABSENT -> {
                    // Example: a try count of 6 opens the details view, 3 shows the buttons with
                    // the static retry text, and 1 starts the countdown.
                    if (presenter.getNetworkCheckingPresenter().getConnectionTryingCount() > 5) {
                        showNetworkDetailsLayout()
                        hideAllWaitScreenGroups()
                    } else {
                        showNetworkWaitScreenAbsentConnectionGroup()
                        selectOnlyTryAgainBtn()

                        if (presenter.getNetworkCheckingPresenter().getConnectionTryingCount() > 1) {
                            connectRetryingMessage?.text = mainContainer.context.getString(R.string.stb_wify_connect_retry_and_reboot_text)
                        } else {
                            connectRetryingMessage?.let {
                                // The three time strings and the final text are handed to the
                                // refresher to render into connectRetryingMessage. When it reports
                                // finished, a new foreground check starts.
                                newTryConnectDellayTimeRefresher = SpamTimeRefresher(it, mainContainer.context.getString(R.string.stb_wify_connect_retry_with_sec),
                                        mainContainer.context.getString(R.string.stb_wify_connect_retry_with_minutes),
                                        mainContainer.context.getString(R.string.stb_wify_connect_retry_with_hours),
                                        mainContainer.context.getString(R.string.stb_wify_connect_retry_and_reboot_text),
                                        object : SpamTimeRefresher.OnBlockSpamTimeFinished {
                                            override fun onFinished() {
                                                startCheckConnectionIfNeeded()
                                            }
                                        })
                            }

                            // The argument is 10000 / 1000 = 10 in integer division.
                            newTryConnectDellayTimeRefresher?.startTimer((10000 / 1000).toLong())
                        }
                    }
                }
                NetworkCheckingPresenter.WaitNetworkScreenState.CONNECT_CHECKING -> {
                    showNetworkWaitScreenConnectingGroup()
                }
                NetworkCheckingPresenter.WaitNetworkScreenState.CONNECT_SHOW_CHECK_SUCCESSFUL -> {
                    showNetworkWaitScreenSuccesConnectionGroup()
                }
                NetworkCheckingPresenter.WaitNetworkScreenState.RESUME_TO_WORK_WITH_REFRESH_DATA -> {
                    // Data is refreshed before the overlay closes, because closing clears the try
                    // count.
                    refreshScreenData.invoke()
                    closeWaitConnectionScreen()
                }
                NetworkCheckingPresenter.WaitNetworkScreenState.HIDED -> {
                    closeWaitConnectionScreen()
                }
                else -> { }
            }
        }
    }

    private fun onStart() {
        // A launcher check always runs in background mode. Otherwise the overlay is shown again
        // only if the last known state was no-connection. That state is read as the observer last
        // saw it, since onStop does not set it.
        if (presenter.isLauncher()) {
            startCheckConnectionIfNeeded(true)
        } else {
            if (presenter.getNetworkCheckingPresenter().getNetworkConnectionState().value ==
                    NetworkCheckingPresenter.WaitNetworkScreenState.CONNECT_ABSENT)
                startCheckConnectionIfNeeded()
            else startCheckConnectionIfNeeded(true)
        }
    }

    private fun onStop() {
        // Cancelling before closing keeps a running check from publishing a state that would
        // reopen the overlay. Closing also clears the try count, so counting restarts after the
        // next start.
        isRestarted = true
        presenter.getNetworkCheckingPresenter().cancelConnectionChecking()
        closeWaitConnectionScreen()
    }

    private fun initWaitingConnectScreen(viewFabric: ViewsFabric?) {
        // With attachToRoot true, inflate returns mainContainer itself, which is why the overlay
        // root is looked up again by id below.
        waitConnectionScreen = LayoutInflater.from(mainContainer.context).inflate(R.layout.stb_wait_checking_connection_screen, mainContainer, true)

        // The lookup runs from mainContainer, so it finds the first view with this id anywhere
        // under the container.
        stbNetworkDetailsLayout = mainContainer.findViewById<NetworkDiagnosticLayout>(R.id.stb_wifi_connect_network_details_view)
        stbNetworkDetailsLayout?.setSettingsMode(false)
        stbNetworkDetailsLayout?.setNetworkCheckingPresenter(presenter.getNetworkCheckingPresenter(), viewModelScope)
        stbNetworkDetailsLayout?.setNetworkDiagnosticEventListener(object : NetworkDiagnosticLayout.NetworkDiagnosticEventListener {
            override fun onContinueWorkingBtnPress() {
                presenter.getNetworkCheckingPresenter().onConnectionDetailsContinueWorking()
            }
        })

        waitConnectionScreen = mainContainer.findViewById(R.id.stb_delay_connection_screen)
        connectingStateGroup = mainContainer.findViewById(R.id.stb_wifi_connecting_state)
        connectBgImgView = mainContainer.findViewById(R.id.stb_wifi_connect_bg)
        connectSettingsBtn = mainContainer.findViewById(R.id.stb_wifi_absent_network_settings_btn)
        absentConnectStateGroup = mainContainer.findViewById(R.id.stb_wifi_absent_connection_state)

        // ConstraintHelper.addView and removeView change the Group's referenced ids. In launcher
        // mode the settings button is shown and hidden with the no-connection group; otherwise it
        // stays out of the group and hidden.
        if ((mainContainer.context.applicationContext as AppTordanor).appSystemProvider.isLauncher()) {
            connectSettingsBtn?.visibility = VISIBLE
            absentConnectStateGroup?.addView(connectSettingsBtn)
        } else {
            connectSettingsBtn?.visibility = GONE
            absentConnectStateGroup?.removeView(connectSettingsBtn)
        }
        wifiConnectionAbsentMessage = waitConnectionScreen?.findViewById(R.id.stb_wifi_connection_absent_msg)
        wifiConnectionAnime = waitConnectionScreen?.findViewById(R.id.stb_wifi_connecting_sign)
        (wifiConnectionAnime?.drawable as? AnimationDrawable)?.start()

        wifiConnectionSign = waitConnectionScreen?.findViewById(R.id.stb_wifi_absent)

        wifiConnectionStateMessage = waitConnectionScreen?.findViewById(R.id.stb_wifi_connecting_state_msg)
        wifiConnectSuccesAnim = waitConnectionScreen?.findViewById(R.id.stb_wifi_connect_ready_sign)
        (wifiConnectSuccesAnim?.drawable as? AnimationDrawable)?.start()

        wifiReadyMessage = waitConnectionScreen?.findViewById(R.id.stb_wifi_connect_ready_msg)
        successConnectionStateGroup = mainContainer.findViewById(R.id.stb_wifi_success_connection_state)
        connectTryAgainBtn = mainContainer.findViewById(R.id.stb_wifi_absent_try_again_btn)
        connectDetailsBtn = mainContainer.findViewById(R.id.stb_wifi_absent_details_btn)
        paintConnectScreenButtons(viewFabric)
        connectRetryingMessage = mainContainer.findViewById(R.id.stb_wifi_retrying_message)
    }

    /**
     * Login items get a blurred copy of the activity background, player items get translucent
     * black, and all other items get the theme color at the same alpha.
     */
    private fun setUpNetworkScreenColors(mainFrame: MainFrameModel) {
        val textColor: Int
        val bg: Drawable?

        if (LOGIN_GROUP.contains(mainFrame.navigationItem)) {
            textColor = mainContainer.context.getColorFromAttr(R.attr.tv_theme_secondary_text_color)
            bg = PictureCacheManager.get(activityBgResourceId())
            // On a cache miss, bg stays null, so the current background is kept until the load
            // finishes. The bitmap is decoded at 960x540 and blurred before it is set.
            bg ?: run {
                GlideApp.with(mainContainer.context).asDrawable()
                        .load(decodeSampledBitmapFromResource(mainContainer.context.resources, activityBgResourceId(), 960, 540))
                        .apply(RequestOptions.bitmapTransform(BlurTransformation(50, 3)))
                        .into(object : CustomTarget<Drawable>() {
                            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                                // The field is read when the load completes, so an overlay
                                // re-created in the meantime gets the image, and a null field
                                // skips it.
                                waitConnectionScreen?.let { this@MainFrameNetworkDiagnosticManager.waitConnectionScreen?.let { waitConnectionScreen ->
                                    ViewCompat.setBackground(waitConnectionScreen, resource)
                                } }
                            }

                            override fun onLoadCleared(placeholder: Drawable?) {}
                        })
            }
        } else if (isPlayerItems(mainFrame.navigationItem)) {
            textColor = mainContainer.context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_in_buttons_text_color)
            val colorDrawable = ColorDrawable(Color.BLACK)
            colorDrawable.alpha = WAIT_CONNECTION_SCREEN_ALPHA
            bg = colorDrawable
        } else {
            textColor = mainContainer.context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_in_buttons_text_color)
            val color = ContextCompat.getColor(mainContainer.context, mainContainer.context.getColorIdFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_unique_4_color))
            val colorDrawable = ColorDrawable(color)
            colorDrawable.alpha = WAIT_CONNECTION_SCREEN_ALPHA
            bg = colorDrawable
        }

        setNetworkScreenViewColors(textColor)
        bg?.let { waitConnectionScreen?.background = it }
    }

    private fun setNetworkScreenViewColors(textColor: Int) {
        wifiConnectionStateMessage?.setTextColor(textColor)
        // A single empty state set matches every view state, so the tint is the same whether the
        // view is focused, pressed or idle.
        val states = arrayOf(intArrayOf())
        val colors = intArrayOf(textColor)
        val colorStateList = ColorStateList(states, colors)
        wifiConnectSuccesAnim?.imageTintList = colorStateList
        wifiConnectionAnime?.imageTintList = colorStateList
        wifiConnectionSign?.imageTintList = colorStateList
        wifiConnectionAbsentMessage?.setTextColor(textColor)
        wifiReadyMessage?.setTextColor(textColor)
        connectRetryingMessage?.setTextColor(textColor)
    }

    private fun showNetworkWaitScreenSuccesConnectionGroup() {
        connectingStateGroup?.visibility = GONE
        absentConnectStateGroup?.visibility = GONE
        successConnectionStateGroup?.visibility = View.VISIBLE
    }

    private fun showNetworkWaitScreenConnectingGroup() {
        connectingStateGroup?.visibility = View.VISIBLE
        absentConnectStateGroup?.visibility = GONE
        successConnectionStateGroup?.visibility = GONE
    }

    private fun showNetworkWaitScreenAbsentConnectionGroup() {
        connectingStateGroup?.visibility = GONE
        absentConnectStateGroup?.visibility = View.VISIBLE
        successConnectionStateGroup?.visibility = GONE
    }

    private fun selectOnlyTryAgainBtn() {
        connectTryAgainBtn?.isSelected = true
        connectDetailsBtn?.isSelected = false
        connectSettingsBtn?.isSelected = false
    }

    /**
     * Launcher mode cycles through three buttons with wrap-around. Right goes Try again, Details,
     * Settings, then back to Try again; Left goes the reverse way. When neither Try again nor
     * Details is selected, the Settings case applies. Otherwise Left always selects Try again and
     * Right always selects Details, with no wrap.
     */
    private fun selectConnectButtons(isRightKeyPressed: Boolean) {
        val isTryAgainSelected = connectTryAgainBtn?.isSelected == true
        val isDetailsSelected = connectDetailsBtn?.isSelected == true

        if ((mainContainer.context.applicationContext as AppTordanor).appSystemProvider.isLauncher()) {
            if (isRightKeyPressed) {
                when {
                    isTryAgainSelected -> {
                        connectTryAgainBtn?.isSelected = false
                        connectDetailsBtn?.isSelected = true
                    }
                    isDetailsSelected -> {
                        connectDetailsBtn?.isSelected = false
                        connectSettingsBtn?.isSelected = true
                    }
                    else -> {
                        connectSettingsBtn?.isSelected = false
                        connectTryAgainBtn?.isSelected = true
                    }
                }
            } else {
                when {
                    isTryAgainSelected -> {
                        connectTryAgainBtn?.isSelected = false
                        connectSettingsBtn?.isSelected = true
                    }
                    isDetailsSelected -> {
                        connectDetailsBtn?.isSelected = false
                        connectTryAgainBtn?.isSelected = true
                    }
                    else -> {
                        connectSettingsBtn?.isSelected = false
                        connectDetailsBtn?.isSelected = true
                    }
                }
            }
        } else {
            connectTryAgainBtn?.isSelected = !isRightKeyPressed
            connectDetailsBtn?.isSelected = isRightKeyPressed
        }
    }

    private fun showNetworkDetailsLayout() {
        stbNetworkDetailsLayout?.visibility = VISIBLE
        // Focus moves into the details view so that Enter there counts as focused at
        // processOnDispatchKey.
        stbNetworkDetailsLayout?.requestFocus()
    }

    private fun hideNetworkDetailsLayout() {
        stbNetworkDetailsLayout?.visibility = GONE
    }

    private fun showNetworkWaitScreenDetails() {
        showNetworkDetailsLayout()
        hideAllWaitScreenGroups()
    }

    private fun hideAllWaitScreenGroups() {
        connectingStateGroup?.visibility = GONE
        absentConnectStateGroup?.visibility = GONE
        successConnectionStateGroup?.visibility = GONE
    }

    /**
     * Shared by the HIDED and RESUME states and by onStop. It leaves nothing visible and resets
     * the try count.
     */
    private fun closeWaitConnectionScreen() {
        newTryConnectDellayTimeRefresher?.stopTimer()
        hideNetworkDetailsLayout()
        hideAllWaitScreenGroups()
        waitConnectionScreen?.visibility = GONE
        presenter.getNetworkCheckingPresenter().clearConnectionTryingCount()
    }

    private fun startCheckConnectionIfNeeded(isCheckingConnectInBackground: Boolean = false) {
        // A check already in progress is not restarted, so repeated network errors do not pile up
        // checks. The background flag is set before starting, so states from this check are judged
        // with the new flag.
        if (presenter.getNetworkCheckingPresenter().getNetworkConnectionState().value !=
                NetworkCheckingPresenter.WaitNetworkScreenState.CONNECT_CHECKING
        ) {
            presenter.getNetworkCheckingPresenter().setCheckingConnectInBackground(isCheckingConnectInBackground)
            presenter.getNetworkCheckingPresenter().startConnectionChecking()
        }
    }

    fun isNetworkCheckingStateIsEnabled() =
        isNetworkCheckingStateIsEnabled(presenter.getNetworkCheckingPresenter().getNetworkConnectionState().value)

    /**
     * Enabled means the overlay should be showing: any state except the two closing ones, in
     * foreground mode. A null state with no value yet counts as enabled unless a background check
     * is set.
     */
    private fun isNetworkCheckingStateIsEnabled(waitNetworkScreenState: NetworkCheckingPresenter.WaitNetworkScreenState?): Boolean =
        waitNetworkScreenState !=
                NetworkCheckingPresenter.WaitNetworkScreenState.HIDED &&
                waitNetworkScreenState !=
                NetworkCheckingPresenter.WaitNetworkScreenState.RESUME_TO_WORK_WITH_REFRESH_DATA &&
                !presenter.getNetworkCheckingPresenter().isCheckingConnectInBackground()
}
