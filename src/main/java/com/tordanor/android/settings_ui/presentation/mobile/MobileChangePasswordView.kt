/*
 * Shows a change-password form with old, new and confirm password fields, a logout checkbox, a
 * submit button and a shared error text, and reports submits to eventListener. The constructor
 * inflates the layout, finds the views and gives each field a text watcher and a focus listener.
 * Both listeners validate the old and new fields against the password pattern, and the confirm
 * field only by equality with the new one. They then call checkIsButtonsEnabled, which enables the
 * submit button only when all three fields pass. updateErrorState shows server-side results in the
 * shared error text, and clear empties the form.
 */
package com.tordanor.android.settings_ui.presentation.mobile

import android.content.Context
import android.content.res.ColorStateList
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.settings_ui.R
import java.util.regex.Pattern

// Letters, digits and + @ # $ _ - & * ! ? . only, as the login forms check passwords.
private const val REG_EXP_PASSWORD = "^[a-zA-Z-0-9+@#\$_\\-&*!?.]+$"

class MobileChangePasswordView : ConstraintLayout {

    /**
     * Receives the old, new and confirm texts and the checkbox state on each submit click; with no
     * listener set, clicks do nothing.
     */
    var eventListener: ChangePasswordEventListener? = null

    private var logoutCheckBox: CheckBox? = null
    private var newPswInputView: TextInputLayout? = null
    private var newPswViewEdit: TextInputEditText? = null

    private var oldPswInputView: TextInputLayout? = null
    private var oldPswEditView: TextInputEditText? = null

    /**
     * Its id is compared by both listener types to tell the confirm field apart from the others,
     * which skips pattern validation.
     */
    internal var confirmNewPswInputView: TextInputLayout? = null
    private var confirmNewPswEditView: TextInputEditText? = null

    private var submitBtn: AppCompatButton? = null
    private var errorView: AppCompatTextView? = null

