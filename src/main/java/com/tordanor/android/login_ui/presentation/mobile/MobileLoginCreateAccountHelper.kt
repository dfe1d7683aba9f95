/*
 * Runs the create-account form on a mobile login screen: each form*Stuff call finds its input
 * layout and edit text in the given view, tints the end icon, loads its error strings and attaches
 * a text watcher and a focus listener. Both listeners call validateEditText, which sets or clears
 * the layout's error, and then checkIsButtonsEnabled, which enables the submit button only when
 * email, password, username and confirmation all hold text, show no error and the two passwords
 * are equal. These checks read every field, so a field never bound stays null and keeps the button
 * disabled. The subscriber property, showError, clearAllFields and restoreHints read or reset the
 * same bound views.
 */
package com.tordanor.android.login_ui.presentation.mobile

import android.content.Context
import android.content.res.ColorStateList
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.domain.Subscriber
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.login_ui.R
import java.util.HashMap
import java.util.regex.Pattern

/**
 * Every view reference is nullable and reached with ?., so any method may run before binding and
 * then simply does nothing for the fields still unbound.
 */
class MobileLoginCreateAccountHelper {
    var submitBtn: Button? = null
    private var REG_EXP_EMAIL = ".+@.+\\..+$"
    /**
     * Whitespace is not in the class, so a password such as "ab cd" fails the pattern, while the
     * username pattern below also accepts \s.
     */
    private var REG_EXP_PASSWORD = "^[a-zA-Z-0-9+@#\$_\\-&*!?.]+$"
    private var REG_EXP_USERNAME = "^[a-zA-Z-0-9+#\$_\\-&*!?.\\s]+$"
    private var REG_EXP_PHONE = "^[-0-9+/()\\s]+$"
    private var REG_EXP_ZIP_CODE =
        "^(?:(?:[0-9a-zA-Z]*[\\s-]?[0-9a-zA-Z]*[0-9]+[0-9a-zA-Z]*)|(?:[0-9a-zA-Z]*[0-9]+[0-9a-zA-Z]*[\\s-]?[0-9a-zA-Z]*))$|^-$"

    private var emailInput: TextInputLayout? = null
    private var pswInput: TextInputLayout? = null
    private var pswConfirmInput: TextInputLayout? = null
    private var usernameInput: TextInputLayout? = null

    private var emailEdit: TextInputEditText? = null
    private var pswEdit: TextInputEditText? = null
    private var pswConfirmEdit: TextInputEditText? = null
    private var usernameEdit: TextInputEditText? = null
    private var countryEdit: TextInputEditText? = null

    private var emailTextChangedListener: TextWatcher? = null
    private var pswTextChangedListener: TextWatcher? = null
    private var usernameTextChangedListener: TextWatcher? = null
    private var pswConfirmTextChangedListener: TextWatcher? = null

    private var pswOnFocusChangeListener: View.OnFocusChangeListener? = null
    private var pswConfirmOnFocusChangeListener: View.OnFocusChangeListener? = null
    private var usernameOnFocusChangeListener: View.OnFocusChangeListener? = null
    private var emailOnFocusChangeListener: View.OnFocusChangeListener? = null

    /**
     * Replaced by each non-null list passed to showCountries.
     */
    private var countriesList = HashMap<String, String>()

    /**
     * The three patterns are compiled once in init and shared by every listener built from them.
     */
    private var emailMatcher: Pattern
    private var invalidEmailString: String = ""
    private var passwordIsTooShort: String? = null
    private var invalidPasswordString: String? = null
    private var pswMatcher: Pattern
    private var usernameMatcher: Pattern
    private var invalidUsernameString: String = ""

    /**
     * Set by setSubScriberId or setId, read by getId and reset to null by clearAllFields.
     */
    private var subscriberId: String? = null

    /**
     * Bound in formPswStuff; the password-mismatch message is read through this view's context, so
     * that message resolves to null until formPswStuff has run.
     */
    private var errorTextView: AppCompatTextView? = null

