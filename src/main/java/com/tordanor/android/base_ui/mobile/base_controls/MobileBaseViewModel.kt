package com.tordanor.android.base_ui.mobile.base_controls

import androidx.lifecycle.ViewModel

import com.tordanor.android.base_core.domain.Action

/**
 * Base for the phone screens' view models (the twin of StbBaseViewModel). setDefaultStrategy runs
 * on every view creation.
 */
abstract class MobileBaseViewModel : ViewModel() {

    abstract fun onAction(action: Action)
    abstract fun setDefaultStrategy()
    abstract fun setStubStrategy()
}
