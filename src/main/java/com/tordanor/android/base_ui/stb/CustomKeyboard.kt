/*
 * Builds an on-screen keyboard for D-pad screens as a LinearLayout. It inflates two flexbox
 * containers, one for letters and one for digits, symbols, space and backspace, and fills them
 * with key views through the shared key-making helpers. Every key press becomes a call on
 * EventListener: typed text goes to onKeyPlus, deletion to onKeyMinus, and a long press on a
 * letter with alternatives goes to onKeyLong with the key's screen position and size. The letter
 * case has no field of its own; it lives in the selected and activated flags of the register
 * switcher view, which getRegisterState reads and setStateRegisterSwitcherView writes. Any change
 * of style, language or case runs setUpKeyboard, which empties both containers, rebuilds them and
 * replaces registerLettersSwitcher with the view returned by makeChangeRegisterKey, so the case
 * state has to be read before a rebuild and written to the new switcher after it.
 */
package com.tordanor.android.base_ui.stb

import android.content.Context
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.get
import com.google.android.flexbox.FlexboxLayout
import com.tordanor.android.base_ui.R
import com.tordanor.android.base_ui.common.getAlphabetByLocale
import com.tordanor.android.base_ui.common.makeBasicKeyboardKeys
import com.tordanor.android.base_ui.common.makeChangeRegisterKey
import com.tordanor.android.base_ui.common.makeKeyboardBackspaceKey
import com.tordanor.android.base_ui.common.makeKeyboardSpacebarKey
import com.tordanor.android.base_ui.common.makeKeyboardSpecialSymbolsKey
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import java.util.Locale

/**
 * Listener calls are skipped while eventListener is null, but building letter and digit keys
 * dereferences painter with !!, so painter must be set for every style. The language string is
 * passed to getAlphabetByLocale, and isNeedShowSpacebar decides whether a space key is built.
 */
