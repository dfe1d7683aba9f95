/*
 * A rounded chat input bar that inflates its own layout, wires an edit field and a submit button,
 * and forwards typed text to an external ChatInputEventListener. The edit field also reports
 * content to a ChatInputContentListener built with this view. If no event listener is set, clicks
 * still clear the field but send nothing.
 */
package com.tordanor.android.ui_mobile.chat

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatImageButton
import com.tordanor.android.base_ui.common.RoundedConstraint
import com.tordanor.android.ui_mobile.R

class ChatInputView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : RoundedConstraint(context, attrs, defStyle) {

    private var submitBtn: AppCompatImageButton? = null
    private var editTextView: EditTextWithImgSupport? = null
    internal var eventListener: ChatInputEventListener? = null

    // Declared before init so the listener exists when it is attached to the button
    private val onClickListener = OnClickListener(fun(view: View) {
        handleSubmitClick(view)
    })

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.mobile_chat_input_view, this, true)
        editTextView = findViewById(R.id.mobile_chat_input_edit_text)
        submitBtn = findViewById(R.id.mobile_chat_input_view_submit_btn)
        // The content listener receives this view along with the context.
        editTextView?.setContentListener(ChatInputContentListener(context, this))
        submitBtn?.setOnClickListener(onClickListener)
    }


    fun setEventListener(chatInputEventListener: ChatInputEventListener) {
        this.eventListener = chatInputEventListener
    }

    /**
     * Text that is empty or whitespace-only, such as "  ", is not sent; the field is cleared after
     * every click regardless.
     */
    private fun handleSubmitClick(view: View) {
        val text = editTextView?.text.toString()
        if (text.isNotEmpty() && !text.isBlank()) {
            eventListener?.submitEvent(text)
        }
        editTextView?.setText("")
    }

    /**
     * Applies one flag to both children: false makes the button unclickable and stops the edit
     * field taking focus by touch.
     */
    override fun setFocusableInTouchMode(focusableInTouchMode: Boolean) {
        submitBtn?.isClickable = focusableInTouchMode
        editTextView?.isFocusableInTouchMode = focusableInTouchMode
        super.setFocusableInTouchMode(focusableInTouchMode)
    }

    fun setHint(string: String) {
        editTextView?.hint = string
    }

    fun clearText() {
        editTextView?.setText("")
    }

}
