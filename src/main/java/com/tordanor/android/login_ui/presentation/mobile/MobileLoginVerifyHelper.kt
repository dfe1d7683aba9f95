/*
 * Binds the views of a code-verification screen, keeps its submit and request-code buttons in step
 * with the code field and server errors, and runs the countdown before another code may be
 * requested. The form* methods must run on the inflated view first; until then every view field is
 * null and each update through it does nothing. Typing, or the field losing focus, leads to
 * checkIsButtonsEnabled, which enables or disables submit. showError sets messages and can latch
 * isRequestCodeLimit and isSubmitNotAvailableMore, which only clearAllFields resets. startTimer
 * disables the request button, and the timer's onFinish enables it again.
 */
package com.tordanor.android.login_ui.presentation.mobile

import android.content.Context
import android.content.res.ColorStateList
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.login_ui.R

import java.util.concurrent.TimeUnit

class MobileLoginVerifyHelper {
    var codeEdit: TextInputEditText? = null
    var codeInput: TextInputLayout? = null
    var createAccountBtn: Button? = null
    var hint: AppCompatTextView? = null
    var hintTitle: AppCompatTextView? = null
    var hintExpired: AppCompatTextView? = null
    /**
     * Set only through formErrorView; showError writes to it and hideErrorBlock compares its
     * current text.
     */
    private var errorTextView: AppCompatTextView? = null

    private var requestCodeTimer: CountDownTimer? = null
    /**
     * While true, startTimer does nothing. Set by the limit and terminal errors in showError,
     * cleared only by clearAllFields.
     */
    private var isRequestCodeLimit: Boolean = false
    /**
     * While true, enableSubmitBtn is ignored, so submit stays disabled even when the code field is
     * valid.
     */
    private var isSubmitNotAvailableMore: Boolean = false

    fun formErrorView(view: View): AppCompatTextView? {
        errorTextView = view.findViewById(R.id.verify_account_error_text_view)
        return errorTextView
    }

    fun formCodeStuff(context: Context, view: View) {
        codeInput = view.findViewById(R.id.mob_login_verify_account_code_input)
        // An empty state spec matches every state, so the end icon gets the theme body text color
        // in all states.
        val colorStateList = ColorStateList(arrayOf(intArrayOf()), intArrayOf(context.getColorFromAttr(R.attr.custom_theme_body_text_color)))
        codeInput?.setEndIconTintList(colorStateList)
        codeEdit = view.findViewById(R.id.mob_login_verify_account_code)
        codeTextChangedListener = this.createOnTextChangedListener()
        codeOnFocusChangeListener = this.createOnFocusListener(codeInput)
        codeEdit?.addTextChangedListener(codeTextChangedListener)
        codeEdit?.onFocusChangeListener = codeOnFocusChangeListener
    }

    private var codeTextChangedListener: TextWatcher? = null
    private var codeOnFocusChangeListener: View.OnFocusChangeListener? = null

