/*
 * A full-screen on-screen text entry panel for D-pad (remote control) navigation. It wraps a
 * CustomKeyboard, a masked input field, submit and back buttons, and a language key. Key presses
 * flow from the keyboard's EventListener into inputString, which is mirrored into the field and
 * handed to BigKeyboardKeyEventListener on submit. One shared popup container shows either
 * accented letter variants or the language list, positioned with guidelines. dispatchKeyEvent
 * moves focus by hand between the letters block, the numbers block, the popup, the language key
 * and the submit button; prepareKeyboard (or setListener) must run again after each hide, because
 * hiding clears the listener.
 */
package com.tordanor.android.base_ui.stb

import android.content.Context
import android.content.res.Resources
import android.text.InputType
import android.view.FocusFinder
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.view.children
import com.tordanor.android.base_core.domain.AppConfig
import com.tordanor.android.base_ui.R
import com.tordanor.android.base_ui.common.TextAndImage_ver2
import com.tordanor.android.base_ui.common.makeBasicKeyboardKeys
import com.tordanor.android.base_ui.common.makeLangContainerViews
import com.tordanor.android.base_ui.common.setUpLangKeyboardKey
import com.tordanor.android.base_ui.picture_cache.PictureCacheManager
import com.tordanor.android.base_ui.stb.CustomKeyboard.KeyBoardStyle
import com.tordanor.android.base_ui.stb.maskesedittext.MaskedInputLayoutKeyboardStyle
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import java.util.Locale

