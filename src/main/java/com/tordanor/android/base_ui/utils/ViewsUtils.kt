/*
 * Helpers that remove a view from its parent or re-add it as the last child of a given parent.
 */
package com.tordanor.android.base_ui.utils

import android.view.View
import android.view.ViewGroup

object ViewsUtils {

    fun getParent(view: View): ViewGroup {
        return view.parent as ViewGroup
    }

    fun removeView(view: View) {
        val parent = view.parent as? ViewGroup
        parent?.removeView(view)
    }

    fun replaceView(currentParent: ViewGroup, currentView: View) {
        removeView(currentView)
        // Read after the removal, so the view is always appended at the end.
        val index = currentParent.childCount
        currentParent.addView(currentView, index)
    }

}