    /**
     * Each edit force-clears the error block, removes the hovered look from the field, cancels any
     * check still pending and posts a new one to the main looper. With DELAY at 0 the check runs
     * on a later main-thread message, and only the latest posted check stays queued.
     */
    private fun createOnTextChangedListener(): TextWatcher {
        return object : TextWatcher {
            private var handler: Handler = Handler(Looper.getMainLooper())
            private var workRunnable: Runnable? = null
            private val DELAY: Long = 0

            override fun afterTextChanged(s: Editable?) {
                // Passing true also clears the wrong-code message, which hideErrorBlock otherwise
                // keeps.
                hideErrorBlock(true)
                codeEdit?.setHovered(false)
                codeInput?.setHovered(false)
                workRunnable?.let { handler.removeCallbacks(it) }
                val runnable = Runnable { checkIsButtonsEnabled() }
                workRunnable = runnable
                handler.postDelayed(runnable, DELAY)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }
    }

    private fun createOnFocusListener(inputLayout: TextInputLayout?): View.OnFocusChangeListener {
        // Losing focus re-evaluates submit. Gaining focus sets the layout's error to an empty
        // string.
        return View.OnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                checkIsButtonsEnabled()
            } else {
                inputLayout?.error = ""
            }
        }
    }

    /**
     * A field counts as valid only when both views exist, the layout's error is null and the text
     * is not empty. For example, "" gives false, and "1234" with a null error gives true.
     */
    private fun checkIsFieldValid(editText: TextInputEditText?, editInput: TextInputLayout?): Boolean {
        return if (editInput == null || editText == null) {
            false
        } else if (editInput.error != null) {
            false
        } else return editText.text.toString().isNotEmpty()
    }

    /**
     * Applies the result as well as returning it. When valid, it goes through enableSubmitBtn,
     * which still honours the isSubmitNotAvailableMore latch.
     */
    fun checkIsButtonsEnabled(): Boolean {
        return if (!checkIsFieldValid(codeEdit, codeInput)) {
            SPlog.d("checkIsButtonsEnabled", " disabled Email ")
            disableSubmitBtn()
            false
        } else {
            SPlog.d("checkIsButtonsEnabled", " disabled Enabled ")
            enableSubmitBtn()
            true
        }
    }

    private fun disableSubmitBtn() {
        submitBtn?.isEnabled = false
        submitBtn?.invalidate()
    }

    private fun enableSubmitBtn() {
        if (!this.isSubmitNotAvailableMore) {
            submitBtn?.isEnabled = true
            submitBtn?.invalidate()
        }
    }

    /**
     * Assigned by formSubmitBtnStuff.
     */
    var submitBtn: Button? = null

    fun formSubmitBtnStuff(view: View): Button? {
        submitBtn = view.findViewById(R.id.mob_login_verify_account_submit_btn)
        hint = view.findViewById(R.id.mob_login_verify_account_hint_note)
        hintTitle = view.findViewById(R.id.mob_login_verify_account_hint_tv)
        hintExpired = view.findViewById(R.id.mob_login_verify_account_hint_expired)
        return submitBtn
    }

    /**
     * spamTime is read as seconds. The text is emptied first, each branch sets its own views and
     * message, and the error view is made visible after every branch.
     */
    fun showError(internalError: InternalErrorResult?, message: String?, spamTime: Long?) {
        errorTextView?.text = ""
        when (internalError) {
            InternalErrorResult.CONFIRMATION_CODE_IS_NOT_VALID,
            InternalErrorResult.PASSWORD_RESET_PASSWORD_CODE_IS_INVALID -> {
                codeEdit?.setHovered(true)
                codeInput?.setHovered(true)
                hint?.visibility = View.VISIBLE
                createAccountBtn?.visibility = View.GONE
                requestCodeBtn?.visibility = View.VISIBLE
                errorTextView?.setText(R.string.error_WG0063)
            }
            InternalErrorResult.NO_MORE_CONFIRMATION_ATTEMPTS_ARE_ALLOWED -> {
                createAccountBtn?.visibility = View.GONE
                requestCodeBtn?.visibility = View.VISIBLE

                // With spamTime 125, minutes is 2 and seconds is 5, so the minutes-and-seconds
                // string is used. 120 gives only minutes, and 45 gives only seconds. With null or
                // 0 both are zero, no inner branch runs, and the text stays empty.
                val minutes: Long = TimeUnit.SECONDS.toMinutes(spamTime ?: 0)
                val seconds: Long = spamTime?.minus(TimeUnit.MINUTES.toSeconds(minutes)) ?: 0

                if (minutes == 0L || seconds == 0L) {
                    if (minutes != 0L && seconds == 0L) { //minutes
                        val minutesStr: String? = errorTextView?.context?.getString(R.string.error_WG0064_with_only_minutes)?.format(minutes)
                        errorTextView?.text = minutesStr
                    } else if (minutes == 0L && seconds != 0L) { //seconds
                        val secondsStr: String? = errorTextView?.context?.getString(R.string.error_WG0064_with_seconds)?.format(seconds)
                        errorTextView?.text = secondsStr
                    }
                } else {
                    val timeStr: String? = errorTextView?.context?.getString(R.string.error_WG0064_with_minutes)?.format(minutes, seconds)
                    errorTextView?.text = timeStr
                }
                hint?.visibility = View.VISIBLE
                errorTextView?.visibility = View.VISIBLE
            }
            InternalErrorResult.TOO_MANY_REQUEST -> {
                // Starts the default 60-second countdown unless isRequestCodeLimit is already set.
                startTimer(null)
            }
            InternalErrorResult.PASSWORD_RESET_NO_MORE_CONFIRMATION_ATTEMPTS_ARE_ALLOWED -> {
                // This branch and the other terminal ones latch both flags, hide the request
                // button and show the create-account button, so only clearAllFields can bring the
                // flow back.
                isSubmitNotAvailableMore = true
                isRequestCodeLimit = true
                disableRequestBtn()
                disableSubmitBtn()
                hint?.visibility = View.VISIBLE
                requestCodeBtn?.visibility = View.GONE
                stopTimer()
                createAccountBtn?.visibility = View.VISIBLE
                errorTextView?.setText(R.string.error_WG0047)
            }
            InternalErrorResult.REGISTRATION_REQUEST_HAS_EXPIRED -> {
                isSubmitNotAvailableMore = true
                isRequestCodeLimit = true
                disableRequestBtn()
                disableSubmitBtn()
                stopTimer()
                hint?.visibility = View.VISIBLE
                requestCodeBtn?.visibility = View.GONE
                createAccountBtn?.visibility = View.VISIBLE
                errorTextView?.setText(R.string.error_WG0038)
            }
            InternalErrorResult.REGISTRATION_REQUEST_HAS_FAILED -> {
                isSubmitNotAvailableMore = true
                isRequestCodeLimit = true
                disableRequestBtn()
                disableSubmitBtn()
                stopTimer()
                hint?.visibility = View.VISIBLE
                requestCodeBtn?.visibility = View.GONE
                createAccountBtn?.visibility = View.VISIBLE
                errorTextView?.setText(R.string.error_in_app_default)
            }
            InternalErrorResult.NO_MORE_REQUEST_ATTEMPTS_ARE_ALLOWED,
            InternalErrorResult.PASSWORD_RESET_NO_MORE_NEW_CODE_REQUEST_ALLOWED -> {
                // Only requests are limited here. Submit keeps working for the code already sent.
                isRequestCodeLimit = true
                requestCodeTimer?.cancel()
                stopTimer()
                disableRequestBtn()
                hint?.visibility = View.VISIBLE
                // The timer text view is reused for the limit message. stopTimer hides it first,
                // so it has to be made visible after that call.
                requestCodeTimerView?.setText(R.string.error_WG0067)
                requestCodeTimerView?.visibility = View.VISIBLE
            }
            InternalErrorResult.PASSWORD_RESET_SESSION_IS_INVALID,
            InternalErrorResult.PASSWORD_RESET_PASSWORD_CODE_SESSION_HAS_EXPIRED -> {
                isSubmitNotAvailableMore = true
                isRequestCodeLimit = true
                disableRequestBtn()
                disableSubmitBtn()
                stopTimer()
                requestCodeBtn?.visibility = View.GONE
                createAccountBtn?.visibility = View.VISIBLE
                errorTextView?.setText(R.string.error_WG0046)
            }
            else -> {
                // Also reached when internalError is null, because null matches no listed
                // constant.
                errorTextView?.setText(R.string.login_create_account_common_error)
            }
        }
        errorTextView?.visibility = View.VISIBLE
    }

    /**
     * The wrong-code message survives an unforced call. After CONFIRMATION_CODE_IS_NOT_VALID,
     * clearAllFields leaves the message showing, but the next keystroke clears it, since the
     * watcher forces the clear.
     */
    fun hideErrorBlock(isNeedForceClear: Boolean = false) {
        var isMobileSpecError = false
        val currentErrorString: String = errorTextView?.text.toString()
        val spamErrorString = errorTextView?.context?.getString(R.string.error_WG0063)

        if (currentErrorString == spamErrorString) {
            isMobileSpecError = true
        }
        // the wrong-code error is only cleared when forced
        if (isNeedForceClear || !isMobileSpecError) {
            errorTextView?.text = ""
            errorTextView?.visibility = View.INVISIBLE
            hint?.visibility = View.VISIBLE
        }
    }

    /**
     * Resets the screen for a new attempt. The timer is cancelled and dropped, enableRequestBtn
     * hides the timer text, and both latches are cleared. Submit is not re-enabled here; that
     * waits for the next checkIsButtonsEnabled.
     */
    fun clearAllFields() {
        hideErrorBlock()
        createAccountBtn?.visibility = View.GONE
        requestCodeBtn?.visibility = View.VISIBLE
        codeEdit?.text?.clear()
        requestCodeTimer?.cancel()
        this.requestCodeTimer = null
        enableRequestBtn()
        isRequestCodeLimit = false
        isSubmitNotAvailableMore = false
    }

    var requestCodeBtn: Button? = null

    /**
     * lastRequestTime is compared with System.currentTimeMillis, so it must be epoch milliseconds.
     * A request 400 ms ago disables the button, and null enables it. Disabling here starts no
     * countdown, so the button stays off until something else enables it.
     */
    fun formRequestCodeBtn(lastRequestTime: Long?, view: View): Button? {
        requestCodeBtn = view.findViewById(R.id.mob_login_verify_account_request_code_btn)

        if (lastRequestTime != null && System.currentTimeMillis() - lastRequestTime < 1000) {
            disableRequestBtn()
        } else {
            enableRequestBtn()
        }
        return requestCodeBtn
    }

    fun formGoCreateBtn(view: View): Button? {
        createAccountBtn = view.findViewById(R.id.mob_login_verify_account_create_btn)
        return createAccountBtn
    }

    fun disableRequestBtn() {
        requestCodeBtn?.isEnabled = false
        requestCodeBtn?.invalidate()
    }

    /**
     * Also hides the timer text. Called from the timer's onFinish and from clearAllFields.
     */
    internal fun enableRequestBtn() {
        requestCodeBtn?.isEnabled = true
        requestCodeBtn?.invalidate()
        requestCodeTimerView?.visibility = View.INVISIBLE
    }

    var requestCodeTimerView: TextView? = null

    /**
     * onTick shows whole seconds left, rounded down. With a 500 ms interval the text refreshes
     * twice a second; for example, 59,600 ms shows 59.
     */
    private fun formRequestCodeTimer(millisInFuture: Long, countDownInterval: Long): CountDownTimer {
        return object : CountDownTimer(millisInFuture, countDownInterval) {
            override fun onFinish() {
                enableRequestBtn()
            }

            override fun onTick(millisUntilFinished: Long) {
                requestCodeTimerView?.let { textView ->
                    val seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished).toString()
                    val defStr = textView.context.getString(R.string.stb_login_verify_account_request_code_timer_message)
                    val str = defStr.format(seconds)
                    textView.text = str
                }
            }
        }
    }

    fun formRequestCodeTimerText(view: View) {
        requestCodeTimerView = view.findViewById(R.id.request_code_timer)
    }

    fun startTimer(retrieveCodeTime: Long?) {
        // Cancels any running countdown before creating the next, so only one timer drives the
        // text view. A null time means 60,000 ms.
        if (!isRequestCodeLimit) {
            disableRequestBtn()
            requestCodeTimerView?.visibility = View.VISIBLE
            requestCodeTimer?.cancel()
            requestCodeTimer = formRequestCodeTimer(retrieveCodeTime ?: 60000L, 500L)
            requestCodeTimer?.start()
            requestCodeTimerView?.requestLayout()
        }
    }

    /**
     * Keeps the timer reference and leaves the request button disabled. Only enableRequestBtn or
     * clearAllFields turns it back on.
     */
    private fun stopTimer() {
        requestCodeTimer?.cancel()
        requestCodeTimerView?.visibility = View.INVISIBLE
    }

    fun restoreHints() { /*set hints*/
        // Sets the code field's hint text on the layout.
        codeInput?.setHint(R.string.login_create_account_verify_code)
    }
}
