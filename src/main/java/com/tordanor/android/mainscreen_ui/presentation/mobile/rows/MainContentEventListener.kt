/*
 * Receives row and see-all clicks, with isSeeAll telling which.
 */
package com.tordanor.android.mainscreen_ui.presentation.mobile.rows

import android.view.View

interface MainContentEventListener {
    fun chooseItem(view: View, isSeeAll: Boolean)
}