    init {
        emailMatcher = Pattern.compile(REG_EXP_EMAIL)
        pswMatcher = Pattern.compile(REG_EXP_PASSWORD)
        usernameMatcher = Pattern.compile(REG_EXP_USERNAME)
    }

    fun formEmailStuff(context: Context, view: View) {
        emailInput = view.findViewById(R.id.mob_login_create_account_email_input)
        // One empty state set matches every state, so the end icon takes the body text colour
        // whatever state the layout is in.
        emailInput?.setEndIconTintList(
            ColorStateList(
                arrayOf(intArrayOf()),
                intArrayOf(
                    context.getColorFromAttr(
                        R.attr.custom_theme_body_text_color
                    )
                )
            )
        )
        emailEdit = view.findViewById(R.id.mob_login_create_account_email)
        invalidEmailString = context.getString(R.string.login_create_account_email_invalid)
        // The last argument false means typing never changes the email field's end icon
        // visibility.
        emailTextChangedListener =
            createOnTextChangedListener(emailInput, emailMatcher, invalidEmailString, emailInput, false)
        emailOnFocusChangeListener =
            createOnFocusListener(emailInput, emailMatcher, invalidEmailString, emailInput)
        emailEdit?.addTextChangedListener(emailTextChangedListener)
        emailEdit?.onFocusChangeListener = emailOnFocusChangeListener
    }

    /**
     * The country field asks for the list on a tap; showCountries then offers the names in
     * MobileLoginCountryDialog and puts the picked one into the field.
     */
    fun formCountryStuff(view: View, requestCountries: () -> Unit) {
        countryEdit = view.findViewById(R.id.mob_login_create_account_country)
        countryEdit?.setOnClickListener { requestCountries() }
    }