    /**
     * Both are read by the setup methods, so they are assigned in the constructor before any setup
     * call; otherwise the lateinit access would throw.
     */
    private lateinit var pswMatcher: Pattern
    private lateinit var invalidPasswordString: String

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        pswMatcher = Pattern.compile(REG_EXP_PASSWORD)
        val vi = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)

        val typedView = (vi as LayoutInflater).inflate(R.layout.mobile_change_password_layout, this, true)
        invalidPasswordString = context.getString(R.string.login_create_account_password_invalid)

        logoutCheckBox = typedView.findViewById(R.id.mob_change_password_logout_checkbox)

        newPswInputView = typedView.findViewById(R.id.mob_change_password_psw_input)
        newPswViewEdit = newPswInputView?.findViewById(R.id.mob_change_password_psw)
        setupNewPswStuff()

        oldPswInputView = typedView.findViewById(R.id.mob_change_password_old_psw_input)
        oldPswEditView = oldPswInputView?.findViewById(R.id.mob_change_password_old_psw)
        setupOldPswStuff()

        confirmNewPswInputView = typedView.findViewById(R.id.mob_change_password_confirm_input)
        confirmNewPswEditView = confirmNewPswInputView?.findViewById(R.id.mob_change_password_confirm)
        setupConfirmPswStuff()

        submitBtn = typedView.findViewById(R.id.mob_change_password_submit_btn)
        submitBtn?.setOnClickListener {
            eventListener?.onSubmit(
                    oldPswEditView?.text.toString(),
                    newPswViewEdit?.text.toString(),
                    confirmNewPswEditView?.text.toString(),
                    logoutCheckBox?.isChecked ?: false)
        }

        errorView = typedView.findViewById(R.id.change_password_error_text_view)
    }

    /**
     * A ColorStateList with one empty state set matches every state, so the end icon always takes
     * the theme body text color; the other two setup methods follow the same steps for their
     * fields.
     */
    private fun setupNewPswStuff() {
        newPswInputView?.setEndIconTintList(ColorStateList(
                arrayOf(intArrayOf()),
                intArrayOf(context.getColorFromAttr(R.attr.custom_theme_body_text_color))))
        val textWatcher = createOnTextChangedListener(newPswInputView, pswMatcher, invalidPasswordString, newPswInputView, false)
        val focusChangeListener = createOnFocusListener(newPswInputView, pswMatcher, invalidPasswordString)
        newPswViewEdit?.addTextChangedListener(textWatcher)
        newPswViewEdit?.onFocusChangeListener = focusChangeListener
    }

    private fun setupConfirmPswStuff() {
        confirmNewPswInputView?.setEndIconTintList(ColorStateList(
                arrayOf(intArrayOf()),
                intArrayOf(context.getColorFromAttr(R.attr.custom_theme_body_text_color))))
        val textWatcher = createOnTextChangedListener(confirmNewPswInputView, pswMatcher, invalidPasswordString,
                confirmNewPswInputView, false)
        val focusChangeListener = createOnFocusListener(confirmNewPswInputView, pswMatcher, invalidPasswordString)
        confirmNewPswEditView?.addTextChangedListener(textWatcher)
        confirmNewPswEditView?.onFocusChangeListener = focusChangeListener
    }

    private fun setupOldPswStuff() {
        oldPswInputView?.setEndIconTintList(ColorStateList(
                arrayOf(intArrayOf()),
                intArrayOf(context.getColorFromAttr(R.attr.custom_theme_body_text_color))))
        val textWatcher = createOnTextChangedListener(oldPswInputView, pswMatcher, invalidPasswordString,
                oldPswInputView, false)
        val focusChangeListener = createOnFocusListener(oldPswInputView, pswMatcher, invalidPasswordString)
        oldPswEditView?.addTextChangedListener(textWatcher)
        oldPswEditView?.onFocusChangeListener = focusChangeListener
    }

    private fun createOnFocusListener(inputLayout: TextInputLayout?, pattern: Pattern?, errorMessage: String?): OnFocusChangeListener {
        // Losing focus validates the field and rechecks the button. Gaining focus clears that
        // field's error so the user can edit without the old message.
        return OnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                val text = (v as EditText).text.toString()
                // The confirm field is only checked for equality, not against the pattern
                if (inputLayout?.id != confirmNewPswInputView?.id) validateEditText(inputLayout, text, pattern, errorMessage)
                checkIsButtonsEnabled()
            } else {
                inputLayout?.error = ""
            }
        }
    }

    /**
     * The button is enabled only if old and new fields are non-empty with no layout error and the
     * confirm text equals the new text. Example: new "abc1" and confirm "abc" are not equal, so
     * the mismatch message is shown and the button disabled. If a field's view is missing, its
     * text is null; two nulls count as equal.
     */
    internal fun checkIsButtonsEnabled(): Boolean {
        val confirmPswText = confirmNewPswEditView?.text?.toString()
        val pswText = newPswViewEdit?.text?.toString()
        val isConfirmEqual = confirmPswText == pswText
        if (checkIsFieldValid(newPswViewEdit, newPswInputView) &&
                isConfirmEqual &&
                checkIsFieldValid(oldPswEditView, oldPswInputView)) {

            SPlog.d("checkIsButtonsEnabled", " disabled Enabled ")
            // Only the mismatch message is hidden here, so a server error set by updateErrorState
            // stays visible.
            if (errorView?.text?.toString() == errorView?.context?.getString(R.string.login_reset_password_password_confirm_not_match)) {
                hideError()
            }
            enableSubmitBtn()

            return true
        } else {
            // An empty confirm field differs from a non-empty new one, so the mismatch message
            // appears as soon as the new field has text.
            if (!isConfirmEqual) {
                errorView?.setText(R.string.login_reset_password_password_confirm_not_match)
                errorView?.visibility = View.VISIBLE
            } else {
                if (errorView?.text?.toString() == errorView?.context?.getString(R.string.login_reset_password_password_confirm_not_match)) {
                    hideError()
                }
            }
            SPlog.d("checkIsButtonsEnabled", " disabled Email ")
            disableSubmitBtn()
            return false
        }
    }

    /**
     * An empty value leaves the current error as it is. A non-empty value clears it first and sets
     * errorMessage if the pattern does not match, e.g. a value with a space. With a null pattern
     * or message the error is only cleared.
     */
    internal fun validateEditText(inputLayout: TextInputLayout?, value: String, pattern: Pattern?, errorMessage: String?) {
        if (value.isNotEmpty()) {
            inputLayout?.error = null
            pattern?.let {
                errorMessage?.let {
                    if (pattern.matcher(value).matches()) {
                        inputLayout?.error = null
                    } else {
                        inputLayout?.error = errorMessage
                    }
                }
            }
        }
    }

    private fun hideError() {
        errorView?.text = ""
        errorView?.visibility = View.GONE
    }

    private fun disableSubmitBtn() {
        submitBtn?.isEnabled = false
        // Forces a redraw so the enabled state shows at once.
        submitBtn?.invalidate()
    }

    private fun enableSubmitBtn() {
        submitBtn?.isEnabled = true
        submitBtn?.invalidate()
    }

    /**
     * A field counts as valid only when both views exist, the layout has no error and the text is
     * non-empty.
     */
    private fun checkIsFieldValid(editText: TextInputEditText?, editInput: TextInputLayout?): Boolean {
        return editInput != null &&
                editText != null &&
                editInput.error == null &&
                editText.text.toString().length > 0
    }

    /**
     * Validation is posted to the main looper instead of run inline. Each edit cancels the
     * still-pending run before posting a new one, so edits made in one pass of the event loop
     * collapse into a single check.
     */
    private fun createOnTextChangedListener(inputLayout: TextInputLayout?, pattern: Pattern?, errorMessage: String?, input: TextInputLayout?, hideEndDrawableIfEmpty: Boolean): TextWatcher {
        return object : TextWatcher {
            val DELAY = 0L
            var handler: Handler = Handler(Looper.getMainLooper())
            /**
             * Holds the last posted check so the next edit can cancel it.
             */
            var workRunnable: Runnable? = null

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                workRunnable?.let { handler.removeCallbacks(it) }
                // The runnable reads s when it runs, not when it was posted, so it sees the latest
                // text.
                workRunnable = Runnable {
                    val text = s.toString()
                    // All three setup methods pass false, so the end icon visibility is not
                    // changed here.
                    if (hideEndDrawableIfEmpty && input != null) {
                        input.isEndIconVisible = text.isNotEmpty()
                    }
                    if (inputLayout?.id != confirmNewPswInputView?.id) validateEditText(inputLayout, text, pattern, errorMessage)
                    checkIsButtonsEnabled()
                }
                workRunnable?.let { handler.postDelayed(it, DELAY) }
            }
        }
    }

    /**
     * Maps the server result to a message. A null or unlisted result falls through to the common
     * error. The text is emptied first and made visible at the end in every case.
     */
    fun updateErrorState(errorCode: String?, internalError: InternalErrorResult?) {
        errorView?.text = ""
        when (internalError) {
            InternalErrorResult.SUBSCRIBER_PASSWORD_IS_REQUIRED -> errorView?.setText(R.string.error_WG0078)
            InternalErrorResult.SUBSCRIBER_PASSWORD_IS_TOO_LONG -> errorView?.setText(R.string.error_WG0079)
            InternalErrorResult.SUBSCRIBER_PASSWORD_IS_TOO_SHORT -> errorView?.setText(R.string.login_password_is_too_short)
            InternalErrorResult.SUBSCRIBER_PASSWORD_OLD_NEW_ARE_EQUAL -> errorView?.setText(R.string.error_WG0082)
            InternalErrorResult.SUBSCRIBER_PASSWORD_IS_INVALID -> errorView?.text = invalidPasswordString
            InternalErrorResult.SUBSCRIBER_PASSWORD_IS_WRONG -> errorView?.setText(R.string.error_WG0083)
            else -> errorView?.setText(R.string.login_create_account_common_error)
        }
        errorView?.visibility = View.VISIBLE

    }

    /**
     * Clearing each text fires that field's watcher. The posted checks then skip validation for
     * the empty text and disable the submit button because the fields are empty.
     */
    fun clear() {
        errorView?.text = ""
        oldPswEditView?.text?.clear()
        oldPswEditView?.error = null
        confirmNewPswEditView?.text?.clear()
        confirmNewPswEditView?.error = null
        newPswViewEdit?.text?.clear()
        newPswViewEdit?.error = null
    }
}
