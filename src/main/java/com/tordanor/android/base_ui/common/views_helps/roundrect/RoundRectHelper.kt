/*
 * Reads roundRectRadius from the view's attributes. When the radius is not zero, it installs an
 * outline provider and turns on outline clipping, so the view and its children are cut to rounded
 * corners.
 */
package com.tordanor.android.base_ui.common.views_helps.roundrect

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import com.tordanor.android.base_ui.R

/**
 * Clips a view to a rectangle with rounded corners of the radius its XML gives (ClippedRoundRect).
 */
class RoundRectHelper {

    var cornerRadius = 0f

    fun init(context: Context, view: View, attrs: AttributeSet?, defStyleAttr: Int, defResAttr: Int) {
        val a = context.theme.obtainStyledAttributes(attrs, R.styleable.ClippedRoundRect, defStyleAttr, defResAttr)
        // The finally block makes sure the TypedArray is recycled even if reading the dimension
        // throws.
        try {
            cornerRadius = a.getDimension(R.styleable.ClippedRoundRect_roundRectRadius, 0f)
        } finally {
            a.recycle()
        }
        // A radius of 0 leaves the view's existing outline provider and clipping untouched.
        if (cornerRadius != 0f) {
            view.outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    // Built from the view's current size whenever the outline is rebuilt, so it
                    // follows later size changes.
                    outline.setRoundRect(0, 0, view.width, view.height, cornerRadius)
                }
            }
            view.clipToOutline = true
        }
    }
}