    /**
     * A null list returns before any dialog and keeps the previous list; the dialog shows only the
     * values, sorted in natural string order.
     */
    fun showCountries(context: Context, countries: HashMap<String, String>?) {
        countriesList = countries ?: return
        val dialog = MobileLoginCountryDialog(context)
        dialog.showList(countriesList.values.sorted(), View.OnClickListener { item ->
            countryEdit?.setText((item as TextView).text)
            dialog.dismiss()
        }, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Until this runs, enableSubmitBtn and disableSubmitBtn have no button to change.
     */
    fun formSubmitBtnStuff(view: View) {
        submitBtn = view.findViewById(R.id.mob_login_create_account_submit_btn)
        submitBtn?.setOnClickListener {

        }
    }

    fun formPswStuff(context: Context, view: View) {
        pswInput = view.findViewById(R.id.mob_login_create_account_password_input)
        pswInput?.setEndIconTintList(
            ColorStateList(
                arrayOf(intArrayOf()),
                intArrayOf(
                    context.getColorFromAttr(
                        R.attr.custom_theme_body_text_color
                    )
                )
            )
        )
        // The icon shows unless the text is known to be empty; with no edit text or no text the
        // comparison gives true, so the icon shows.
        pswInput?.setEndIconVisible(pswInput?.editText?.text?.isEmpty() != true)

        pswEdit = view.findViewById(R.id.mob_login_create_account_password)
        passwordIsTooShort = context.getString(R.string.login_password_is_too_short)
        invalidPasswordString = context.getString(R.string.login_create_account_password_invalid)

        errorTextView = view.findViewById(R.id.error_text_view)

        pswTextChangedListener =
            createOnTextChangedListener(pswInput, pswMatcher, invalidPasswordString, pswInput, true)
        pswOnFocusChangeListener =
            createOnFocusListener(pswInput, pswMatcher, invalidPasswordString, pswInput)
        pswEdit?.addTextChangedListener(pswTextChangedListener)
        pswEdit?.onFocusChangeListener = pswOnFocusChangeListener
    }

    fun formPswConfirmStuff(context: Context, view: View) {
        pswConfirmInput = view.findViewById(R.id.mob_login_create_account_password_confirm_input)
        pswConfirmInput?.setEndIconTintList(
            ColorStateList(
                arrayOf(intArrayOf()),
                intArrayOf(
                    context.getColorFromAttr(
                        R.attr.custom_theme_body_text_color
                    )
                )
            )
        )
        // Same rule as for the password field: empty text hides the icon, a missing edit text
        // leaves it visible.
        pswConfirmInput?.isEndIconVisible =
            pswConfirmInput?.editText?.text?.isEmpty()?.not() ?: true
        pswConfirmEdit = view.findViewById(R.id.mob_login_create_account_password_confirm)
        // Loads the same string as formPswStuff, so either method may run first.
        invalidPasswordString = context.getString(R.string.login_create_account_password_invalid)
        pswConfirmTextChangedListener = createOnTextChangedListener(
            pswConfirmInput,
            pswMatcher,
            invalidPasswordString,
            pswConfirmInput,
            true
        )
        pswConfirmOnFocusChangeListener =
            createOnFocusListener(pswConfirmInput, pswMatcher, invalidPasswordString, pswConfirmInput)
        pswConfirmEdit?.addTextChangedListener(pswConfirmTextChangedListener)
        pswConfirmEdit?.onFocusChangeListener = pswConfirmOnFocusChangeListener
    }

    fun formUsernameStuff(context: Context, view: View) {
        usernameInput = view.findViewById(R.id.mob_login_create_account_username_input)
        usernameInput?.setEndIconTintList(
            ColorStateList(
                arrayOf(intArrayOf()),
                intArrayOf(
                    context.getColorFromAttr(
                        R.attr.custom_theme_body_text_color
                    )
                )
            )
        )
        // A missing edit text yields !false, so the icon is visible; only known empty text hides
        // it.
        usernameInput?.isEndIconVisible =
            !(usernameInput?.editText?.text?.isEmpty() ?: false)
        usernameEdit = view.findViewById(R.id.mob_login_create_account_username)
        invalidUsernameString = context.getString(R.string.login_create_account_username_invalid)
        usernameTextChangedListener = createOnTextChangedListener(
            usernameInput,
            usernameMatcher,
            invalidUsernameString,
            usernameInput,
            true
        )
        usernameOnFocusChangeListener =
            createOnFocusListener(usernameInput, usernameMatcher, invalidUsernameString, usernameInput)
        usernameEdit?.addTextChangedListener(usernameTextChangedListener)
        usernameEdit?.onFocusChangeListener = usernameOnFocusChangeListener
    }

    /**
     * Built anew on each read from the current text; an unbound field gives the string "null",
     * because toString on a null receiver returns that text.
     */
    val subscriber: Subscriber
        get() = Subscriber(
            null,
            emailEdit?.text.toString(),
            pswEdit?.text.toString(),
            usernameEdit?.text.toString(),
        )

    /**
     * A field counts only when both views are bound, the layout carries no error and the text is
     * non-empty.
     */
    private fun checkIsFieldValid(editText: TextInputEditText?, editInput: TextInputLayout?): Boolean {
        return editInput != null &&
                editText != null &&
                editInput.error == null &&
                editText.text.toString().isNotEmpty()
    }

    /**
     * All four fields must pass checkIsFieldValid before the passwords are compared; e.g. "abc123"
     * and "abc124" pass each field but differ, so the confirmation gets the mismatch error and the
     * button is disabled.
     */
    fun checkIsButtonsEnabled(): Boolean {
        val isPhoneSame = pswEdit?.text?.toString() == pswConfirmEdit?.text?.toString()
        return if (checkIsFieldValid(emailEdit, emailInput) &&
            checkIsFieldValid(pswEdit, pswInput) &&
            checkIsFieldValid(usernameEdit, usernameInput) &&
            checkIsFieldValid(pswConfirmEdit, pswConfirmInput)
        ) {
            if (!isPhoneSame) {
                SPlog.d("checkIsButtonsEnabled", " disabled Email ")
                // Setting this error also makes the confirmation fail checkIsFieldValid on later
                // checks until a validateEditText run clears it.
                pswConfirmInput?.error =
                    errorTextView?.context?.getString(R.string.login_reset_password_password_confirm_not_match)
                disableSubmitBtn()
                false
            } else {
                SPlog.d("checkIsButtonsEnabled", " disabled Enabled ")
                enableSubmitBtn()
                true
            }
        } else {
            SPlog.d("checkIsButtonsEnabled", " disabled Email ")
            disableSubmitBtn()
            false
        }
    }

    private fun disableSubmitBtn() {
        submitBtn?.isEnabled = false
        // Redraws the button so the disabled look shows at once.
        submitBtn?.invalidate()
    }

    private fun enableSubmitBtn() {
        submitBtn?.isEnabled = true
        submitBtn?.invalidate()
    }

    /**
     * Empty text returns at once and leaves any earlier error in place; otherwise the error is
     * cleared first and then re-derived, with the first failing rule in order (password length,
     * confirmation mismatch, pattern) setting the message.
     */
    fun validateEditText(
        textInputLayout: TextInputLayout?,
        textInputText: String,
        pattern: Pattern? = null,
        validationFailMessage: String? = null,
    ) {
        if (textInputText.isNotEmpty()) {
            textInputLayout?.error = null
            // An edit to either password field re-checks the confirmation, so changing the
            // password after the confirmation updates the confirmation's error too.
            if (textInputLayout?.id == pswInput?.id || textInputLayout?.id == pswConfirmInput?.id) {
                if (pswConfirmEdit?.text.toString() != pswEdit?.text.toString()) {
                    pswConfirmInput?.error =
                        errorTextView?.context?.getString(R.string.login_reset_password_password_confirm_not_match)
                } else {
                    pswConfirmInput?.error = null
                }
            }
            // For the password field a five-character entry such as "abc12" gets the too-short
            // message and never reaches the pattern check.
            if (textInputLayout?.id == pswInput?.id &&
                textInputText.length < 6
            ) {
                textInputLayout?.error = passwordIsTooShort
            } else if (textInputLayout?.id == pswConfirmInput?.id && textInputText != pswEdit?.text?.toString()) {
                textInputLayout?.error =
                    errorTextView?.context?.getString(R.string.login_reset_password_password_confirm_not_match)
            } else {
                validate(pattern, textInputLayout, validationFailMessage, textInputText)
            }
        }
    }

    /**
     * With no pattern or no message nothing is set, leaving the error that validateEditText has
     * just cleared.
     */
    private fun validate(
        pattern: Pattern?,
        textInputLayout: TextInputLayout?,
        validationFailMessage: String?,
        textInputText: String,
    ) {
        if (pattern != null && validationFailMessage != null) {
            if (pattern.matcher(textInputText).matches())
                textInputLayout?.error = null
            else {
                textInputLayout?.error = validationFailMessage
            }
        }
    }

    /**
     * Checks run only when focus leaves the field; gaining focus sets the error to an empty string
     * instead.
     */
    private fun createOnFocusListener(
        textInputLayout: TextInputLayout?,
        pattern: Pattern? = null,
        validationFailMessage: String? = null,
        pswInput: TextInputLayout?,
    ): View.OnFocusChangeListener {
        return View.OnFocusChangeListener { view, hasFocus ->
            if (!hasFocus) {
                // Listeners built here are attached only to the edit text fields, so the view is
                // an EditText.
                validateEditText(textInputLayout, (view as EditText).text.toString(), pattern, validationFailMessage)
                checkIsButtonsEnabled()
            } else {
                textInputLayout?.error = ""
            }
        }
    }


    /**
     * The fourth argument names the layout whose end icon follows the text when showHideIconActual
     * is true.
     */
    private fun createOnTextChangedListener(
        textInputLayout: TextInputLayout?,
        pattern: Pattern? = null,
        validationFailMessage: String? = null,
        pswInput: TextInputLayout?,
        showHideIconActual: Boolean,
    ): TextWatcher {
        // Validation is posted to the main looper; a newer edit cancels the pending one
        return object : TextWatcher {
            /**
             * A delay of zero still defers the work to a later pass of the main looper, so several
             * edits made before that pass collapse into one validation.
             */
            val DELAY: Long = 0
            var workRunnable: Runnable? = null
            var handler: Handler = Handler(Looper.getMainLooper())

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Drops the runnable still pending from an earlier edit, so only the latest text
                // is checked.
                workRunnable?.let { handler.removeCallbacks(it) }
                val newWorkRunnable = Runnable {
                    val text = s.toString()
                    // Shows the end icon for non-empty text and hides it for empty text.
                    if (showHideIconActual && pswInput != null) {
                        pswInput.isEndIconVisible = text.isNotEmpty()
                    }
                    validateEditText(textInputLayout, text, pattern, validationFailMessage)
                    // The button check follows validation because it reads the error each layout
                    // has just been given.
                    checkIsButtonsEnabled()
                }
                workRunnable = newWorkRunnable
                handler.postDelayed(newWorkRunnable, DELAY)
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }
    }

    /**
     * Four known error codes map to their own messages; any other code, and a null code, falls to
     * the common message, and the view is shown in every case.
     */
    fun showError(errCode: InternalErrorResult?, message: String?) {
        // Clears the old message first, so no earlier text stays if setText does nothing on an
        // unbound view.
        errorTextView?.text = ""
        when (errCode) {
            InternalErrorResult.PASSWORD_IS_NOT_VALID -> {
                errorTextView?.setText(R.string.error_WG0034)
            }
            InternalErrorResult.SUBSCRIBER_EMAIL_IS_NOT_VALID -> {
                errorTextView?.setText(R.string.error_WG0024)
            }
            InternalErrorResult.SUBSCRIBER_USERNAME_NOT_UNIQUE -> {
                errorTextView?.setText(R.string.error_WG0075)
            }
            InternalErrorResult.IP_ADDRESS_LOCKED_BY_LIMIT -> {
                errorTextView?.setText(R.string.error_WG0018)
            }
            else -> {
                errorTextView?.setText(R.string.login_create_account_common_error)
            }
        }
        errorTextView?.visibility = View.VISIBLE
    }

    /**
     * Empties and removes the error view so it takes no layout space.
     */
    fun hideError() {
        errorTextView?.text = ""
        errorTextView?.visibility = View.GONE
    }

    /**
     * Errors are cleared along with the text; clearing fires the text watchers, whose posted runs
     * skip validation for empty text and then disable the submit button because the fields are
     * empty.
     */
    fun clearAllFields() {
        hideError()
        pswInput?.error = null
        pswConfirmInput?.error = null
        pswConfirmEdit?.text?.clear()
        usernameInput?.error = null
        usernameEdit?.text?.clear()
        emailInput?.error = null
        emailEdit?.text?.clear()
        pswEdit?.text?.clear()
        subscriberId = null
    }

    /**
     * Sets the same field as setId.
     */
    fun setSubScriberId(subscriberId: String?) {
        this.subscriberId = subscriberId
    }

    fun setId(subscriberId: String?) {
        this.subscriberId = subscriberId
    }

    fun getId(): String? {
        return subscriberId
    }

    /**
     * Sets each layout's hint back to its string resource.
     */
    fun restoreHints(){
        pswInput?.setHint(R.string.stb_login_hint_password)
        emailInput?.setHint(R.string.login_create_account_email)
        pswConfirmInput?.setHint(R.string.reset_password_hint_confirm_password)
        usernameInput?.setHint(R.string.stb_login_hint_username)
    }
}
