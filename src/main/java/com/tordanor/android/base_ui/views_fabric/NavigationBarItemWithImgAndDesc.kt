/*
 * Wraps a text view so it shows an optional drawable above its text, forming a navigation bar
 * item.
 */
package com.tordanor.android.base_ui.views_fabric

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.graphics.drawable.DrawableCompat

class NavigationBarItemWithImgAndDesc(val textView: AppCompatTextView, private val topDrawable: Drawable?) {

    init {
        textView.setCompoundDrawablesWithIntrinsicBounds(null, topDrawable, null, null)
    }

    /**
     * Does nothing when the drawable is null; otherwise it wraps it, tints the wrapper and puts
     * the wrapper back on top, replacing the untinted drawable set in init.
     */
    fun setTintColorStateList(colorStateList: ColorStateList) {
        with(topDrawable) {
            this?.let {
                val wrappedDrawable = DrawableCompat.wrap(this)
                DrawableCompat.setTintList(wrappedDrawable, colorStateList)
                textView.setCompoundDrawablesWithIntrinsicBounds(null, wrappedDrawable, null, null)
            }
        }
    }
}
