package com.tordanor.android.base_ui.utils

import android.view.View
import android.view.ViewGroup

object ViewsUtils {

    fun getParent(view: View): ViewGroup {
        return view.parent as ViewGroup
    }

    fun removeView(view: View) {
        val parent = getParent(view)
        parent?.removeView(view)
    }

    /**
     * The view is detached from its current parent first, because addView rejects a view that
     * already has a parent.
     */
    fun replaceView(currentParent: ViewGroup, currentView: View) {
        val index = currentParent.childCount
        removeView(currentView)
        currentParent.addView(currentView, index)
    }

}
