/*
 * Wires a two-field new-password form. formPswStuff, formPswConfirmStuff and formSubmitBtnStuff
 * look up the views under a given root and attach text and focus listeners to them. Each edit
 * posts a run to the main thread that checks the first field against the password pattern. It then
 * calls checkIsButtonsEnabled to compare both fields, show or hide the mismatch message and toggle
 * the submit button. Views live in shared fields, so checks and messages reach only the views
 * already set up; clearAllFields and restoreHint reset the form afterwards.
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
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.login_ui.R
import java.util.regex.Pattern

class MobileLoginResetPasswordChangeHelper {
    var pswEdit: TextInputEditText? = null
    var pswConfirmEdit: TextInputEditText? = null
    private var pswInput: TextInputLayout? = null
    private var pswConfirmInput: TextInputLayout? = null
    var submitBtn: Button? = null
    private var errorTextView: AppCompatTextView? = null
    /**
     * The whole value must be one or more characters from the bracket set, because the pattern is
     * anchored at both ends and used with matches().
     */
    private var REG_EXP_PASSWORD: String = "^[a-zA-Z-0-9+@#\$_\\-&*!?.]+\$"
    private var pswTextChangedListener: TextWatcher? = null
    private var emailTextChangedListener: TextWatcher? = null
    private var pswOnFocusChangeListener: View.OnFocusChangeListener? = null
    private var emailOnFocusChangeListener: View.OnFocusChangeListener? = null
    private var invalidEmailString: String = ""
    private var invalidPasswordString: String? = null

    /**
     * One compiled Pattern is shared by both fields' listeners, which are all built from the same
     * regex.
     */
    private var pswMatcher: Pattern = Pattern.compile(REG_EXP_PASSWORD)

    private fun createOnFocusListener(
        inputLayout: TextInputLayout?,
        pattern: Pattern? = null,
        errorMessage: String? = null,
        pswInput: TextInputLayout?,
    ): View.OnFocusChangeListener {
        return View.OnFocusChangeListener { view, focus ->
            if (!focus) {
                val value = (view as EditText).text.toString()
                // The ids are compared when the event fires, not when the listener is built. The
                // confirm field therefore skips pattern validation; its only check is the equality
                // test in checkIsButtonsEnabled.
                if (inputLayout?.id != pswConfirmInput?.id) {
                    validateEditText(inputLayout, value, pattern, errorMessage)
                }
                checkIsButtonsEnabled()
            } else {
                // Regaining focus blanks the error until the next edit or focus loss validates
                // again.
                inputLayout?.error = ""
            }
        }
    }

    private fun createOnTextChangedListener(
        inputLayout: TextInputLayout?,
        pattern: Pattern? = null,
        errorMessage: String? = null,
        input: TextInputLayout?,
        hideEndDrawableIfEmpty: Boolean,
    ): TextWatcher {
        val watcher = object : TextWatcher {
            // With a zero delay the run still waits for the next main-looper pass. Several edits
            // in one pass therefore collapse into a single validation.
            val DELAY: Long = 0
            var handler: Handler = Handler(Looper.getMainLooper())
            var workRunnable: Runnable? = null

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // A new edit cancels the pending validation run
                workRunnable?.let { handler.removeCallbacks(it) }
                workRunnable = Runnable {
                    // s is the field's live Editable, so this reads the text as it is when the
                    // runnable runs, not when it was posted.
                    val value = s.toString()
                    // Only the confirm field passes true, so its end icon shows only while it
                    // holds text.
                    if (hideEndDrawableIfEmpty && input != null) {
                        input.isEndIconVisible = value.isNotEmpty()
                    }
                    if (inputLayout?.id != pswConfirmInput?.id) {
                        validateEditText(inputLayout, value, pattern, errorMessage)
                    }
                    checkIsButtonsEnabled()
                }
                handler.postDelayed(workRunnable!!, DELAY)
            }
        }
        return watcher
    }


    fun formPswStuff(context: Context, view: View) {
        pswInput = view.findViewById(R.id.mob_login_change_password_psw_input)
        // A single empty state set means the end icon gets the body-text color in every state.
        pswInput?.setEndIconTintList(ColorStateList(
            arrayOf(intArrayOf()),
            intArrayOf(getColorFromAttr(context, R.attr.custom_theme_body_text_color))
        ))

        pswEdit = view.findViewById(R.id.mob_login_change_password_psw)
        invalidEmailString = context.getString(R.string.login_create_account_password_invalid)


        emailTextChangedListener = createOnTextChangedListener(
            pswInput,
            pswMatcher,
            invalidEmailString,
            pswInput,
            false
        )

        emailOnFocusChangeListener = createOnFocusListener(
            pswInput,
            pswMatcher,
            invalidEmailString,
            pswInput,
        )

        pswEdit?.addTextChangedListener(emailTextChangedListener)
        pswEdit?.onFocusChangeListener = emailOnFocusChangeListener
    }

    /**
     * A field counts as valid only when both views exist, its layout has no error and its text is
     * non-empty.
     */
    private fun checkIsFieldValid(editText: TextInputEditText?, editInput: TextInputLayout?) =
        editInput?.error == null && editText?.text.toString().isNotEmpty() && editInput != null && editText != null

    fun checkIsButtonsEnabled(): Boolean {
        // Before both fields are set up, both sides can be null and compare equal.
        val isPasswordsEqual = (pswEdit?.text?.toString() == pswConfirmEdit?.text?.toString())
        if (checkIsFieldValid(pswEdit, pswInput) && isPasswordsEqual) {
            SPlog.d("checkIsButtonsEnabled", " disabled Enabled ")
            // Only the mismatch message is hidden here; any other text in errorTextView, such as
            // the one from showError, stays visible.
            if (errorTextView?.text?.toString() == errorTextView?.context?.getString(R.string.login_reset_password_password_confirm_not_match)) {
                hideError()
            }
            enableSubmitBtn()
            return true
        } else {
            // For example, "abc1" against "abc" shows the mismatch message and disables submit.
            // Once the confirm field reads "abc1" too, the first branch hides the message and
            // enables submit, if the first field has no pattern error.
            if (!isPasswordsEqual) {
                errorTextView?.setText(R.string.login_reset_password_password_confirm_not_match)
                errorTextView?.visibility = View.VISIBLE
            } else if (errorTextView?.text?.toString() == errorTextView?.context?.getString(R.string.login_reset_password_password_confirm_not_match)) {
                hideError()
            }
            SPlog.d("checkIsButtonsEnabled", " disabled Email ")
            disableSubmitBtn()
            return false
        }
    }

    private fun disableSubmitBtn() {
        submitBtn?.isEnabled = false
        submitBtn?.invalidate()
    }

    private fun enableSubmitBtn() {
        submitBtn?.isEnabled = true
        submitBtn?.invalidate()
    }

    fun formSubmitBtnStuff(view: View) {
        submitBtn = view.findViewById(R.id.mob_login_change_password_submit_btn)
        submitBtn?.setOnClickListener {
        }
    }

    private fun validateEditText(
        textInputLayout: TextInputLayout?,
        editTextValue: String,
        pattern: Pattern? = null,
        errorMessage: String? = null,
    ) {
        // An empty value leaves the layout's current error untouched. An error is set only when
        // both a pattern and a message are given and the value fails to match.
        if (editTextValue.isNotEmpty()) {
            textInputLayout?.error = null
            if (pattern != null && errorMessage != null) {
                if (pattern.matcher(editTextValue).matches()) {
                    textInputLayout?.error = null
                } else {
                    textInputLayout?.error = errorMessage
                }
            }
        }
    }

    /**
     * This call also supplies errorTextView and pswConfirmInput. Until it runs, the mismatch
     * message cannot be shown and the first field's id test compares against null.
     */
    fun formPswConfirmStuff(context: Context, view: View) {
        pswConfirmInput = view.findViewById(R.id.mob_login_change_password_confirm_input)
        pswConfirmInput?.setEndIconTintList(ColorStateList(
            arrayOf(intArrayOf()),
            intArrayOf(getColorFromAttr(context, R.attr.custom_theme_body_text_color))
        ))

        // The end icon starts hidden only when the field's existing text is empty; it is visible
        // if the EditText is absent.
        pswConfirmInput?.isEndIconVisible =
            pswConfirmInput?.editText?.text?.isEmpty() != true

        pswConfirmEdit = view.findViewById(R.id.mob_login_change_password_confirm)
        invalidPasswordString = context.getString(R.string.login_create_account_password_invalid)
        errorTextView = view.findViewById(R.id.change_password_error_text_view)

        pswTextChangedListener = createOnTextChangedListener(
            pswConfirmInput,
            pswMatcher,
            invalidPasswordString,
            pswConfirmInput,
            true
        )

        pswOnFocusChangeListener = createOnFocusListener(
            pswConfirmInput,
            pswMatcher,
            invalidPasswordString,
            pswConfirmInput,
        )

        pswConfirmEdit?.addTextChangedListener(pswTextChangedListener)
        pswConfirmEdit?.onFocusChangeListener = pswOnFocusChangeListener
    }

    /**
     * Shows the common error text. Because it differs from the mismatch message,
     * checkIsButtonsEnabled leaves it showing.
     */
    fun showError(
        internalError: InternalErrorResult?,
        message: String?,
    ) {
        errorTextView?.text = ""
        errorTextView?.setText(R.string.login_create_account_common_error)
        errorTextView?.visibility = View.VISIBLE
    }

    fun hideError() {
        errorTextView?.text = ""
        // GONE also frees the view's layout space.
        errorTextView?.visibility = View.GONE
    }

    fun clearAllFields() {
        hideError()
        pswConfirmInput?.error = null
        pswInput?.error = null
        // Clearing the text fires the watchers, which post runs that leave errors null for the
        // empty values. Their checkIsButtonsEnabled calls then see empty fields and disable
        // submit.
        pswEdit?.text?.clear()
        pswConfirmEdit?.text?.clear()
    }

    fun restoreHint() {
        // Sets the hints of both layouts back from string resources.
        pswInput?.setHint(R.string.new_password)
        pswConfirmInput?.setHint(R.string.reset_password_hint_confirm_password)
    }
}
