/*
 * Declares the callbacks a banner row reports to its host: row and banner clicks, key-up events on
 * the row or poster, focus changes and the end of row scrolling.
 */
package com.tordanor.android.mainscreen_ui.presentation.atb.item_view

import android.view.KeyEvent
import android.view.View
import com.tordanor.android.base_core.domain.BaseNameEntity

interface StbBannerEventListener {
    fun onRowClicked(item: BaseNameEntity?, bannersType: String?)
    fun onBannerClicked(it: View)
    fun onKeyUpRow(event: KeyEvent, isRowCompleteAnimation: Boolean): Boolean
    fun onKeyUpPoster(event: KeyEvent, isRowCompleteAnimation: Boolean): Boolean
    fun onRowFocusEvent(hasFocus: Boolean)
    fun onPosterFocusEvent(hasFocus: Boolean)
    fun onBannerRowFinishScroll()
}
