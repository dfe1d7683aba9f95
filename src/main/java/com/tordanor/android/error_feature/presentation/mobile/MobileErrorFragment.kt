/*
 * Shows an error screen built from the fragment arguments: a message, a Throwable, HTTP and server
 * error codes and an InternalErrorResult. onViewCreated binds the views, wires the buttons to
 * router navigation, fills in the title and message, and either starts a spam-block countdown or
 * shows a text message. A fast network check chooses the first ErrorScreenModel. When that check
 * passes, CheckConnectionAsyncTask runs and its callback redraws the screen through
 * drawErrorModel. drawErrorModel switches between the no-internet cover and the error content.
 * onDestroyView releases the error DI subcomponent and cancels the pending task.
 */
package com.tordanor.android.error_feature.presentation.mobile

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.AppPainter
import com.tordanor.android.base_ui.ErrorMessageUtils
import com.tordanor.android.base_ui.common.SpamTimeRefresher
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseMvvmFragment
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.error_core.Entity.ErrorScreenModel
import com.tordanor.android.error_feature.R
import com.tordanor.android.error_feature.presentation.CheckConnectionAsyncTask
import com.tordanor.android.error_feature.presenter.di.ErrorSubComponent

class MobileErrorFragment : MobileBaseMvvmFragment<MobileErrorViewModel>() {

    private var changePidTextView: AppCompatTextView? = null
    private var changeCredentialTextView: AppCompatTextView? = null
    private var tryAgainTextView: AppCompatTextView? = null
    private var noInternetProgress: View? = null
    private var noInternetImg: View? = null
    private var noInternetTryAgainTextView: View? = null
    /**
     * These three painters are fetched from viewFabric in onViewCreated, so reading them before
     * that throws UninitializedPropertyAccessException.
     */
    lateinit var painterButton: ViewsFabric.MobileButtonPainter
    lateinit var painterSecondaryTextView: ViewsFabric.MobSecondaryTextViewPainter
    lateinit var painterViewBase: ViewsFabric.BaseMobViewPainter

    private var noInternetCover: View? = null
    private var noInternetTryAgainBtn: AppCompatButton? = null
    private var changeCredentialBtn: AppCompatButton? = null
    private var changePidBtn: AppCompatButton? = null
    private var tryAgainBtn: AppCompatButton? = null

    private var errorTitleView: AppCompatTextView? = null
    private var errorContent: View? = null
    /**
     * Assigned in onViewCreated before startSpamBlockMechanism runs, because the countdown writes
     * its text into this view.
     */
    lateinit var errorMessageTV: TextView
    private var serialTV: TextView? = null
    private var macTV: TextView? = null
    private var noConnection: TextView? = null
    private var appIconImg: ImageView? = null

    /**
     * Kept in a field so onDestroyView can cancel a check that is still running.
     */
    private var connectionAsyncTask: CheckConnectionAsyncTask? = null
    /**
     * Created only on the SPAM_BLOCK path by startSpamBlockMechanism, and null otherwise.
     */
    private var spamTimeRefresher: SpamTimeRefresher? = null

    override fun getFragmentNavigationItemIdentification() = NavigationItems.ERROR

    override fun provideViewModel(): MobileErrorViewModel =
        ViewModelProvider(this, viewModelFactory).get(MobileErrorViewModel::class.java)

    override fun provideLayoutId(): Int = R.layout.mobile_error_fragment

    /**
     * This cast needs an attached activity whose application is AppTordanor; otherwise it throws.
     */
    override fun injectComponents() {
        (((activity?.application) as AppTordanor)
            .subComponents
            .getErrorComponent() as ErrorSubComponent).provideMobileComponent().inject(this)
    }