class BigKeyboardView(
        private var keyEventListener: BigKeyboardKeyEventListener?,
        private var painter: ViewsFabric.BaseStbViewPainter?,
        params: FrameLayout.LayoutParams,
        viewContext: Context,
        private var appConfig: AppConfig) : ConstraintLayout(viewContext) {
    /**
     * Text the user has typed so far. It is the value reported on submit, and the field only
     * displays it.
     */
    private var inputString: String = ""
    /**
     * Upper bound on inputString length that onKeyPlus checks. prepareKeyboard overrides it per
     * call, falling back to the same resource default.
     */
    private var maxStrokeLength: Int = context.resources.getInteger(R.integer.default_max_length_for_input)

    fun paintTextColorFocusUnfocusAccentInButtons(button : TextView) {
        painter?.run { paintTextColorFocusUnfocusAccentInButtons(button) }
    }

    private var itemBg: ConstraintLayout? = null
    private lateinit var keySubmit: AppCompatButton
    private lateinit var backKey: AppCompatButton
    private var langView: TextAndImage_ver2? = null

    private var headerView: TextView? = null
    private var inputFiled: MaskedInputLayoutKeyboardStyle? = null
    private var keyboardContainer: ViewGroup? = null
    private var keyboard: CustomKeyboard? = null
    private var additionalContainerVeritcalGuideline: Guideline? = null

    private var lettersContainer: ViewGroup? = null
    private var numsContainer: ViewGroup? = null
    private var keyboardAdditionalLettersContainer: LinearLayout? = null
    private var additionalLettersImage: AppCompatImageView? = null
    private var additionalLettersHorizontalGuideline: Guideline? = null
    private var additionalLettersVerticalGuideline: Guideline? = null

    /**
     * Receives the CustomKeyboard's callbacks and turns them into edits of inputString and into
     * showing or hiding the shared popup container.
     */
    private val keyboardKeyEventListener: CustomKeyboard.EventListener = object : CustomKeyboard.EventListener {
        // Appends only while under the limit: with a max of 3, "abc" plus "d" is ignored. The
        // field gets just the new piece with the append flag true, while onKeyMinus passes the
        // whole remaining string with false. After a character is typed, a one-shot shift state is
        // cleared.
        override fun onKeyPlus(string: String) {
            if (inputString.length < maxStrokeLength) {
                inputString += string
                inputFiled?.setText(string, inputString.isEmpty(), true)
                keyboard?.clearSingleUpperRegisterIfNeeded()
            }
        }

        // Drops the last character, so "abc" becomes "ab". On an empty string it does nothing.
        override fun onKeyMinus() {
            if (inputString.isNotEmpty()) {
                inputString = inputString.substring(0, inputString.lastIndex)
                inputFiled?.setText(inputString, inputString.isEmpty(), false)
            }
        }

        // A long press opens the variant-letter popup under the pressed key, using the keyboard's
        // current case so the variants match it.
        override fun onKeyLong(additionalLetters: List<String>, location: IntArray, height: Int, width: Int) {
            showAdditionalLetters(additionalLetters, location, height, width, keyboard?.isUpperCase() ?: false)
        }

        // Hides the popup and its arrow and drops the child keys. Unlike
        // clearAndHideAdditionalContainer, it leaves langsDataMap untouched.
        override fun onHideAdditionalKeyboard() {
            additionalLettersImage?.visibility = View.INVISIBLE
            keyboardAdditionalLettersContainer?.visibility = View.GONE
            keyboardAdditionalLettersContainer?.removeAllViews()
        }

        override fun doFocusAdditionalKeyboard() {
            keyboardAdditionalLettersContainer?.requestFocus()
        }

        override fun showLangsLayout(location: IntArray, height: Int, width: Int) {
            showLangLayout(location, height, width)
        }
    }

    private val onClickListenerSubmit = OnClickListener { keyEventListener?.onBigKeyboardSubmit(inputString) }
    /**
     * Consumes both the down and up of DPAD_CENTER but submits only on ACTION_UP, so one press
     * submits once. Other keys return false and go on to normal handling, which can still reach
     * the click listener.
     */
    private val onKeyListenerSubmit = OnKeyListener { _, keyCode, event ->
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            if (event.action == KeyEvent.ACTION_UP) {
                keyEventListener?.onBigKeyboardSubmit(inputString)
            }
            true
        } else false
    }

    private val onClickListenerBack = OnClickListener { keyEventListener?.onBigKeyboardCancel() }
    /**
     * Same pattern as the submit key: DPAD_CENTER fires cancel once on key up, and both of its
     * actions are consumed.
     */
    private val onKeyListenerBack = OnKeyListener { _, keyCode, event ->
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            if (event.action == KeyEvent.ACTION_UP) {
                keyEventListener?.onBigKeyboardCancel()
            }
            true
        } else
            false
    }

    /**
     * Swallows DPAD_UP, both down and up, when the keyboard container itself holds focus. Every
     * other key is left unhandled.
     */
    private val keyboardContainerKeyListener = OnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_DPAD_UP }
    /**
     * Toggles the language list. A selected key is deselected and the popup closed. Otherwise the
     * key is marked selected and the list opens below its on-screen position.
     */
    private val onLangBtnClickListener = OnClickListener { v ->
        if(v.isSelected) {
            langView?.isSelected = false
            clearAndHideAdditionalContainer()

        } else {
            val location = IntArray(2)
            v.isSelected = true
            v.getLocationOnScreen(location)
            showLangLayout(location = location, width = v.width, height = v.height)
        }
    }

    init {
        // The layout is inflated with this view as parent and attached, so the ids below are
        // looked up in the inflated tree.
        val view = LayoutInflater.from(viewContext).inflate(R.layout.stb_search_view, this, true)
        view.layoutParams = params
        itemBg = view.findViewById(R.id.stb_main_search_container)
        keySubmit = view.findViewById(R.id.atb_keyboard_submit_btn)
        backKey = view.findViewById(R.id.atb_keyboard_back_btn)
        langView = view.findViewById(R.id.atb_keyboard_lang_btn)
        langView?.let {
            setUpLangKeyboardKey(it, context, onLangBtnClickListener, Locale.getDefault().language, painter)
        }

        headerView = view.findViewById(R.id.atb_keyboard_title)
        inputFiled = view.findViewById(R.id.atb_keyboard_input_field)
        keyboardContainer = view.findViewById(R.id.atb_keyboard_container)

        // The keyboard is created with the NORMAL style and the device language. prepareKeyboard
        // later switches style per request.
        keyboard = CustomKeyboard(keyboardKeyEventListener, painter, context, KeyBoardStyle.NORMAL, Locale.getDefault().language)
        additionalContainerVeritcalGuideline = view.findViewById(R.id.atb_keyboard_additinal_container_horizontal_guideline)
        keyboardContainer?.addView(keyboard)
        keyboardContainer?.setOnKeyListener(keyboardContainerKeyListener)

        // The letters and numbers blocks belong to the keyboard's own layout. dispatchKeyEvent
        // needs them to tell which block has focus.
        val keyboardItselfRootView = keyboard?.findViewById<ViewGroup>(R.id.stb_main_keyboard_container)
        lettersContainer = keyboardItselfRootView?.findViewById(R.id.stb_keyboard_letters)
        numsContainer = keyboardItselfRootView?.findViewById(R.id.stb_keyboard_nums)

        keyboardAdditionalLettersContainer = view.findViewById(R.id.atb_keyboard_additional_letters_container)
        additionalLettersImage = view.findViewById(R.id.atb_keyboard_vector_image)
        additionalLettersHorizontalGuideline = view.findViewById(R.id.atb_keyboard_vertical_guideline)
        additionalLettersVerticalGuideline = view.findViewById(R.id.atb_keyboard_horizontal_guideline)

        keySubmit.setOnClickListener(onClickListenerSubmit)
        keySubmit.setOnKeyListener(onKeyListenerSubmit)
        backKey.setOnClickListener(onClickListenerBack)
        backKey.setOnKeyListener(onKeyListenerBack)
        // Applies the painter's focused and unfocused text colours to both buttons. If there is no
        // painter, nothing happens.
        paintTextColorFocusUnfocusAccentInButtons(keySubmit)
        paintTextColorFocusUnfocusAccentInButtons(backKey)
    }

    /**
     * Takes over BACK and the vertical D-pad keys so focus can cross between blocks whose keys do
     * not line up. Left, right and unmatched cases fall through to super.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        // BACK is always consumed, on both down and up. Actions run only on ACTION_UP.
        if (event?.keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action == KeyEvent.ACTION_UP) {
                // If a popup exists but lacks focus, BACK cancels the whole panel. While the popup
                // has focus, BACK instead returns focus to the letter that opened it.
                if(keyboardAdditionalLettersContainer?.hasFocus()!=null
                    && keyboardAdditionalLettersContainer?.hasFocus() == false) {
                    keyEventListener?.onBigKeyboardCancel()
                }else {
                    //finish selection
                    keyboard?.doFocusLastActiveLetter(true)
                }

                // When the popup still holds focus and the language key is selected, BACK closes
                // the language list and gives focus back to the keyboard.
                if(keyboardAdditionalLettersContainer?.hasFocus() != null
                    && keyboardAdditionalLettersContainer?.hasFocus()!!){
                    if(langView?.isSelected == true && event.action == KeyEvent.ACTION_UP){
                        langView?.isSelected = false
                        clearAndHideAdditionalContainer()
                        keyboard?.requestFocus()
                    }

                }

            }
            return true
        } else if (event?.keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // Inside the vertical language list, UP from any item but the first returns false
            // without dispatching to children. This leaves the move to the framework's default
            // focus search. From the first item, focus goes to the language key.
            if (keyboardAdditionalLettersContainer?.hasFocus() != null && keyboardAdditionalLettersContainer?.hasFocus()!!) {
                if(keyboardAdditionalLettersContainer?.orientation == LinearLayout.VERTICAL
                    && keyboardAdditionalLettersContainer?.indexOfChild(keyboardAdditionalLettersContainer?.focusedChild) != 0) {

                    return false
                }
                if(keyboardAdditionalLettersContainer?.orientation == LinearLayout.VERTICAL) {
                    if (event.action == KeyEvent.ACTION_DOWN) {
                        langView?.requestFocus()
                    }
                    return true
                }
            }

            // FocusFinder looks for the next key above inside the letters block only. A null
            // result, or a view that is not a direct child, means focus would leave the block.
            if (lettersContainer!!.hasFocus()) {
                val nextFocus = FocusFinder.getInstance().findNextFocus(lettersContainer!!, lettersContainer!!.focusedChild, FOCUS_UP)
                // Moving off a key closes any popup opened from it and clears the keyboard's
                // active key. This happens on key down only.
                if (event.action == KeyEvent.ACTION_DOWN) {
                    keyboard?.clearActiveView()
                    clearAndHideAdditionalContainer()
                }
                // leaving the letters block: go to the language key or the submit button
                if (nextFocus == null || lettersContainer?.indexOfChild(nextFocus) == -1) {
                    if (event.action == KeyEvent.ACTION_DOWN) {
                        if(langView?.visibility == View.VISIBLE) {
                            langView?.requestFocus()
                        } else {
                            keySubmit.requestFocus()
                        }
                    }
                    return true
                }
            } else if (keyboardAdditionalLettersContainer!!.hasFocus()) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    keyboard?.doFocusLastActiveLetter(false)
                }
                return true
            } else if (numsContainer?.hasFocus() != null && numsContainer?.hasFocus()!! && event.action == KeyEvent.ACTION_DOWN) {
                if (lettersContainer?.visibility==View.VISIBLE) {
                    keyboard?.clearActiveView()
                    clearAndHideAdditionalContainer()
                    val focusInNums = numsContainer?.focusedChild
                    if (focusInNums != null) {
                        // The numbers row and the letters grid can have different widths. The
                        // helper picks the letter above using both widths and the panel width, and
                        // if it finds none the letters block takes focus itself.
                        val nextFocus = getNextFocusInAnotherParentCaseWhenCanBeDifferentWidth(
                            parentKeyBoardWidth = this.width,
                            currentFocusView = focusInNums,
                            nextFocusRootParent = lettersContainer!!,
                            nextFocusNavigationType = FOCUS_UP,
                            secondViewWidth = numsContainer?.width ?: 0
                        )
                        nextFocus?.requestFocus() ?: lettersContainer?.requestFocus()
                    }
                }
                return true
            }
        } else if (event?.keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (lettersContainer!!.hasFocus()) {
                // A selected letter key, unless it is the case switcher, has its popup open below
                // it. DOWN therefore enters the popup instead of moving to the next row.
                if(lettersContainer?.focusedChild?.isSelected == true &&
                        keyboard?.isSwitcherFocused(lettersContainer?.focusedChild?.id) == false){
                    if (event.action == KeyEvent.ACTION_DOWN) {
                        keyboardAdditionalLettersContainer?.requestFocus()
                    }
                    return true
                }

                // Leaving the bottom of the letters goes to the numbers block if it is shown,
                // otherwise to submit.
                val nextFocus = FocusFinder.getInstance().findNextFocus(lettersContainer!!, lettersContainer!!.focusedChild, FOCUS_DOWN)
                if (nextFocus == null || lettersContainer?.indexOfChild(nextFocus) == -1) {
                    if (event.action == KeyEvent.ACTION_DOWN) {
                        if(numsContainer?.visibility == View.VISIBLE) {
                            lettersContainer?.focusedChild
                            numsContainer?.requestFocus()
                        } else {
                            keySubmit.requestFocus()
                        }
                    }
                    return true
                }
                return super.dispatchKeyEvent(event)
            } else if (numsContainer!!.hasFocus()) {

                // Same rules for the numbers block: a selected key leads into its popup, and
                // leaving the block goes to submit.
                val nextFocus = FocusFinder.getInstance().findNextFocus(numsContainer!!, numsContainer!!.focusedChild, FOCUS_DOWN)
                if(numsContainer?.focusedChild?.isSelected == true){
                    if (event.action == KeyEvent.ACTION_DOWN) {
                        keyboardAdditionalLettersContainer?.requestFocus()
                    }
                    return true
                } else if (nextFocus == null || numsContainer?.indexOfChild(nextFocus) == -1) {
                    if (event.action == KeyEvent.ACTION_DOWN) {
                        keySubmit.requestFocus()
                    }
                    return true
                }
                return super.dispatchKeyEvent(event)
            } else if(langView?.hasFocus()!=null && langView?.hasFocus()!!){
                if(event.action == KeyEvent.ACTION_DOWN){
                    if(keyboardAdditionalLettersContainer?.visibility == View.VISIBLE){
                        keyboardAdditionalLettersContainer?.children?.first()?.requestFocus()
                    } else {
                        keyboard?.children?.first()?.requestFocus()
                    }
                }
                return true
            }
        }

        return super.dispatchKeyEvent(event)
    }

    /**
     * Resets the panel for a new request. The limit, mask, input type, starting text, language key
     * visibility, title and keyboard style are set before the listener is stored.
     */
    fun prepareKeyboard(keyEventListener: BigKeyboardKeyEventListener,
                        defaultValue: String, keyboardType: KeyBoardStyle, isNeedShowBackspace: Boolean,
                        title: String, isPassword: Boolean, hint: String? = "",
                        maxLength: Int? = null) {

        // A null maxLength restores the resource default, so a limit from an earlier call does not
        // carry over.
        maxStrokeLength = maxLength ?: resources.getInteger(R.integer.default_max_length_for_input)

        inputFiled?.mask = hint ?: ""
        // Password entry never starts from defaultValue; both inputString and the field start
        // empty.
        if (isPassword) {
            inputString = ""
            inputFiled?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            inputFiled?.setText("", true, true)
        } else {
            inputString = defaultValue
            inputFiled?.inputType = InputType.TYPE_CLASS_TEXT
            inputFiled?.setText(inputString, inputString.isEmpty(), true)
        }
        // The language key is shown only for the NORMAL style, which mixes letters and numbers.
        // Hiding it also changes where UP from the letters block lands.
        when (keyboardType) {
            KeyBoardStyle.NORMAL -> {
                langView?.visibility = View.VISIBLE
            }
            KeyBoardStyle.NUMS -> langView?.visibility = View.GONE

            KeyBoardStyle.LETTERS -> langView?.visibility = View.GONE
        }

        headerView?.text = title
        keyboard?.setKeyboardType(keyboardType, isNeedShowBackspace, true)
        this.keyEventListener = keyEventListener
    }


    /**
     * Maps each language item's view id to its language code. It is filled through
     * makeLangContainerViews, read by onClickListenerLang, and emptied by
     * clearAndHideAdditionalContainer.
     */
    private var langsDataMap:MutableMap<Int, String> = mutableMapOf()
    /**
     * The last language picked from the list. It is kept across openings so the list marks it as
     * current; before any pick, the device language is used.
     */
    private var selectedLang: String? = null
    /**
     * Choosing a variant letter goes through onKeyPlus, so the length limit applies. The popup is
     * then closed and focus returns to the originating letter.
     */
    private val onClickListenerPlus = OnClickListener { v ->
        keyboardKeyEventListener.onKeyPlus((v as AppCompatTextView).text.toString())
        keyboard?.doFocusLastActiveLetter(true)
        clearAndHideAdditionalContainer()
    }

    /**
     * A view id missing from langsDataMap, for example after the map was cleared, gives null and
     * the click is ignored.
     */
    private val onClickListenerLang = OnClickListener { v ->
        selectedLang = langsDataMap[v.id]
        if(selectedLang!=null) {
            changeLang(selectedLang!!)
        }
    }

    /**
     * Lets every key event on language items pass on to normal handling.
     */
    private val onPlusKeyListenerForlang = OnKeyListener{_,_, _->
       false
    }

    /**
     * Rebuilds the popup as a horizontal row of keys for the given letters, cased like the
     * keyboard, then positions it under the pressed key and shows it along with its arrow image.
     */
    private fun showAdditionalLetters(additionalLetters: List<String>, location: IntArray, height: Int, width: Int, isUpperCase: Boolean) {
        keyboardAdditionalLettersContainer?.removeAllViews()
        keyboardAdditionalLettersContainer?.orientation = LinearLayout.HORIZONTAL

        makeBasicKeyboardKeys(
            letters = additionalLetters,
            container = keyboardAdditionalLettersContainer,
            specialListener = null,
            positionToLimit = additionalLetters.size - 1,
            context = context,
            clickListener = onClickListenerPlus,
            viewPainter = painter!!,
            layoutId = R.layout.tv_keyboard_key_item,
            toUpperCase = isUpperCase
        )

        if (additionalLetters.size > 3) {
            setUpAdditionalContainerParams(location, false, height, width, true)
        } else {
            setUpAdditionalContainerParams(location, false, height, width, true)
        }

        additionalLettersImage?.visibility = View.VISIBLE
        keyboardAdditionalLettersContainer?.visibility = View.VISIBLE
    }

    /**
     * Rebuilds the popup as a vertical list of the app's languages and positions it under the
     * language key. Its guidelines sit higher than for letter popups.
     */
    private fun showLangLayout(location: IntArray, height: Int, width: Int) {
        keyboardAdditionalLettersContainer?.removeAllViews()
        keyboardAdditionalLettersContainer?.orientation = LinearLayout.VERTICAL

        makeLangContainerViews(
            dataItems = appConfig.getAppLangsList(),
            itemContainer = keyboardAdditionalLettersContainer,
            keyUpListener = onPlusKeyListenerForlang,
            alphabetSize = appConfig.getAppLangsList().size - 1,
            viewContext = context,
            onClickListener = onClickListenerLang,
            stbViewPainter = painter!!,
            onLongClickListener = null,
            itemLayoutId = R.layout.atb_key_lang_item,
            langViewRouteMap = langsDataMap,
            currentLanguage = selectedLang ?: Locale.getDefault().language
        )

        setUpAdditionalContainerParams(location, false, height, width, false)
        additionalLettersImage?.visibility = View.VISIBLE
        keyboardAdditionalLettersContainer?.visibility = View.VISIBLE
    }

    /**
     * Places the popup by converting screen pixel positions into guideline percentages. The X
     * guideline goes at the key's horizontal centre, the Y guideline at the key's bottom edge, and
     * the container guideline below that by the arrow image's height.
     */
    private fun setUpAdditionalContainerParams(location: IntArray, isNeedCenter: Boolean, height: Int, width: Int, isBasicKeys: Boolean) {
        val viewWidth = width
        val viewLocationX = location[0]
        val viewHeight = height
        val viewLocationY: Int

        // Example: a key at x=400 and 80px wide gives 400 + 40 = 440px, which is 0.229 of a
        // 1920px-wide display.
        additionalLettersHorizontalGuideline?.run { setXOrYPosition(this, (viewLocationX + viewWidth / 2).toFloat(), false) }

        if(isBasicKeys) {
            // Example: a key at y=300 and 60px tall puts the arrow's top at 360px. For the
            // language list, the stb_20px_dp offset is subtracted.
            viewLocationY = location[1] + viewHeight
            additionalLettersVerticalGuideline?.run { setXOrYPosition(this, viewLocationY.toFloat(), true) }
        } else {
            viewLocationY = location[1] + viewHeight - context.resources.getDimensionPixelOffset(R.dimen.stb_20px_dp)
            additionalLettersVerticalGuideline?.run { setXOrYPosition(this, viewLocationY.toFloat(), true) }
        }


        additionalContainerVeritcalGuideline?.run {
            val yPosition: Int
            if(isBasicKeys) {
                // The arrow image's current height is added so the container starts below the
                // arrow. A zero height before the first layout puts it at the key's bottom edge.
                yPosition = location[1] + viewHeight + additionalLettersImage!!.height
            } else {
                yPosition = location[1] + viewHeight + additionalLettersImage!!.height - context.resources.getDimensionPixelOffset(R.dimen.stb_20px_dp)
            }

            setXOrYPosition(this, yPosition.toFloat(), true)
        }

        val containerLayoutParams = keyboardAdditionalLettersContainer?.layoutParams as ConstraintLayout.LayoutParams
        // Letter popups wrap their content with the bias leaning left. The language list takes 18%
        // of the parent's width with the bias leaning right, towards the language key.
        if(isBasicKeys){
            containerLayoutParams.width = LayoutParams.WRAP_CONTENT
            containerLayoutParams.horizontalBias = 0.3f
        } else {
            containerLayoutParams.width = 0
            containerLayoutParams.matchConstraintPercentWidth = 0.18f
            containerLayoutParams.horizontalBias = 0.81f
        }

        keyboardAdditionalLettersContainer?.layoutParams = containerLayoutParams

    }


    /**
     * The percentage is taken against the full display size from Resources.getSystem(). The
     * guideline therefore lands at the given screen pixel only when this layout spans the whole
     * display.
     */
    private fun setXOrYPosition(view: Guideline, finalPixelPosition: Float, isVertical: Boolean) {
        val displayMetrics = Resources.getSystem().displayMetrics
        val screenSide = if (isVertical) displayMetrics.heightPixels.toFloat() else displayMetrics.widthPixels.toFloat()
        val layoutParams = (view.layoutParams as ConstraintLayout.LayoutParams)
        layoutParams.guidePercent = finalPixelPosition / screenSide
        view.layoutParams = layoutParams
    }


    /**
     * Shows the chosen code in upper case on the language key (for example "en" becomes "EN"),
     * closes the list and switches the keyboard's letters.
     */
    private fun changeLang(locale: String){
        langView?.isSelected = false
        langView?.mTextView?.text = locale.uppercase()

        clearAndHideAdditionalContainer()
        keyboard?.changeLang(locale)
    }

    fun setListener(keyEventListener: BigKeyboardKeyEventListener) {
        this.keyEventListener = keyEventListener
    }

    interface BigKeyboardKeyEventListener {
        fun onBigKeyboardCancel()
        fun onBigKeyboardSubmit(inputString: String)
    }

    /**
     * Going GONE resets everything: the case state, the field, the text, the popup and the
     * keyboard's focus. It also drops the background and the listener, so a caller must set a
     * listener again before the next use. Any other visibility reloads the themed background
     * through PictureCacheManager.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        if (visibility == View.GONE) {
            keyboard?.resetToDefaultRegister()
            inputFiled?.clearValues()
            inputString = ""
            itemBg?.background = null
            additionalLettersImage?.visibility = View.INVISIBLE
            keyboardAdditionalLettersContainer?.visibility = View.GONE
            keyboardAdditionalLettersContainer?.removeAllViews()
            keyEventListener = null
            keyboard?.clearActiveView()
            keyboard?.clearFocus()
        } else {
            if (itemBg != null && itemBg?.context != null) {
                itemBg?.background = PictureCacheManager.get(itemBg?.context?.getResIdFromAttribute(R.attr.tv_theme_bg)!!)
            }
        }

        super.onVisibilityChanged(changedView, visibility)
    }

    /**
     * Shared close routine for both popup kinds. It also empties langsDataMap, so language clicks
     * arriving afterwards find no mapping.
     */
    private fun clearAndHideAdditionalContainer() = run{
        additionalLettersImage?.visibility = View.INVISIBLE
        keyboardAdditionalLettersContainer?.visibility = View.GONE
        keyboardAdditionalLettersContainer?.removeAllViews()
        langsDataMap.clear()
    }
}
