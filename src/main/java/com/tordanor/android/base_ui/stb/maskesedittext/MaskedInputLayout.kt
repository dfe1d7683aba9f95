/*
 * Shows a single-line input made of a mask label and a value, where the value is built from key
 * events rather than typed into the text view. The key listener and setText keep the real value in
 * fullString. They push a display form into editText through getFinalText, which may replace it
 * with bullets or shorten it with an ellipsis. Every text change on editText runs
 * MaskedInputFilter, which swaps the label between the bare mask and the mask with its divider,
 * and moves both views between centred and start positions. getWidthWorkingLayout lets callers
 * measure the label and value as they would be drawn.
 */
package com.tordanor.android.base_ui.stb.maskesedittext

import android.content.Context
import android.content.res.TypedArray
import android.text.InputFilter
import android.text.InputType
import android.text.Layout
import android.text.Spanned
import android.text.StaticLayout
import android.transition.TransitionManager
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.tordanor.android.base_ui.R
import com.tordanor.android.base_ui.common.HandlerKeyByConstraintLayout
import com.tordanor.android.base_ui.views_fabric.ViewsFabric

class MaskedInputLayout : HandlerKeyByConstraintLayout {
    private var editText: AppCompatTextView? = null
    private var hintTextView: AppCompatTextView? = null
    private var sizeHelperView: AppCompatTextView? = null
    var painter: ViewsFabric.BaseStbViewPainter? = null

    /**
     * Set before inflation, this only stores the value, because editText is still null then;
     * initByAttributes applies it again once the views are found.
     */
    var inputType: Int = InputType.TYPE_CLASS_TEXT
        set(value) {
            editText?.inputType = value
            field = value
        }

    /**
     * Setting a mask also derives fullMaskString, the label shown once a value is present: "Name"
     * becomes "Name: ", while null or empty gives null.
     */
    var mask: String? = ""
        set(value) {
            fullMaskString = if (value.isNullOrEmpty()) null else value + maskDivider
            field = value
        }

    /**
     * The real, unmasked value returned by getText; it is assigned only in setText and in the key
     * listener.
     */
    private var fullString: String = ""
    private var fullMaskString: String? = ""
    private var lineAdditionalVerticalPadding = 0f
    /**
     * Character count above which the shown value is shortened; it is 22 unless the attribute sets
     * it.
     */
    private var maxSizeInfluenceLength = INFLUENCE_LENGTH_DEFAULT
    /**
     * Upper bound on fullString length, checked only by the key listener; setText does not apply
     * it.
     */
    private var maxLength: Int = MAX_LENGTH_DEFAULT
    private val maskDivider: String = ": "
    /**
     * Reset to null on every setText; while it is null, getFinalText builds a fresh shortened
     * string.
     */
    private var ellipsizedString: String? = null
    companion object {
        private const val INFLUENCE_LENGTH_DEFAULT = 22
        private const val MAX_LENGTH_DEFAULT = 64
        private const val ELLIPSIS_STRING = "…"
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        initByAttributes(context, attrs)

        // Property initializers, including handlerKeyByConstraintLayout, run before this
        // constructor body, so the listener already exists when it is registered.
        setGlobalDispatchKeyListener(handlerKeyByConstraintLayout)

        // The layout itself takes focus, also in touch mode, so that key events reach the
        // listener; long clicks are switched off.
        isLongClickable = false
        isFocusable = true
        isFocusableInTouchMode = true
    }

    private fun initByAttributes(context: Context, attrs: AttributeSet?) {
        // Attributes are read before inflation, so the mask and inputType setters run while the
        // child views are still null.
        val typedArray: TypedArray =
            context.theme.obtainStyledAttributes(attrs, R.styleable.MaskedEditText, 0, 0)
        mask = typedArray.getString(R.styleable.MaskedEditText_mask) ?: ""
        maxLength = typedArray.getInteger(R.styleable.MaskedEditText_max_length, MAX_LENGTH_DEFAULT)
        maxSizeInfluenceLength = typedArray.getInteger(R.styleable.MaskedEditText_max_size_influence_length, INFLUENCE_LENGTH_DEFAULT)
        inputType = typedArray.getInteger(R.styleable.MaskedEditText_input_type, InputType.TYPE_CLASS_TEXT)
        val minEms = typedArray.getInteger(R.styleable.MaskedEditText_min_ems, 0)
        typedArray.recycle()

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.stb_masked_input_layout, this, true)

        sizeHelperView = findViewById(R.id.stb_masked_constraint_edit_fake)
        sizeHelperView?.setMinEms(minEms)