    override fun provideOutSideEventManager() {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // viewFabric is a base-class member, read here only after super.onViewCreated has run.
        painterViewBase = viewFabric.getMobBaseViewPainter()
        painterSecondaryTextView = viewFabric.getMobSecondaryTextViewPainter()
        painterButton = viewFabric.getMobileButtonPainter()

        noInternetCover = view.findViewById(R.id.mobile_error_fragment_no_internet)
        noInternetImg = view.findViewById(R.id.mobile_error_icon_no_internet)
        noInternetProgress = view.findViewById(R.id.mobile_error_progress_no_internet)

        // Starting state is icon shown and progress hidden, which is the same state the retry
        // runnable restores after its delay.
        noInternetImg?.visibility = View.VISIBLE
        noInternetProgress?.visibility = View.INVISIBLE

        errorContent = view.findViewById(R.id.mobile_error_fragment_error_content)
        errorTitleView = view.findViewById(R.id.mob_error_header_tv)

        // A missing bundle or key gives null, and the as? casts also give null when the stored
        // value has a different type.
        val message: String? = arguments?.getString("message")
        val exception: Throwable? = arguments?.getSerializable("throwable") as? Throwable
        val receivedHTTPErrorCode: String? = arguments?.getString("receivedHTTPErrorCode")
        val receivedServerErrorCode: String? = arguments?.getString("receivedServerErrorCode")
        val errorResult: InternalErrorResult? =
            arguments?.getSerializable("InternalErrorResult") as? InternalErrorResult

        noConnection = view.findViewById(R.id.mob_error_header_tv_no_connection)
        appIconImg = view.findViewById(R.id.mob_error_application_logo)
        macTV = view.findViewById(R.id.mob_error_mac_tv)
        serialTV = view.findViewById(R.id.mob_error_serial_tv)

        errorMessageTV = view.findViewById(R.id.mob_error_message_tv)

        tryAgainBtn = view.findViewById(R.id.mob_error_try_again)
        noInternetTryAgainBtn = view.findViewById(R.id.mob_error_no_internet_try_again)
        changePidBtn = view.findViewById(R.id.mob_change_pid)
        changeCredentialBtn = view.findViewById(R.id.mob_error_change_credential)
        tryAgainTextView = view.findViewById(R.id.mob_error_try_again_text_view)
        noInternetTryAgainTextView = view.findViewById(R.id.mob_error_no_internet_try_again_text_view)
        changePidTextView = view.findViewById(R.id.mob_change_pid_text_view)
        changeCredentialTextView = view.findViewById(R.id.mob_error_change_credential_text_view)

        // This retry goes straight back to the login start with no connectivity check, unlike the
        // no-internet retry below.
        tryAgainBtn?.setOnClickListener {
            SPlog.d("Error", " tryAgainBtn onClick ")
            router?.moveTo(NavigationItems.LOGIN_BEGIN, false)
        }
        noInternetTryAgainBtn?.setOnClickListener {
            SPlog.d("Error", " tryAgainBtn onClick ")
            // The network is checked again on every tap, and the screen navigates only when that
            // check passes.
            if (viewModel.useCase.fastNetworkConnectionCheck()) router?.moveTo(NavigationItems.LOGIN_BEGIN, false)

            else {
                // still offline: show a short progress before returning to the no-internet icon
                noInternetImg?.visibility = View.INVISIBLE
                noInternetProgress?.visibility = View.VISIBLE

                // Posting through the view runs the restore on the UI thread 300 ms later.
                noInternetProgress?.postDelayed({
                    noInternetImg?.visibility = View.VISIBLE
                    noInternetProgress?.visibility = View.INVISIBLE
                }, 300)
            }
        }
        changePidBtn?.setOnClickListener {
            router?.moveTo(NavigationItems.LOGIN_CHANGE_PID, false)
        }
        changeCredentialBtn?.setOnClickListener {
            router?.moveTo(NavigationItems.LOGIN_SELECT_CREDENTIAL, false)
        }

        // Called before any ErrorScreenModel is requested from the view model further down.
        viewModel.setDefaultStrategy()
        // A server code wins over an HTTP code. For example, server "E12" with HTTP "500" puts
        // "E12" into error_title_message. When both are null, the title falls back to
        // error_text_error. The if-expression yields Unit even when errorTitleView is null, so the
        // elvis branch runs only when errorCode is null.
        val errorCode = receivedServerErrorCode ?: receivedHTTPErrorCode
        errorCode?.let {
            if (errorTitleView != null) {
                errorTitleView?.text = context?.getString(R.string.error_title_message, it)
            }
        } ?: errorTitleView?.setText(R.string.error_text_error)

        SPlog.d("StbErrorFragment", "$errorResult  \"$message\"")

        if (errorResult == InternalErrorResult.SPAM_BLOCK) {
            // getLong returns 0 for a missing key, and a null bundle also becomes 0 through the
            // elvis, so the timer then starts at zero.
            val expiredTime = arguments?.getLong("ERROR_SPAM_BLOCK_TIME")
            startSpamBlockMechanism(expiredTime ?: 0)
        } else {
            // A null or empty message is replaced by a default text derived from errorResult and
            // exception.
            errorMessageTV.text =
                if (message.isNullOrEmpty()) ErrorMessageUtils.getDefaultErrorMessage(requireContext(), errorResult, exception)
                else message
        }

        // When online, the screen draws from errorResult now and the async check redraws it later.
        // When offline, it draws a no-internet model at once, and the !! expects the view model to
        // return a non-null model for (false, false).
        if (viewModel.useCase.fastNetworkConnectionCheck()) {
            connectionAsyncTask = CheckConnectionAsyncTask(onConnectionCheckFinished, viewModel.systemProvider, viewModel.useCase)
            connectionAsyncTask?.execute()

            drawErrorModel(viewModel.getErrorScreenModel(errorResult))

        } else {
            drawErrorModel(viewModel.onErrorConnection(false, false)!!)
        }
    }