class CustomKeyboard(
    private var eventListener: EventListener?,
    private var painter: ViewsFabric.BaseStbViewPainter?,
    private var viewContext: Context,
    private var keyBoardStyle: KeyBoardStyle,
    private var language: String,
    private var isNeedShowSpacebar: Boolean = true,
) : LinearLayout(viewContext) {

    /**
     * Receives all output of the keyboard; within this class only onKeyPlus, onKeyMinus, onKeyLong
     * and onHideAdditionalKeyboard are called.
     */
    interface EventListener {
        fun onKeyPlus(string: String)
        fun onKeyMinus()
        /**
         * location holds the key's x and y from getLocationOnScreen; height and width are the key
         * view's size, or 0 if the view is gone.
         */
        fun onKeyLong(additionalLetters: List<String>, location: IntArray, height: Int, width: Int)
        fun onHideAdditionalKeyboard()

        fun showLangsLayout(location: IntArray, height: Int, width: Int)
        fun doFocusAdditionalKeyboard()
    }

    /**
     * NORMAL shows letters plus digits, ten symbols, space and backspace; NUMS hides the letters
     * container and builds digits, space and backspace; LETTERS hides the digit container and puts
     * space and backspace after the letters.
     */
    enum class KeyBoardStyle {
        NORMAL,
        NUMS,
        LETTERS
    }

    /**
     * Text sent through onKeyPlus for the space key, taken from a string resource.
     */
    private val spaceEventTextValue = viewContext.getString(R.string.stb_keyboard_displayed_in_window_space)

    /**
     * Shared by letter, digit and symbol keys. It sends the key's visible text, so the case a key
     * was built in is the case that gets typed. The cast fails on any view that is not an
     * AppCompatTextView.
     */
    private val onClickListenerPlus = View.OnClickListener { view ->
        eventListener?.onKeyPlus((view as AppCompatTextView).text.toString())
    }
    /**
     * Digit labels from the nums_alphabet array resource, loaded by the NORMAL and NUMS setups.
     */
    private var numsStr: Array<String>? = null
    /**
     * Maps a key label to its alternative letters; a null or empty list means no long-press popup.
     * Only the NORMAL and LETTERS setups load it, so it stays null until one of them runs.
     */
    private var alphabet: Map<String, List<String>?>? = null

    private val onClickListenerSpace = View.OnClickListener { eventListener?.onKeyPlus(spaceEventTextValue) }

    /**
     * Upper-cased label and view of the last long-pressed key. It is kept so that focus can return
     * to that key and its selected highlight can be cleared later.
     */
    private var additionalLetterData: Pair<String, View>? = null

    /**
     * The label is upper-cased with the default locale before the lookup, so a key showing "e"
     * finds an entry keyed "E". The pair is recorded even when no alternatives exist, and the
     * listener always returns true to mark the long press as handled.
     */
    private val onClickLongListenerBasic: OnLongClickListener = OnLongClickListener { view ->
        additionalLetterData = Pair((view as TextView).text.toString().uppercase(Locale.getDefault()), view)
        val data = alphabet?.get(additionalLetterData?.first)
        // The popup is requested only for a non-empty list. In NUMS style alphabet can still be
        // null, so a long press on a digit only records the key.
        if (data.isNullOrEmpty().not()) {
            val location = IntArray(2)
            additionalLetterData?.second?.isSelected = true
            additionalLetterData?.second?.getLocationOnScreen(location)
            eventListener?.onKeyLong(
                data!!,
                location,
                additionalLetterData?.second?.height ?: 0,
                additionalLetterData?.second?.width ?: 0
            )
        }
        true
    }

    private val onClickListenerMinus = OnClickListener { eventListener?.onKeyMinus() }

    /**
     * D-pad left or right moves away from the long-pressed key, so its highlight and record are
     * dropped and the popup is hidden. There is no action check, so this runs on both key down and
     * key up. Returning false lets normal focus movement continue.
     */
    private val onBasicKeyListener = OnKeyListener { _, keyCode, _ ->
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            additionalLetterData?.second?.isSelected = false
            additionalLetterData = null
            eventListener?.onHideAdditionalKeyboard()
        }
        false
    }
    /**
     * The center key is consumed on both down and up, so the view's own click handling does not
     * fire as well. onKeyMinus is sent once per press, on release.
     */
    private val onMinusKeyListener = OnKeyListener { _, keyCode, event ->
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            if (event.action == KeyEvent.ACTION_UP) {
                eventListener?.onKeyMinus()
            }
            true
        } else
            false
    }
    /**
     * Same scheme as the backspace listener: one onKeyPlus with the space text per center press,
     * sent on release.
     */
    private val onSpaceKeyListener = OnKeyListener { _, keyCode, event ->
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            if (event.action == KeyEvent.ACTION_UP) {
                eventListener?.onKeyPlus(spaceEventTextValue)
            }
            true
        } else
            false
    }

    /**
     * Holds the letter keys and the case switcher; the switcher is added here in every style.
     */
    private var keyboardLettersContainer: FlexboxLayout? = null
    private var keyboardNumsContainer: FlexboxLayout? = null
    /**
     * View whose selected and activated flags store the case state. It starts as the layout's view
     * with id atb_keyboard_letters_register_switcher and is replaced on each rebuild.
     */
    private var registerLettersSwitcher: View? = null
    /**
     * Case used by the last rebuild; only setUpLettersKeyboard reads it.
     */
    private var lettersToUpperCase: Boolean = false

    /**
     * Both containers must be looked up before setUpKeyboard fills them. The first isUpperCase()
     * reads the switcher found in the layout; if the layout has none, it is null and the letters
     * start in upper case.
     */
    init {
        val rootLayout = LayoutInflater.from(viewContext).inflate(
            R.layout.stb_custom_keyboard,
            this,
            true
        )

        keyboardLettersContainer = rootLayout.findViewById(R.id.stb_keyboard_letters)
        keyboardLettersContainer?.let {
            // Up-focus from the letters container points at the container itself, so pressing up
            // while the container holds focus keeps focus there.
            it.nextFocusUpId = it.id
        }

        keyboardNumsContainer = rootLayout.findViewById(R.id.stb_keyboard_nums)
        registerLettersSwitcher = rootLayout.findViewById(R.id.atb_keyboard_letters_register_switcher)

        setUpKeyboard(isUpperCase())
    }

    /**
     * Adds the case switcher to the letters container and makes it the new
     * registerLettersSwitcher. Each click rebuilds the keys in the next case, stores that state on
     * the switcher created by the rebuild and puts focus on it, because the rebuild removed the
     * view that had focus.
     */
    fun addRegisterChangeSwitcherBtn() {
        keyboardLettersContainer?.let {
            registerLettersSwitcher = makeChangeRegisterKey(
                it,
                it.context,
                object:View.OnClickListener {
                override fun onClick(v: View) {
                    val currentState = getRegisterState()
                    // The cycle runs DEFAULT to SINGLE_UPPER_CASE to PERMANENT_UPPER_CASE and back
                    // to DEFAULT; the else branch covers DEFAULT.
                    val newState = when(currentState){
                        RegisterLettersState.PERMANENT_UPPER_CASE ->RegisterLettersState.DEFAULT
                        RegisterLettersState.SINGLE_UPPER_CASE -> RegisterLettersState.PERMANENT_UPPER_CASE
                        else -> RegisterLettersState.SINGLE_UPPER_CASE
                    }
                    setUpKeyboard(isUpperCase(newState))
                    setStateRegisterSwitcherView(newState)
                    registerLettersSwitcher?.requestFocus()
                }
            }
        , null)
        }
    }

    /**
     * A null argument means the current state is read from the switcher. With no switcher,
     * isUpperCase() returns true, since getRegisterState reports PERMANENT_UPPER_CASE.
     */
    fun isUpperCase( register: RegisterLettersState? = null):Boolean {
        val currentState = register ?: getRegisterState()
        return currentState == RegisterLettersState.SINGLE_UPPER_CASE || currentState == RegisterLettersState.PERMANENT_UPPER_CASE
    }

    /**
     * A one-shot upper case falls back to default; permanent upper case and default stay as they
     * are.
     */
    fun clearSingleUpperRegisterIfNeeded() {
        if (getRegisterState() == RegisterLettersState.SINGLE_UPPER_CASE) {
            resetToDefaultRegister()
        }
    }

    /**
     * Compares ids only, so with no switcher and a null viewId it returns true.
     */
    fun isSwitcherFocused(viewId: Int?): Boolean {
        return registerLettersSwitcher?.id == viewId
    }

    /**
     * Rebuilds in DEFAULT case and gives focus back to the key at the same index. The letters
     * container is checked first and the digits container only if no letter had focus; takeIf
     * drops the -1 that indexOfChild gives when focus is not on a direct child. Example: focus on
     * letter index 3 goes, after the rebuild, to child 3 of the letters container, provided it has
     * more than 3 children.
     */
    fun resetToDefaultRegister() {
        val letterPosition = keyboardLettersContainer?.indexOfChild(keyboardLettersContainer?.findFocus())?.takeIf { it > -1 }
        val numpadPosetion = if (letterPosition == null) keyboardNumsContainer?.indexOfChild(keyboardNumsContainer?.findFocus())?.takeIf { it > -1 } else null
        val newRegister = RegisterLettersState.DEFAULT
        setUpKeyboard(isUpperCase(newRegister))
        setStateRegisterSwitcherView(newRegister)

        if (letterPosition != null) {
            // Here the lambda parameter named keyboardNumsContainer is the letters container, so a
            // letter index is restored among the letters.
            keyboardLettersContainer?.let { keyboardNumsContainer ->
                if (keyboardNumsContainer.childCount > letterPosition) {
                    keyboardNumsContainer[letterPosition].requestFocus()
                }
            }
        } else if (numpadPosetion != null) {
            keyboardNumsContainer?.let { keyboardNumsContainer ->
                if (keyboardNumsContainer.childCount > numpadPosetion) {
                    keyboardNumsContainer[numpadPosetion].requestFocus()
                }
            }
        }
    }

    /**
     * Selected wins over activated, and a missing switcher counts as permanent upper case.
     */
    private fun getRegisterState():RegisterLettersState {
        val result = when {
            registerLettersSwitcher?.isSelected == true -> {
                RegisterLettersState.SINGLE_UPPER_CASE
            }
            registerLettersSwitcher?.isActivated == true -> {
                RegisterLettersState.PERMANENT_UPPER_CASE
            }

            // without a switcher the letters stay upper case
            registerLettersSwitcher == null -> {
                RegisterLettersState.PERMANENT_UPPER_CASE
            }
            else -> {
                RegisterLettersState.DEFAULT
            }
        }
       return result
    }

    /**
     * Both flags are cleared first, so at most one ends up set and getRegisterState reads back the
     * state written here.
     */
    private fun setStateRegisterSwitcherView(newRegisterState: RegisterLettersState) {
        registerLettersSwitcher?.isSelected = false
        registerLettersSwitcher?.isActivated = false

        when(newRegisterState) {
            RegisterLettersState.DEFAULT -> {
                registerLettersSwitcher?.isSelected = false
                registerLettersSwitcher?.isActivated = false
            }
            RegisterLettersState.PERMANENT_UPPER_CASE -> {
                registerLettersSwitcher?.isActivated = true
            }
            RegisterLettersState.SINGLE_UPPER_CASE -> {
                registerLettersSwitcher?.isSelected = true
            }
        }

    }

    /**
     * The field is set before any keys are built so that setUpLettersKeyboard sees the new case.
     * Both containers are emptied even when the style uses only one, so no keys from a previous
     * style remain. The switcher is added after the style's keys in every style, including NUMS,
     * where its container is hidden.
     */
    private fun setUpKeyboard(toUpperCase: Boolean) {
        lettersToUpperCase = toUpperCase
        keyboardNumsContainer?.removeAllViews()
        keyboardLettersContainer?.removeAllViews()

        if(keyBoardStyle == KeyBoardStyle.NORMAL) {
            setUpSearchKeyboard(toUpperCase)
        } else if(keyBoardStyle == KeyBoardStyle.NUMS) {
            setUpNumKeyboard()
        } else if(keyBoardStyle == KeyBoardStyle.LETTERS) {
            setUpLettersKeyboard()
        }

        addRegisterChangeSwitcherBtn()
    }


    /**
     * Builds the letters, then in the digit container the digits, ten symbols, an optional space
     * key and backspace, in that order, and gives focus to the letters container.
     */
    private fun setUpSearchKeyboard(toUpperCase: Boolean) {
        alphabet = getAlphabetByLocale(language)
        numsStr = resources.getStringArray(R.array.nums_alphabet)

        keyboardLettersContainer?.visibility = View.VISIBLE
        keyboardNumsContainer?.visibility = View.VISIBLE

        // lettersWithAdditionalOptions keeps only labels with a non-empty list; for example {"E"
        // to ["É"], "B" to null} gives {"E"}.
        alphabet?.let {
            makeBasicKeyboardKeys(
                letters = it.keys.toList(),
                container = keyboardLettersContainer,
                specialListener = onBasicKeyListener,
                positionToLimit = it.size - 1,
                context = viewContext,
                clickListener = onClickListenerPlus,
                viewPainter = painter!!,
                longClickListener = onClickLongListenerBasic,
                layoutId = R.layout.tv_keyboard_key_item,
                toUpperCase = toUpperCase,
                lettersWithAdditionalOptions = it.filterValues { value -> value?.isNotEmpty() == true }.keys
            )
        }

        // Digits get no long-click listener. Their case comes from isUpperCase(), which reads the
        // switcher field; at this point it still holds the view from before the rebuild, not the
        // toUpperCase argument.
        makeBasicKeyboardKeys(
            letters = numsStr!!.toList(),
            container = keyboardNumsContainer,
            specialListener = onBasicKeyListener,
            positionToLimit = numsStr!!.size - 1,
            context = viewContext,
            clickListener = onClickListenerPlus,
            viewPainter = painter!!,
            longClickListener = null,
            layoutId =  R.layout.tv_keyboard_key_item,
            toUpperCase = isUpperCase(),
            lettersWithAdditionalOptions = setOf()
        )

        addSpecialSymbolsForNormalKeyboard(keyboardNumsContainer)

        if (isNeedShowSpacebar) {
            keyboardNumsContainer?.let { it1 ->
                makeKeyboardSpacebarKey(
                    numsLayout = it1,
                    context = context,
                    spaceClickListener = onClickListenerSpace,
                    spaceKeyListener =  onSpaceKeyListener,
                    viewPainter = painter,
                    layoutId = R.layout.tv_keyboard_key_item
                )
            }
        }

        keyboardNumsContainer?.let { it1 ->
            makeKeyboardBackspaceKey(
                numsLayout = it1,
                context = context,
                onClickListenerMinus = onClickListenerMinus,
                onMinusKeyListener = onMinusKeyListener
            )
        }

        keyboardLettersContainer?.requestFocus()
    }

    /**
     * Only the digit container is shown and filled: digits, an optional space key and backspace.
     * Focus goes to that container.
     */
    private fun setUpNumKeyboard() {
        numsStr = resources.getStringArray(R.array.nums_alphabet)

        keyboardLettersContainer?.visibility = View.GONE
        keyboardNumsContainer?.visibility = View.VISIBLE

        numsStr?.let {
            makeBasicKeyboardKeys(
                letters = it.toList(),
                container = keyboardNumsContainer,
                specialListener = onBasicKeyListener,
                positionToLimit = it.size - 1,
                context = viewContext,
                clickListener = onClickListenerPlus,
                viewPainter = painter!!,
                longClickListener = onClickLongListenerBasic,
                layoutId =  R.layout.tv_keyboard_key_item,
                toUpperCase = isUpperCase(),
                lettersWithAdditionalOptions = setOf()
            )
        }

        if (isNeedShowSpacebar) {
            keyboardNumsContainer?.let { it1 ->
                makeKeyboardSpacebarKey(
                    numsLayout = it1,
                    context = context,
                    spaceClickListener = onClickListenerSpace,
                    spaceKeyListener =  onSpaceKeyListener,
                    viewPainter = painter,
                    layoutId = R.layout.tv_keyboard_key_item
                )
            }
        }

        keyboardNumsContainer?.let { it1 ->
            makeKeyboardBackspaceKey(
                numsLayout = it1,
                context = context,
                onClickListenerMinus = onClickListenerMinus,
                onMinusKeyListener = onMinusKeyListener
            )
        }

        keyboardNumsContainer?.requestFocus()
    }

    /**
     * Adds ten keys in a fixed order: ! ? @ # $ & * - _ . Each sends its text through
     * onClickListenerPlus and uses onBasicKeyListener, so left and right still close the popup.
     * The parameter shadows the field of the same name.
     */
    private fun addSpecialSymbolsForNormalKeyboard(keyboardNumsContainer: FlexboxLayout?) {
        keyboardNumsContainer?.let { it1 ->
            makeKeyboardSpecialSymbolsKey(
                numsLayout = it1,
                context = context,
                clickListener = onClickListenerPlus,
                onKeyListener = onBasicKeyListener,
                viewPainter = painter,
                layoutId =  R.layout.tv_keyboard_key_item,
                symbol = "!"
            )
        }
        keyboardNumsContainer?.let { it1 ->
            makeKeyboardSpecialSymbolsKey(
                numsLayout = it1,
                context = context,
                clickListener = onClickListenerPlus,
                onKeyListener = onBasicKeyListener,
                viewPainter = painter,
                layoutId =  R.layout.tv_keyboard_key_item,
                symbol = "?"
            )
        }
        keyboardNumsContainer?.let { it1 ->
            makeKeyboardSpecialSymbolsKey(
                numsLayout = it1,
                context = context,
                clickListener = onClickListenerPlus,
                onKeyListener = onBasicKeyListener,
                viewPainter = painter,
                layoutId =  R.layout.tv_keyboard_key_item,
                symbol = "@"
            )
        }
        keyboardNumsContainer?.let { it1 ->
            makeKeyboardSpecialSymbolsKey(
                numsLayout = it1,
                context = context,
                clickListener = onClickListenerPlus,
                onKeyListener = onBasicKeyListener,
                viewPainter = painter,
                layoutId =  R.layout.tv_keyboard_key_item,
                symbol = "#"
            )
        }
        keyboardNumsContainer?.let { it1 ->
            makeKeyboardSpecialSymbolsKey(
                numsLayout = it1,
                context = context,
                clickListener = onClickListenerPlus,
                onKeyListener = onBasicKeyListener,
                viewPainter = painter,
                layoutId =  R.layout.tv_keyboard_key_item,
                symbol = "$"
            )
        }
        keyboardNumsContainer?.let { it1 ->
            makeKeyboardSpecialSymbolsKey(
                numsLayout = it1,
                context = context,
                clickListener = onClickListenerPlus,
                onKeyListener = onBasicKeyListener,
                viewPainter = painter,
                layoutId =  R.layout.tv_keyboard_key_item,
                symbol = "&"
            )
        }
        keyboardNumsContainer?.let { it1 ->
            makeKeyboardSpecialSymbolsKey(
                numsLayout = it1,
                context = context,
                clickListener = onClickListenerPlus,
                onKeyListener = onBasicKeyListener,
                viewPainter = painter,
                layoutId =  R.layout.tv_keyboard_key_item,
                symbol = "*"
            )
        }
        keyboardNumsContainer?.let { it1 ->
            makeKeyboardSpecialSymbolsKey(
                numsLayout = it1,
                context = context,
                clickListener = onClickListenerPlus,
                onKeyListener = onBasicKeyListener,
                viewPainter = painter,
                layoutId =  R.layout.tv_keyboard_key_item,
                symbol = "-"
            )
        }
        keyboardNumsContainer?.let { it1 ->
            makeKeyboardSpecialSymbolsKey(
                numsLayout = it1,
                context = context,
                clickListener = onClickListenerPlus,
                onKeyListener = onBasicKeyListener,
                viewPainter = painter,
                layoutId =  R.layout.tv_keyboard_key_item,
                symbol = "_"
            )
        }
        keyboardNumsContainer?.let { it1 ->
            makeKeyboardSpecialSymbolsKey(
                numsLayout = it1,
                context = context,
                clickListener = onClickListenerPlus,
                onKeyListener = onBasicKeyListener,
                viewPainter = painter,
                layoutId =  R.layout.tv_keyboard_key_item,
                symbol = "."
            )
        }
    }

    /**
     * Letters take their case from lettersToUpperCase. Space and backspace go into the letters
     * container because the digit container is hidden.
     */
    private fun setUpLettersKeyboard() {
        alphabet = getAlphabetByLocale(language)

        keyboardNumsContainer?.visibility = View.GONE
        keyboardLettersContainer?.visibility = View.VISIBLE

        alphabet?.let {
            makeBasicKeyboardKeys(
                letters = it.keys.toList(),
                container = keyboardLettersContainer,
                specialListener = onBasicKeyListener,
                positionToLimit = it.size - 1,
                context = viewContext,
                clickListener = onClickListenerPlus,
                viewPainter = painter!!,
                longClickListener = onClickLongListenerBasic,
                layoutId = R.layout.tv_keyboard_key_item,
                toUpperCase = lettersToUpperCase,
                lettersWithAdditionalOptions = it.filterValues { value -> value?.isNotEmpty() == true }.keys
            )
        }

        if (isNeedShowSpacebar) {
            keyboardLettersContainer?.let { it1 ->
                makeKeyboardSpacebarKey(
                    numsLayout = it1,
                    context = context,
                    spaceClickListener = onClickListenerSpace,
                    spaceKeyListener =  onSpaceKeyListener,
                    viewPainter = painter,
                    layoutId = R.layout.tv_keyboard_key_item
                )
            }
        }

        keyboardLettersContainer?.let { it1 ->
            makeKeyboardBackspaceKey(
                numsLayout = it1,
                context = context,
                onClickListenerMinus = onClickListenerMinus,
                onMinusKeyListener = onMinusKeyListener
            )
        }

        keyboardLettersContainer?.requestFocus()
    }

    /**
     * Hardware digit keys 0 to 9 and DEL are handled here before the event reaches the focused
     * key, so they work in every style whichever key has focus. Both down and up are consumed:
     * pressing 7 sends nothing on down and onKeyPlus("7") on up. All other keys take normal
     * dispatch through super.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        when (event?.keyCode) {
            KeyEvent.KEYCODE_0 -> {
                //0
                if (event.action == KeyEvent.ACTION_UP) {
                    eventListener?.onKeyPlus("0")
                }
                return true
            }
            KeyEvent.KEYCODE_1 -> {
                //1
                if (event.action == KeyEvent.ACTION_UP) {
                    eventListener?.onKeyPlus("1")
                }
                return true
            }
            KeyEvent.KEYCODE_2 -> {
                //2
                if (event.action == KeyEvent.ACTION_UP) {
                    eventListener?.onKeyPlus("2")
                }
                return true
            }
            KeyEvent.KEYCODE_3 -> {
                //3
                if (event.action == KeyEvent.ACTION_UP) {
                    eventListener?.onKeyPlus("3")
                }
                return true
            }
            KeyEvent.KEYCODE_4 -> {
                //4
                if (event.action == KeyEvent.ACTION_UP) {
                    eventListener?.onKeyPlus("4")
                }
                return true
            }
            KeyEvent.KEYCODE_5 -> {
                //5
                if (event.action == KeyEvent.ACTION_UP) {
                    eventListener?.onKeyPlus("5")
                }
                return true
            }
            KeyEvent.KEYCODE_6 -> {
                //6
                if (event.action == KeyEvent.ACTION_UP) {
                    eventListener?.onKeyPlus("6")
                }
                return true
            }
            KeyEvent.KEYCODE_7 -> {
                //7
                if (event.action == KeyEvent.ACTION_UP) {
                    eventListener?.onKeyPlus("7")
                }
                return true
            }
            KeyEvent.KEYCODE_8 -> {
                //8
                if (event.action == KeyEvent.ACTION_UP) {
                    eventListener?.onKeyPlus("8")
                }
                return true
            }
            KeyEvent.KEYCODE_9 -> {
                //9
                if (event.action == KeyEvent.ACTION_UP) {
                    eventListener?.onKeyPlus("9")
                }
                return true
            }
            KeyEvent.KEYCODE_DEL -> {
                if (event.action == KeyEvent.ACTION_UP) {
                    eventListener?.onKeyMinus()
                }
                return true
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Moves focus back to the last long-pressed key. With true, it also drops that key's highlight
     * and record after the focus request.
     */
    fun doFocusLastActiveLetter(isNeedClearActiveView: Boolean) {
        additionalLetterData?.second?.requestFocus()
        if (isNeedClearActiveView) {
            clearActiveView()
        }
    }

    /**
     * Called before a language change so that a highlight from the old alphabet does not remain.
     */
    fun clearActiveView() {
        additionalLetterData?.second?.isSelected = false
        additionalLetterData = null
    }

    /**
     * The language is stored lower-cased with the default locale. The case state is read before
     * the rebuild and written to the new switcher after it, so the case survives a language
     * change.
     */
    fun changeLang(locale: String) {
        clearActiveView()
        language = locale.lowercase(Locale.getDefault())
        val lastState = getRegisterState()
        setUpKeyboard(isUpperCase())
        setStateRegisterSwitcherView(lastState)
    }

    /**
     * Rebuilds only when the style or the space flag changes; the second argument is stored as
     * isNeedShowSpacebar. The case state carries over the same way as in changeLang.
     */
    fun setKeyboardType(keyboardType: KeyBoardStyle, isNeedShowBackspace: Boolean, needAddRegisterSwither: Boolean) {
        if (keyBoardStyle != keyboardType || isNeedShowBackspace != this.isNeedShowSpacebar) {
            isNeedShowSpacebar = isNeedShowBackspace
            keyBoardStyle = keyboardType
            val lastState = getRegisterState()
            setUpKeyboard(isUpperCase())
            setStateRegisterSwitcherView(lastState)
        }
    }

    /**
     * Each state maps to switcher flags: DEFAULT sets neither, SINGLE_UPPER_CASE sets selected and
     * PERMANENT_UPPER_CASE sets activated.
     */
    enum class RegisterLettersState {
        DEFAULT,
        SINGLE_UPPER_CASE,
        PERMANENT_UPPER_CASE
    }

}
