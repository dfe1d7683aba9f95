package com.tordanor.android.mainscreen_ui.presentation.atb.custom_tabs

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup

/**
 * One home screen tab: a dot, wider in the new home UI.
 */
class StbMainScreenTab(context: Context) : View(context) {
    fun init(isNewHome: Boolean) {
        val size = (resources.displayMetrics.density * 8).toInt()
        layoutParams = ViewGroup.LayoutParams(if (isNewHome) size * 3 else size, size)
        background = GradientDrawable().apply { cornerRadius = size / 2f; setColor(0x80FFFFFF.toInt()) }
        isFocusable = true
    }
}

/**
 * The indicator that sits on the selected tab.
 */
class StbMainScreenSelectedTab(context: Context) : View(context) {
    fun init(isNewHome: Boolean) {
        val size = (resources.displayMetrics.density * 8).toInt()
        layoutParams = ViewGroup.LayoutParams(if (isNewHome) size * 3 else size, size)
        background = GradientDrawable().apply { cornerRadius = size / 2f; setColor(0xFF1E88E5.toInt()) }
    }
}
