/*
 * A plain View that reads a corner radius from the ClippedRoundRect styleable and, on API 21 and
 * up with a non-zero radius, clips itself to an outline whose top edge starts above the view. As a
 * result only the bottom corners appear rounded. The radius is read only once, during
 * construction.
 */
package com.tordanor.android.base_ui.common

import android.content.Context
import android.graphics.Outline
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import com.tordanor.android.base_ui.R

class RoundedView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    var cornerRadius = 0f

    init {
        init(context, this, attrs, defStyleAttr, 0)
    }

    fun init(context: Context, view: View, attrs: AttributeSet?, defStyleAttr: Int, defResAttr: Int) {
        val a = context.theme.obtainStyledAttributes(attrs, R.styleable.ClippedRoundRect, defStyleAttr, defResAttr)
        try {
            // A missing attribute falls back to 0, which skips the outline setup below.
            cornerRadius = a.getDimension(R.styleable.ClippedRoundRect_roundRectRadius, 0f)
        } finally {
            a.recycle()
        }
        if (cornerRadius != 0f && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.outlineProvider = CustomOutlineProvider(cornerRadius)
            view.clipToOutline = true
        }
    }

    class CustomOutlineProvider(var cornerRadius: Float) : ViewOutlineProvider() {
        override fun getOutline(view: View?, outline: Outline?) {
            // For example, with radius 16 the rectangle runs from y=-16 to the view's height, so
            // the rounded top corners fall outside the view. A null view gives a width and height
            // of 0.
            outline?.setRoundRect(0, (0 - cornerRadius).toInt(), view?.width ?: 0, view?.height ?: 0, cornerRadius)
            outline?.alpha = 1f
        }
    }
}
