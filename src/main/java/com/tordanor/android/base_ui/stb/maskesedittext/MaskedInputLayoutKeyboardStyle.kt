/*
 * Shows a one-line value under a mask label using two text views, with the value pushed in through
 * setText because the layout itself is not focusable. The mask comes from the MaskedEditText
 * styled attribute or the mask property. Both setText and the input filter choose whether the hint
 * shows the bare mask or the mask with its divider.
 */
package com.tordanor.android.base_ui.stb.maskesedittext

import android.annotation.SuppressLint
import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tordanor.android.base_ui.R
import com.tordanor.android.base_ui.views_fabric.ViewsFabric

@Suppress("MemberVisibilityCanBePrivate", "unused", "UNUSED_PARAMETER")
class MaskedInputLayoutKeyboardStyle : ConstraintLayout {

    private val maskDivider = ": "
    /**
     * Holds the mask plus maskDivider, or null when the mask is empty; a mask of "PIN" gives "PIN:
     * ".
     */
    private var fullMaskString: String? = ""

    private var hintTextView: AppCompatTextView? = null
    private var editText: AppCompatTextView? = null
    private var fullString: String = ""

    var mask = ""
        set(value) {
            field = value
            fullMaskString = if (value.isEmpty()) null else value + maskDivider
        }
    var inputType = InputType.TYPE_CLASS_TEXT
        set(value) {
            editText?.inputType = value
            field = value
        }

    var painter: ViewsFabric.BaseStbViewPainter? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    @Suppress("UNUSED_PARAMETER")
    private fun init(context: Context, attrs: AttributeSet?) {
        initByAttributes(context, attrs)
        isLongClickable = false
        isFocusable = false
        isFocusableInTouchMode = false
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initByAttributes(context: Context, attrs: AttributeSet?) {
        // The typed array is read and recycled before inflation, and assigning this.mask goes
        // through the setter so fullMaskString is derived too.
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.MaskedEditText, 0, 0)
        val mask = typedArray.getString(R.styleable.MaskedEditText_mask)
        this.mask = mask ?: ""
        typedArray.recycle()

        isEnabled = true
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.stb_keyboard_masked_input_layout, this, true)
        hintTextView = findViewById(R.id.stb_masked_constraint_hint)
        editText = findViewById(R.id.stb_masked_constraint_edit)

        // This replaces any earlier filters and passes every change through unaltered; it only
        // updates the hint.
        editText?.filters = arrayOf<InputFilter>(MaskedInputFilter())
        editText?.maxLines = 1
        editText?.movementMethod = null
    }

    @SuppressLint("SetTextI18n")
    fun setText(text: String, isFullStringEmpty: Boolean, isPlus: Boolean) {
        // The caller's flag, not the current text, picks the hint.
        if (isFullStringEmpty) hintTextView?.text = mask
        else hintTextView?.text = fullMaskString

        if (isPlus) {
            // In append mode the text goes at the end of the shown value; if nothing is shown yet,
            // it is set instead.
            if (editText?.text?.isNotEmpty() == true) editText?.editableText?.append(text)
            else editText?.text = text
        } else {
            editText?.text = text
        }
    }

    fun clearValues() {
        fullString = ""
        // The setter makes fullMaskString null, then the next line sets it to an empty string.
        mask = ""
        fullMaskString = ""

        editText?.text = ""
        hintTextView?.text = ""
    }

    // Shows the bare mask as hint while input is empty, the mask with divider otherwise
    private inner class MaskedInputFilter : InputFilter {
        override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence {
            // source is the inserted text, so zero length means a deletion: removing one character
            // from "1234" shows the bare mask although "123" remains.
            val length = source.length
            if (length == 0) {
                hintTextView?.text = mask
            } else if (source.isNotEmpty()) {
                hintTextView?.text = fullMaskString
            }

            return source
        }
    }
}