        hintTextView = findViewById(R.id.stb_masked_constraint_hint)
        editText = findViewById(R.id.stb_masked_constraint_edit)
        // MaskedInputFilter is the only filter, so every text set on editText also relabels and
        // repositions the hint.
        editText?.filters = arrayOf<InputFilter>(MaskedInputFilter())
        editText?.setMaxLines(1)
        editText?.inputType = inputType

        // With a non-empty mask the hint starts visible and shows the bare mask; otherwise it is
        // removed from layout.
        if (mask != null && mask?.isNotEmpty()!!) {
            hintTextView?.text = mask
            hintTextView?.visibility = View.VISIBLE
        } else {
            hintTextView?.visibility = View.GONE
        }
        editText?.movementMethod = null
    }

    fun getText(): String {
        return fullString
    }

    fun setText(text: String) {
        setText(text as CharSequence)
    }

    /**
     * getLineEnd(0) is the offset just past the first wrapped line. With a limit of 22, a
     * 25-character value on one line gives 25 and is shortened, while one that wraps after 20
     * characters gives 20 and is not.
     */
    private fun isNeedEllipsize(layout: Layout): Boolean {
        return layout.getLineEnd(0) > maxSizeInfluenceLength
    }

    // Builds the displayed text: masks passwords and cuts long text down to maxSizeInfluenceLength
    private fun getFinalText(text: String, isEllipsized: Boolean, isNeedFullPassword: Boolean): String {
        // Both substring branches need text longer than maxSizeInfluenceLength, which callers
        // ensure before passing isEllipsized true. For example, with a limit of 22 and a
        // 30-character value, the first 22 characters are trimmed of edge spaces and control
        // characters and "…" is added, so at most 23 characters show.
        return when {
            isEllipsized && inputType == 128 -> makePasswordString(text.substring(0, maxSizeInfluenceLength).trim { it <= ' ' }, true,
                isNeedFullPassword)
            !isEllipsized && inputType == 128 -> makePasswordString(text, false, isNeedFullPassword)
            isEllipsized && ellipsizedString == null -> text.substring(0, maxSizeInfluenceLength).trim { it <= ' ' } + ELLIPSIS_STRING
            isEllipsized && ellipsizedString != null -> ellipsizedString as String
            else -> text
        }
    }

    /**
     * Unlike the key listener, this decides shortening by character count alone and does not check
     * maxLength. Null or empty input clears both the value and the display and shows the bare
     * mask.
     */
    fun setText(text: CharSequence?) {
        ellipsizedString = null
        when {
            text == null || text.isEmpty() -> {
                editText?.text = null
                fullString = ""

                hintTextView?.text = mask
            }
            else -> {
                val isEllipsized = text.length > maxSizeInfluenceLength
                hintTextView?.text = fullMaskString
                fullString = text.toString()
                editText?.setText(getFinalText(text.toString(), isEllipsized, true), TextView.BufferType.SPANNABLE);
            }
        }
    }

    fun paint(painter: ViewsFabric.BaseStbViewPainter) {
        painter.paintTextColorFocusUnfocusAccentInButtons(editText)
        painter.paintTextColorFocusUnfocusAccentInButtons(hintTextView)
    }

    /**
     * Every call in this class passes isNeedFullPassword true, so each character becomes a bullet:
     * "abc" gives "•••".
     */
    private fun makePasswordString(string: String, isEllipsized: Boolean, isNeedFullPassword: Boolean): String {
        return when {
            (getText().length > 1 && isEllipsized) || isNeedFullPassword -> "•".repeat(string.length)
            getText().length > 1 && !isEllipsized -> "•".repeat(string.length - 1) + string.toCharArray().last()
            else -> string
        }
    }

    /**
     * Returns the pixel width of the first line of the value plus its label. With a value, it
     * measures the display form followed by fullMaskString. When the value is empty, the display
     * form is empty too, so only the mask is measured. A negative usable width, as before layout,
     * is clamped to zero.
     */
    fun getWidthWorkingLayout(): Float {
        val textToMeasure =
            if (fullString.isNotEmpty()) getFinalText(fullString, fullString.length > maxSizeInfluenceLength, true) + (fullMaskString ?: "")
            else getFinalText(fullString, fullString.length > maxSizeInfluenceLength, true) + mask

        val usableWidth = width - paddingLeft - paddingRight
        val layout = StaticLayout(textToMeasure, editText!!.paint, if (usableWidth < 0) 0 else usableWidth,
            Layout.Alignment.ALIGN_NORMAL, editText!!.lineSpacingMultiplier, lineAdditionalVerticalPadding, false)
        return layout.getLineWidth(0)
    }

    /**
     * Used only for the shortening decision in the key listener; its wrap width is the view's
     * inner width, so the result depends on the current view size.
     */
    private fun createWorkingLayout(workingText: String): Layout {
        return StaticLayout(workingText, editText!!.paint, width - paddingLeft - paddingRight,
            Layout.Alignment.ALIGN_NORMAL, editText!!.lineSpacingMultiplier, lineAdditionalVerticalPadding, false)
    }

    /**
     * Queried each time the hint moves; only a true result animates the move, while null or false
     * applies it at once.
     */
    var isGravityAnimationEnable: (() -> Boolean)? = null

    // Moves hint and text to the center when empty and to the start when filled
    private inner class MaskedInputFilter : InputFilter {
        /**
         * Returns source unchanged; the call serves only to update the hint's text and horizontal
         * position.
         */
        override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence {
            val constraintSet = ConstraintSet()
            val constraintLayout = hintTextView?.parent as? ConstraintLayout

            constraintSet.clone(constraintLayout)
            var hintHasChanged = false

            when {
                source.isEmpty() -> {
                    hintTextView?.text = mask
                    val params = hintTextView?.layoutParams as? ConstraintLayout.LayoutParams
                    // Constraints are applied only when the current bias differs from the target,
                    // so unchanged states start no transition.
                    if (params?.horizontalBias != 0.5f) {
                        hintHasChanged = true
                        constraintSet.setHorizontalBias(hintTextView?.id ?: 0, 0.5f)
                        constraintSet.setHorizontalBias(editText?.id ?: 0, 0.5f)
                    }
                }
                source.isNotEmpty() -> {
                    hintTextView?.text = fullMaskString
                    val params = hintTextView?.layoutParams as? ConstraintLayout.LayoutParams
                    if (params?.horizontalBias != 0f) {
                        hintHasChanged = true
                        constraintSet.setHorizontalBias(hintTextView?.id ?: 0, 0.0f)
                        constraintSet.setHorizontalBias(editText?.id ?: 0, 0.0f)
                    }
                }
                else -> {
                }
            }

            if (hintHasChanged) {
                if (isGravityAnimationEnable?.invoke() == true){
                    // beginDelayedTransition has to run before applyTo so that the constraint
                    // change is captured and animated.
                    TransitionManager.beginDelayedTransition(constraintLayout)
                }
                constraintSet.applyTo(constraintLayout)
            }
            return source
        }

    }

    private val handlerKeyByConstraintLayout = object : HandlerKeyByConstraintLayout.OnDispatchKeyListener {

        override fun onDispatchKey(event: KeyEvent): Boolean {
            // Only key-down events of keys other than Enter, D-pad centre and Back are handled;
            // those three keys and every key-up return false so they pass on.
            if (!(event.keyCode != KeyEvent.KEYCODE_ENTER && event.keyCode != KeyEvent.KEYCODE_DPAD_CENTER
                    && event.keyCode != KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN)
            ) {
                return false
            }

            val c = event.displayLabel

            when (event.keyCode) {
                KeyEvent.KEYCODE_DEL -> {
                    // Deleting from an empty value leaves it empty and still consumes the key.
                    fullString = fullString.dropLast(1)
                    val layout = createWorkingLayout(workingText = fullString)
                    val isEllipsized = isNeedEllipsize(layout)
                    editText?.text = getFinalText(fullString, isEllipsized, true)
                    return true
                }
                else -> {
                    // Text and password inputs accept letters and digits, number input accepts digits only
                    if (fullString.length < maxLength && (
                            ((inputType == InputType.TYPE_CLASS_TEXT
                                    || inputType == InputType.TYPE_TEXT_VARIATION_PASSWORD) &&
                                    (Character.isLetter(c) || Character.isDigit(c))) ||
                                    (inputType == InputType.TYPE_CLASS_NUMBER && Character.isDigit(c)))
                    ) {
                        fullString = fullString + c.toString()
                        // Here shortening follows the wrapped layout of the whole value, not its
                        // character count as in setText.
                        val layout = createWorkingLayout(workingText = fullString)
                        val isEllipsized = isNeedEllipsize(layout)
                        editText?.text = getFinalText(fullString, isEllipsized, true)
                        return true
                    }
                }
            }

            // Reached for keys rejected above, such as a letter under TYPE_CLASS_NUMBER, or any
            // key once fullString holds maxLength characters.
            return false
        }
    }
}