    /**
     * The refresher gets the target TextView, the seconds, minutes and hours format strings, a
     * default text and the finish callback. startTimer then counts down from spamBlockTime.
     */
    private fun startSpamBlockMechanism(spamBlockTime: Long) {
        spamTimeRefresher = SpamTimeRefresher(
            errorMessageTV,
            getString(R.string.login_spam_block_error_text_with_seconds),
            getString(R.string.login_spam_block_error_text_with_minutes),
            getString(R.string.login_spam_block_error_text_with_hours),
            getString(R.string.login_spam_block_error_text_default),
            onBlockSpamTimeFinished
        )
        spamTimeRefresher?.startTimer(spamBlockTime)
    }

    /**
     * Property initializers run when the fragment is constructed, so both callbacks already exist
     * before onViewCreated hands them out, even though they are declared below it.
     */
    private val onBlockSpamTimeFinished: SpamTimeRefresher.OnBlockSpamTimeFinished = object : SpamTimeRefresher.OnBlockSpamTimeFinished {
        override fun onFinished() {
            // Once the block expires, the view model supplies the model to redraw with.
            val errorScreenModel = viewModel.onSpamBlockFinish()
            drawErrorModel(errorScreenModel)
        }
    }

    private var onConnectionCheckFinished: CheckConnectionAsyncTask.ConnectionResult = object : CheckConnectionAsyncTask.ConnectionResult {
        override fun onConnectionResult(result: Boolean) {
            // The second argument is true here and false on the offline path in onViewCreated. A
            // null model leaves the screen as it is.
            val errorScreenModel = viewModel.onErrorConnection(result,true)
            errorScreenModel?.let { drawErrorModel(errorScreenModel) }
        }
    }

    /**
     * Every visibility change in the model is applied as a VISIBLE/GONE pair on each button and
     * its matching text view, so both appear or vanish together.
     */
    private fun drawErrorModel(errorModel: ErrorScreenModel) {
        if (errorModel.noInternet) {
            noInternetCover?.visibility = View.VISIBLE
            errorContent?.visibility = View.GONE
            // In no-internet mode only the cover's retry button follows isTryAgainBtnVisible. The
            // error-content buttons keep whatever state they had before.
            if (errorModel.isTryAgainBtnVisible) {
                noInternetTryAgainBtn?.visibility = View.VISIBLE
                noInternetTryAgainTextView?.visibility = View.VISIBLE
            } else {
                noInternetTryAgainBtn?.visibility = View.GONE
                noInternetTryAgainTextView?.visibility = View.GONE
            }
        } else {
            noInternetCover?.visibility = View.GONE
            errorContent?.visibility = View.VISIBLE
            // A null noServerPing leaves noConnection's visibility unchanged from the layout or an
            // earlier draw.
            val noServerPing = errorModel.noServerPing
            if (noServerPing != null) {
                noConnection?.visibility = if (noServerPing) View.VISIBLE else View.GONE
            }
            // Serial and MAC are overwritten on every draw in content mode.
            serialTV?.text = errorModel.serialNumber
            macTV?.text = errorModel.mac
            if (errorModel.isChangePidBtnVisible) {
                changePidBtn?.visibility = View.VISIBLE
                changePidTextView?.visibility = View.VISIBLE
            } else {
                changePidBtn?.visibility = View.GONE
                changePidTextView?.visibility = View.GONE
            }

            if (errorModel.isTryAgainBtnVisible) {
                tryAgainBtn?.visibility = View.VISIBLE
                tryAgainTextView?.visibility = View.VISIBLE
            } else {
                tryAgainBtn?.visibility = View.GONE
                tryAgainTextView?.visibility = View.GONE
            }

            if (errorModel.isChangeCredentialBtnVisible) {
                changeCredentialBtn?.visibility = View.VISIBLE
                changeCredentialTextView?.visibility = View.VISIBLE
            } else {
                changeCredentialBtn?.visibility = View.GONE
                changeCredentialTextView?.visibility = View.GONE
            }

            // Passes both the URL and the resource id for the logo.
            AppPainter.refreshLogo(errorModel.appIconUrl, appIconImg, errorModel.appIconResID)
        }
    }

    override fun onDestroyView() {
        // Releasing here means a recreated view injects a new error component. The cast throws
        // unless the activity's application is AppTordanor.
        super.onDestroyView()
        (activity?.application as AppTordanor)
            .subComponents
            .releaseErrorComponent()

        // cancel(true) asks the task to stop, which may interrupt it. Clearing the field drops the
        // reference to a task tied to the destroyed view.
        connectionAsyncTask?.cancel(true)
        connectionAsyncTask = null
    }

    override fun isNeedRefreshSessionWhenScreenOnStarting(): Boolean {
        return false
    }

}
