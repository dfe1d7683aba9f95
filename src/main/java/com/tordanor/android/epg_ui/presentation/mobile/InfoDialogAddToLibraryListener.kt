/*
 * Turns an info dialog click into MobileEpgFragment.moveToChannelPlay; the clicked view is
 * ignored.
 */
package com.tordanor.android.epg_ui.presentation.mobile

import android.view.View

class InfoDialogAddToLibraryListener(private val fragment: MobileEpgFragment) : (View) -> Unit {
    override fun invoke(viw: View) {
        fragment.moveToChannelPlay()
    }
}
