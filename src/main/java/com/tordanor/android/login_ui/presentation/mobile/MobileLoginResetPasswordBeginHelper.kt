/*
 * Validates the email field of a reset-password-begin screen and keeps its submit button's enabled
 * state in step with that field. formEmailStuff binds the email views and attaches a focus
 * listener and a text watcher. Both run validateEditText against the email pattern and then
 * checkIsButtonsEnabled. formSubmitBtnStuff binds the submit button and the error text; until it
 * runs, calls that touch them do nothing because the fields are null. showError shows a message
 * for each error kind and disables submit, and one kind keeps the button disabled until
 * clearAllFields resets it.
 */
package com.tordanor.android.login_ui.presentation.mobile

import android.content.Context
import android.content.res.ColorStateList
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText

import androidx.appcompat.widget.AppCompatTextView

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.domain.Subscriber
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.login_ui.R

import java.util.regex.Pattern

class MobileLoginResetPasswordBeginHelper {

    private var errorTextView: AppCompatTextView? = null

    private var emailInput: TextInputLayout? = null
    var emailEdit: TextInputEditText? = null

    var submitBtn: Button? = null
    var clickHereBtn: View? = null

    private var emailMatcher: Pattern = Pattern.compile(REG_EXP_EMAIL)

    private var invalidEmailString: String = ""

    private var emailOnFocusChangeListener: View.OnFocusChangeListener? = null
    private var emailTextChangedListener: TextWatcher? = null

    /**
     * Only the API-limit case in showError sets this, and while it is true enableSubmitBtn leaves
     * the button disabled. Only clearAllFields sets it back to false.
     */
    private var isSubmitNotAvailableMore: Boolean = false

    private fun createOnFocusListener(
        textInputLayout: TextInputLayout?,
        matcher: Pattern? = null,
        invalidStringValue: String? = null
    ): View.OnFocusChangeListener {
        return View.OnFocusChangeListener { v: View?, hasFocus: Boolean ->
            if (!hasFocus) {
                // Validation runs when the field loses focus, so a value pasted and left without
                // typing still gets checked.
                validateEditText(textInputLayout, (v as EditText).text.toString(), matcher, invalidStringValue)
                checkIsButtonsEnabled()
            } else {
                textInputLayout.apply { this?.error = "" }
            }
        }
    }

    private fun createOnTextChangedListener(
        textInputLayout: TextInputLayout?,
        matcher: Pattern? = null,
        invalidStringValue: String? = null,
        layoutOfField: TextInputLayout? = null,
        isPasswordField: Boolean = false
    ): TextWatcher {
        return object : TextWatcher {
            /**
             * Even with a zero delay the check runs on a later pass of the main looper rather than
             * inside afterTextChanged itself.
             */
            val DELAY: Long = 0L
            var handler: Handler = Handler(Looper.getMainLooper())
            var workRunnable: Runnable? = null

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Validation is posted so that a pending check is replaced by the latest edit
            override fun afterTextChanged(s: Editable?) {
                workRunnable?.let { handler.removeCallbacks(it) }
                workRunnable = Runnable {
                    val text = s.toString()
                    if (isPasswordField && layoutOfField != null) {
                        // The email watcher passes false for isPasswordField, so this branch never
                        // runs for the email field.
                        layoutOfField.isEndIconVisible = text.isNotEmpty()
                    }
                    validateEditText(textInputLayout, text, matcher, invalidStringValue)
                    checkIsButtonsEnabled()
                }
                // The runnable was assigned just above, so the non-null assertion cannot fail
                // here.
                handler.postDelayed((workRunnable)!!, DELAY)
            }
        }
    }

    fun formEmailStuff(context: Context, view: View) {
        emailInput = view.findViewById(R.id.mob_login_reset_password_begin_email_input)
        emailInput?.setEndIconTintList(
            ColorStateList(
                arrayOf(intArrayOf()),
                intArrayOf(getColorFromAttr(context, R.attr.custom_theme_body_text_color))
            )
        )

        emailEdit = view.findViewById(R.id.mob_login_reset_password_begin_email)

        invalidEmailString = context.getString(R.string.login_create_account_email_invalid)

        emailTextChangedListener = createOnTextChangedListener(
            emailInput,
            emailMatcher,
            invalidEmailString,
            emailInput,
            false
        )
        emailOnFocusChangeListener = createOnFocusListener(
            emailInput,
            emailMatcher,
            invalidEmailString
        )

        emailEdit?.addTextChangedListener(emailTextChangedListener)
        emailEdit?.onFocusChangeListener = emailOnFocusChangeListener
    }

