/*
 * Listener that accepts UI refresh events and ignores each of them.
 */
package com.tordanor.android.library_ui.presentation.mobile

import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_ui.OnUiEventRefreshListener

class MobileLibraryPlayerFragmentEventListener : OnUiEventRefreshListener {
    override fun onUiEventReceived(event: Event) {}
}
