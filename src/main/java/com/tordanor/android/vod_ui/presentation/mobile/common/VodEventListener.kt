/*
 * Callbacks for choosing a VOD item or a see-all action, each given a view.
 */
package com.tordanor.android.vod_ui.presentation.mobile.common

import android.view.View

interface VodEventListener {

    fun chooseVod(view: View)

    fun seeAllEvent(view: View)
}
