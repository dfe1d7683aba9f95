/*
 * Shows a settings form where the user types a new username, checks it against a regex while
 * typing and when focus leaves, and enables submit only while the field is non-empty and carries
 * no error. The init block inflates the layout and finds the input layout, edit text, button and
 * error text. setupUsernameStuff then attaches a text watcher and a focus listener, and both run
 * validateEditText and then checkIsButtonsEnabled, so the error on the layout decides the button
 * state. Submit passes the raw text to eventListener, and the host shows a server outcome through
 * updateErrorState or resets the form with clear.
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

// The password set without "@", plus whitespace, as the registration form checks usernames.
private const val REG_EXP_USERNAME = "^[a-zA-Z-0-9+#\$_\\-&*!?.\\s]+$"

class MobileSettingsChangeUsernameView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs) {
    var eventListener: ChangeUsernameEventListener? = null
    /**
     * Compiled once and shared by both listeners; matches() must cover the whole string, and the
     * trailing + means it needs at least one character, so one character outside the set fails the
     * whole name.
     */
    private var pswMatcher: Pattern = Pattern.compile(REG_EXP_USERNAME)
    private var invalidUsernameString: String
    private var usernameInputView: TextInputLayout? = null
    private var usernameEditView: TextInputEditText? = null
    private var submitBtn: AppCompatButton? = null
    private var errorView: AppCompatTextView? = null

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.mobile_settings_change_username_layout, this, true)
        invalidUsernameString = context.getString(R.string.login_create_account_username_invalid)
        usernameInputView = view.findViewById(R.id.mob_change_username_input)
        // The edit text is looked up inside the input layout rather than the inflated root.
        usernameEditView = usernameInputView?.findViewById(R.id.mob_change_username)
        setupUsernameStuff()
        submitBtn = view.findViewById(R.id.mob_change_username_submit_btn)
        submitBtn?.setOnClickListener {
            // The text is sent without being checked again here; only the enabled state of the
            // button keeps invalid input from reaching this point.
            eventListener?.onSubmit(usernameEditView?.text.toString())
        }
        errorView = view.findViewById(R.id.change_password_error_text_view)
    }

    /**
     * Clearing the text fires the watcher, which posts a validation. An empty string sets no
     * error, and checkIsButtonsEnabled then disables submit because the field is empty.
     */
    fun clear() {
        errorView?.setText("")
        usernameEditView?.text?.clear()
        usernameEditView?.error = null
        usernameInputView?.error = null
    }

    private fun setupUsernameStuff() {
        usernameInputView?.apply {
            // One empty state set matches every view state, so the themed body text color tints
            // the end icon in all states.
            val colors =
                arrayOf(intArrayOf())
            var colorList = intArrayOf(
                this@MobileSettingsChangeUsernameView.context.getColorFromAttr(R.attr.custom_theme_body_text_color)
            )
            setEndIconTintList(ColorStateList(colors, colorList))
        }
        // isNeedHideEmtyEdit is false here, so the watcher never toggles end icon visibility.
        val usernameValidator = createOnTextChangedListener(
            usernameInputView,
            pswMatcher,
            invalidUsernameString,
            usernameInputView,
            false
        )
        val focusListener = createOnFocusListener(usernameInputView, pswMatcher, invalidUsernameString)
        usernameEditView?.addTextChangedListener(usernameValidator)
        usernameEditView?.onFocusChangeListener = focusListener
    }


    private fun createOnFocusListener(
        view: TextInputLayout?,
        pattern: Pattern?,
        errorSTR: String?
    ): OnFocusChangeListener {
        return OnFocusChangeListener { v: View, hasFocus: Boolean ->
            if (!hasFocus) {
                val emailStr = (v as EditText).text.toString()
                validateEditText(view, emailStr, pattern, errorSTR)
                checkIsButtonsEnabled()
            } else {
                // Gaining focus resets the error while the user edits; it is checked again on
                // blur.
                view?.error = ""
            }
        }
    }

    /**
     * The field counts as valid only when both views exist, the layout has a null error and the
     * text is non-empty. On success, only the password-mismatch message is hidden, so a message
     * set by updateErrorState stays visible.
     */
    fun checkIsButtonsEnabled(): Boolean {
        if (checkIsFieldValid(usernameEditView, usernameInputView).not()) {
            SPlog.d("checkIsButtonsEnabled", " disabled Email ")
            disableSubmitBtn()
            return false
        }
        SPlog.d("checkIsButtonsEnabled", " disabled Enabled ")
        if (errorView?.text?.toString() == errorView?.context?.getString(R.string.login_reset_password_password_confirm_not_match)) {
            hideError()
        }
        enableSubmitBtn()
        return true
    }

    /**
     * Empty input leaves the current error unchanged, so an error from earlier text stays after
     * the field is emptied. For example, "bob@x" sets errorStr and "bob" clears it. If the pattern
     * or errorStr is null, the error is only cleared.
     */
    fun validateEditText(layout: TextInputLayout?, str: String, pattern: Pattern?, errorStr: String?) {
        if (str.isNotEmpty()) {
            layout?.error = null
            if (pattern != null && errorStr != null) {
                val matcher = pattern.matcher(str)
                if (matcher.matches()) layout?.error = null
                else {
                    layout?.error = errorStr
                }
            }
        }
    }

    private fun hideError() {
        errorView?.setText("")
        errorView?.visibility = View.GONE
    }

    private fun disableSubmitBtn() {
        submitBtn?.isEnabled = false
        submitBtn?.invalidate()
    }

    private fun enableSubmitBtn() {
        submitBtn?.isEnabled = true
        submitBtn?.invalidate()
    }

    private fun checkIsFieldValid(editText: TextInputEditText?, editInput: TextInputLayout?): Boolean {
        return editInput != null && editText != null && editInput.error == null
                && editText.text.toString().isNotEmpty()
    }

    private fun createOnTextChangedListener(
        view: TextInputLayout?,
        pattern: Pattern?,
        errorSTR: String?,
        inputNeedHide: TextInputLayout?,
        isNeedHideEmtyEdit: Boolean
    ): TextWatcher {
        return object : TextWatcher {
            /**
             * With a delay of zero, postDelayed queues the runnable for a later pass of the main
             * loop. Each new edit first removes the pending runnable, so edits made before it runs
             * lead to a single validation. That validation reads the Editable as it is at run
             * time.
             */
            val DELAY = 0L // milliseconds
            var handler: Handler = Handler(Looper.getMainLooper())
            var workRunnable: Runnable? = null

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (workRunnable != null) handler.removeCallbacks(workRunnable!!)
                workRunnable = Runnable {
                    val emailStr = s.toString()
                    if (isNeedHideEmtyEdit && inputNeedHide != null) {
                        inputNeedHide.isEndIconVisible = emailStr.isNotEmpty()
                    }
                    validateEditText(view, emailStr, pattern, errorSTR)
                    checkIsButtonsEnabled()
                }
                handler.postDelayed(workRunnable!!, DELAY)
            }
        }
    }

    /**
     * Only SUBSCRIBER_USERNAME_NOT_UNIQUE gets its own message; any other value, including null,
     * gets the generic one. The error view is made visible in both cases, and the button state is
     * left unchanged.
     */
    fun updateErrorState(errorCode: String?, internalError: InternalErrorResult?) {
        errorView?.setText("")
        if (internalError == InternalErrorResult.SUBSCRIBER_USERNAME_NOT_UNIQUE) {
            errorView?.setText(R.string.error_WG0075)
        } else {
            errorView?.setText(R.string.login_create_account_common_error)
        }
        errorView?.visibility = View.VISIBLE
    }
}
