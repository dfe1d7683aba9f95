/*
 * A text view that reads a corner radius from the ClippedRoundRect styleable and, on API 21 and
 * up, clips its content to a rounded rectangle through an outline provider when that radius is
 * non-zero. The radius is read only once, during construction, so assigning cornerRadius later
 * does not change the provider that is already installed.
 */
package com.tordanor.android.base_ui.common

import android.content.Context
import android.graphics.Outline
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import androidx.appcompat.widget.AppCompatTextView
import com.tordanor.android.base_ui.R

class RoundedTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, ) : AppCompatTextView(context, attrs, defStyleAttr) {

    var cornerRadius = 0f

    init {
        init(context, this, attrs, defStyleAttr, 0)
    }

    private fun init(context: Context, view: View, attrs: AttributeSet?, defStyleAttr: Int, defResAttr: Int) {
        val a = context.theme.obtainStyledAttributes(attrs, R.styleable.ClippedRoundRect, defStyleAttr, defResAttr)
        try {
            cornerRadius = a.getDimension(R.styleable.ClippedRoundRect_roundRectRadius, 0f)
        } finally {
            // The TypedArray is recycled in finally so it is released even if reading the
            // dimension throws.
            a.recycle()
        }
        // A radius of 0 leaves the default outline and no clipping in place.
        if (cornerRadius != 0f && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.outlineProvider = CustomOutlineProvider(cornerRadius)
            view.clipToOutline = true
        }
    }

    class CustomOutlineProvider(var cornerRadius: Float) : ViewOutlineProvider() {
        override fun getOutline(view: View?, outline: Outline?) {
            // The rectangle spans the view's current size each time the outline is requested, and
            // view is asserted to be non-null.
            outline?.setRoundRect(0, 0, view!!.width, view.height, cornerRadius)
            outline?.alpha = 1.0f
        }
    }
}
