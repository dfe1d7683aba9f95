/*
 * Contract for screen view models: fragments pass actions in and choose a default or stub
 * strategy.
 */
package com.tordanor.android.base_ui.stb.base_controls

import androidx.lifecycle.ViewModel

import com.tordanor.android.base_core.domain.Action

abstract class StbBaseViewModel : ViewModel() {

    abstract fun onAction(action: Action)
    abstract fun setDefaultStrategy()
    abstract fun setStubStrategy()
}
