/*
 * Handles submit and cancel from the big on-screen keyboard while a profile name is edited in
 * StbSettingsFragment. On submit it stores the typed name in the fragment's newProfile, updates
 * the name button and avatar letter, moves focus to the save button and hides the keyboard. On
 * cancel it returns focus to the edited field and hides the keyboard.
 */
package com.tordanor.android.settings_ui.presentation.stb

import android.widget.EditText
import android.widget.TextView
import com.tordanor.android.base_core.domain.Profile
import com.tordanor.android.base_ui.stb.BigKeyboardView
import com.tordanor.android.settings_ui.R

class EditTextKeyboardListener(private val fragment: StbSettingsFragment, private val keyboardOwner: TextView) : BigKeyboardView.BigKeyboardKeyEventListener {

    override fun onBigKeyboardSubmit(string: String) {
        // If the button reads the "add" string, a new Profile is built. Otherwise oldProfile,
        // which must be non-null here, is copied with the new name.
        fragment.newProfile = if (fragment.stbAddSaveProfileButton.text == fragment.resources.getString(R.string.add)) {
            Profile("", string)
        } else {
            fragment.oldProfile!!.copy(name = string)
        }
        fragment.stbProfileNameButton.text = string
        fragment.showEditProfileLayout()

        // This guard avoids calling first() on an empty trimmed string, which would throw
        // NoSuchElementException. For "  ann", the letter passed is "a".
        if (string.isNotBlank()) {
            fragment.setUserAvatarLatter(string.trim().first().toString(), 5)
        }
        fragment.stbAddSaveProfileButton.requestFocus()
        (keyboardOwner as? EditText)?.setSelection(keyboardOwner.text.length)
        fragment.keyboardControl?.hideKeyboard()
    }

    /**
     * The caret is moved to the end of the text before focus returns to the field.
     */
    override fun onBigKeyboardCancel() {
        (keyboardOwner as? EditText)?.setSelection(keyboardOwner.text.length)
        keyboardOwner.requestFocus()
        fragment.keyboardControl?.hideKeyboard()
    }

}