    /**
     * Both views must be bound, the layout's error must be null, and the text must be non-empty.
     * An empty field therefore counts as invalid, even though validateEditText sets no error for
     * empty input.
     */
    private fun checkIsFieldValid(editText: TextInputEditText?, editInput: TextInputLayout?): Boolean {
        return editInput != null &&
            editText != null &&
            editInput.error == null && editText.text.toString().isNotEmpty()
    }

    /**
     * The returned flag always matches the state applied to the button. Besides the listeners,
     * formSubmitBtnStuff and clearAllFields call this method so the button starts out correct.
     */
    fun checkIsButtonsEnabled(): Boolean {
        var isEnabled = true
        var isInputsValid = checkIsFieldValid(emailEdit, emailInput)

        if (!isInputsValid) {
            SPlog.d("checkIsButtonsEnabled", " disabled Email ")
            isEnabled = false
            disableSubmitBtn()
        } else {
            SPlog.d("checkIsButtonsEnabled", " disabled Enabled ")
            enableSubmitBtn()
        }
        return isEnabled
    }

    private fun disableSubmitBtn() {
        submitBtn?.isEnabled = false
        submitBtn?.invalidate()
    }

    private fun enableSubmitBtn() {
        if (!isSubmitNotAvailableMore) {
            submitBtn?.isEnabled = true
            submitBtn?.invalidate()
        }
    }

    fun formSubmitBtnStuff(view: View) {
        errorTextView = view.findViewById(R.id.reset_password_error_text_view)
        submitBtn = view.findViewById(R.id.mob_login_reset_password_begin_submit_btn)
        clickHereBtn = view.findViewById(R.id.mob_login_reset_password_begin_hint_note_click)

        submitBtn?.setOnClickListener {
        }
        // The email field is normally empty at this point, so the button starts disabled.
        checkIsButtonsEnabled()
    }

    fun getSubscriber(): Subscriber {
        return Subscriber(
            email = emailEdit?.text.toString(),
            password = "",
            authType = ""
        )
    }

    internal fun validateEditText(
        editText: TextInputLayout?,
        value: String,
        pattern: Pattern? = null,
        invalidString: String? = null
    ) {
        if (value.isNotEmpty()) {
            editText?.error = null
            pattern?.let { mPattern ->
                invalidString?.let {
                    if (mPattern.matcher(value).matches()) {
                        editText?.error = null
                    } else {
                        editText?.error = it
                    }
                }
            }
        }
    }

    fun showError(error: InternalErrorResult?, message: String?) {
        // Submit is disabled on every error. The next validation pass can enable it again, except
        // after the API-limit case.
        disableSubmitBtn()
        errorTextView?.setText("")
        when (error) {
            InternalErrorResult.PASSWORD_RESET_IS_NOT_ALLOWED_FOR_ACCOUNT -> {
                errorTextView?.setText(R.string.error_WG0069)
            }
            InternalErrorResult.PASSWORD_RESET_NO_MORE_REQUEST_FROM_THIS_EMAIL_ARE_ALLOWED -> {
                errorTextView?.setText(R.string.error_WG0072)
            }
            InternalErrorResult.PASSWORD_RESET_NO_MORE_REQUEST_FROM_THIS_API_ARE_ALLOWED -> {
                // Only this case latches the flag, so submit stays disabled even when the email is
                // valid.
                isSubmitNotAvailableMore = true
                errorTextView?.setText(R.string.error_WG0071)
            }
            InternalErrorResult.EMAIL_IS_NOT_VALID -> {
                errorTextView?.setText(R.string.error_WG0024)
            }
            else -> {
                errorTextView?.setText(R.string.login_create_account_common_error)
            }
        }
        // The view is made visible in every branch, including the fallback message.
        errorTextView?.visibility = View.VISIBLE
    }

    fun hideError() {
        errorTextView?.setText("")
        errorTextView?.visibility = View.GONE
    }

    /**
     * The check runs here as well: clearing an empty field fires no watcher.
     */
    fun clearAllFields() {
        hideError()
        // Clearing the latch lets the check below enable the button again once a valid email is
        // entered.
        isSubmitNotAvailableMore = false

        emailInput?.error = null

        emailEdit?.text?.clear()
        checkIsButtonsEnabled()
    }

    fun restoreHints() {
        emailInput?.setHint(R.string.login_create_account_email)
    }


}
