package com.tordanor.android.tv_ui.presentation.mobile.rows

import android.view.View

/**
 * Clicks from the live TV rows: a channel tile, or a row's see-all button.
 */
interface TvContentEventListener {
    fun chooseItem(view: View)
    fun seeAllEvent(view: View)
}
