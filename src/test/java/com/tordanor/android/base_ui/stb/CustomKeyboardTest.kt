/*
 * Builds the TV keyboard with the dark TV style and records what its keys report. Tests click
 * children of the letters and digits rows, found by id, then read back the typed strings, key
 * labels and focus ids. JUnit makes a new instance per test, so each test starts with an empty
 * list and a keyboard in lower case.
 */
package com.tordanor.android.base_ui.stb

import android.app.Application
import android.view.ContextThemeWrapper
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.test.core.app.ApplicationProvider
import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_ui.R
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The TV on-screen keyboard: its keys type their text, space and backspace, the register key
 * switches case, and focus runs round each row.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CustomKeyboardTest {

    /**
     * Holds onKeyPlus strings in order, with "<-" added for each onKeyMinus, so one list shows
     * both typing and deletion.
     */
    private val typed = mutableListOf<String>()
    private val listener = object : CustomKeyboard.EventListener {
        override fun onKeyPlus(string: String) {
            typed.add(string)
        }

        override fun onKeyMinus() {
            typed.add("<-")
        }

        // The long-press, language and extra-keyboard callbacks do nothing, because no test here
        // reaches them.
        override fun onKeyLong(additionalLetters: List<String>, location: IntArray, height: Int, width: Int) {}
        override fun onHideAdditionalKeyboard() {}
        override fun showLangsLayout(location: IntArray, height: Int, width: Int) {}
        override fun doFocusAdditionalKeyboard() {}
    }
    /**
     * Views are inflated from this themed wrapper, so the dark TV style's attributes resolve.
     */
    private val context = ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.ATBDefaultDarkTheme)
    /**
     * The painter comes from a ViewsFabric for the same dark theme; NORMAL style and "en" give the
     * layout whose first letter key reads "a".
     */
    private val keyboard = CustomKeyboard(listener, ViewsFabric(context, AppTheme.ATB_DARK_THEME).stbBaseViewPainter,
        context, CustomKeyboard.KeyBoardStyle.NORMAL, "en")

    private fun letters() = keyboard.findViewById<ViewGroup>(R.id.stb_keyboard_letters)
    private fun nums() = keyboard.findViewById<ViewGroup>(R.id.stb_keyboard_nums)

    @Test
    fun keysTypeTheirTextSpaceAndBackspace() {
        letters().getChildAt(0).performClick()
        nums().getChildAt(0).performClick()
        // Space is found by its label, compared without regard to case, since it sits among the
        // digit keys.
        nums().children.first { (it as? TextView)?.text.toString().equals("Space", true) }.performClick()
        keyboard.findViewById<android.view.View>(R.id.stb_keyboard_backspace_view).performClick()
        // One letter, one digit, a space and one backspace give exactly these four entries in
        // click order.
        assertEquals(listOf("a", "1", " ", "<-"), typed)
    }

    @Test
    fun registerKeyCyclesSingleUpperPermanentUpperAndLower() {
        fun firstLetter() = (letters().getChildAt(0) as TextView).text.toString()
        // The register key is the last child of the letters row.
        fun pressRegister() = letters().getChildAt(letters().childCount - 1).performClick()
        assertEquals("a", firstLetter())
        // First press: the next letter only is upper case, shown as "A".
        pressRegister()
        assertEquals("A", firstLetter())
        // Second press: permanent upper case, still "A".
        pressRegister()
        assertEquals("A", firstLetter())
        // Third press returns to lower case.
        pressRegister()
        assertEquals("a", firstLetter())
    }

    @Test
    fun focusRunsRoundEachRow() {
        val row = nums()
        val first = row.getChildAt(0)
        val last = row.getChildAt(row.childCount - 1)
        // Backspace closes the digits row; right from it wraps to the first key, and left from the
        // first key wraps back to it.
        assertEquals(R.id.stb_keyboard_backspace_view, last.id)
        assertEquals(first.id, last.nextFocusRightId)
        assertEquals(last.id, first.nextFocusLeftId)
        assertEquals(row.getChildAt(1).id, first.nextFocusRightId)
    }
}
