/*
 * An EditText that lets a keyboard insert images directly. It also limits its own height to a
 * share of the screen. When the input method asks for a connection, onCreateInputConnection fills
 * imgTypeString, advertises those MIME types through EditorInfo, and wraps the connection with
 * callback. When a keyboard commits content, callback first requests URI read permission if it is
 * needed. It then checks the content's MIME type against imgTypeString and passes accepted content
 * on to contentListener.
 */
package com.tordanor.android.ui_mobile.chat

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.os.BuildCompat
import androidx.core.view.inputmethod.EditorInfoCompat
import androidx.core.view.inputmethod.InputConnectionCompat
import androidx.core.view.inputmethod.InputContentInfoCompat
import kotlin.math.roundToInt

class EditTextWithImgSupport @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) :
    AppCompatEditText(context, attrs) {

    /**
     * Fraction of the full screen height used as the maximum view height.
     */
    private val maxHeightPercent = 0.15

    interface EditContentListener {
        fun commitContent(inputContentInfo: InputContentInfoCompat, flags: Int, opts: Bundle?)
    }

    private var contentListener: EditContentListener? = null
    var imgTypeString: Array<String> = arrayOf()

    fun setContentListener(listener: EditContentListener?) {
        contentListener = listener
    }

    private fun initView() {
        imgTypeString = arrayOf("image/png", "image/gif", "image/jpeg", "image/webp")
    }

    init {
        // Example: on a display 2000 px tall, the max height is 2000 × 0.15 = 300 px.
        setMaxHeight((Resources.getSystem().displayMetrics.heightPixels * maxHeightPercent).roundToInt())
    }

    // Accepts committed content only if its MIME type is one of imgTypeString
    val callback = InputConnectionCompat.OnCommitContentListener { inputContentInfo, flags, opts ->
        if (BuildCompat.isAtLeastNMR1() && (flags and InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
            try {
                // On API 25 and up, with the grant flag set, temporary read access to the content
                // URI must be requested before it is used; any exception rejects the content.
                inputContentInfo.requestPermission()
            } catch (e: Exception) {
                return@OnCommitContentListener false // return false if failed
            }
        }

        var result = false
        // result becomes true as soon as any listed type matches; return@forEach only ends that
        // one iteration, so a later mismatch cannot reset it.
        imgTypeString.forEach {
            if (inputContentInfo.description.hasMimeType(it)) {
                result = true
                return@forEach
            }
        }
        if (!result) return@OnCommitContentListener false
        // With no listener set, matching content is still reported as accepted and is simply
        // dropped.
        contentListener?.commitContent(inputContentInfo, flags, opts)
        return@OnCommitContentListener true // return true if succeeded
    }

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        // If the base class offers no connection, null is returned without advertising MIME types.
        val ic: InputConnection = super.onCreateInputConnection(outAttrs) ?: return null
        // Each new connection resets imgTypeString to the four image types, replacing any value
        // assigned from outside.
        initView()
        EditorInfoCompat.setContentMimeTypes(outAttrs, imgTypeString)
        return InputConnectionCompat.createWrapper(ic, outAttrs, callback)
    }
}
