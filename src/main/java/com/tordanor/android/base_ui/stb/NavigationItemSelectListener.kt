/*
 * Callback that receives a chosen NavigationItems value along with a boolean flag.
 */
package com.tordanor.android.base_ui.stb

import com.tordanor.android.base_core.domain.NavigationItems

interface NavigationItemSelectListener {
    fun onItemSelect(navigationItem: NavigationItems, isCheckErrorOrLoginIsCurrentState: Boolean)
}
