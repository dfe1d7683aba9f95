/*
 * View model for the apps screen. It receives a SystemProvider by injection, and its strategy and
 * action hooks from the base view model all do nothing.
 */
package com.tordanor.android.apps

import com.tordanor.android.base_core.domain.Action
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.base_ui.stb.base_controls.StbBaseViewModel
import javax.inject.Inject

class StbAppsViewModel @Inject constructor(private var systemProvider: SystemProvider) : StbBaseViewModel() {

    override fun setDefaultStrategy() {
    }

    override fun setStubStrategy() {

    }

    override fun onAction(action: Action) {

    }

}
