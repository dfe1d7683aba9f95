package com.tordanor.android.base_ui

import com.tordanor.android.base_core.domain.Event

/**
 * Receives UI events a view model sends to its screen.
 */
interface OnUiEventRefreshListener {
    fun onUiEventReceived(event: Event)
}
