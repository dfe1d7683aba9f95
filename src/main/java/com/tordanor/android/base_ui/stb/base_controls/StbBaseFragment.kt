package com.tordanor.android.base_ui.stb.base_controls

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.di.ApplicationComponent

import javax.inject.Inject

import kotlin.LazyThreadSafetyMode

open class StbBaseFragment : Fragment() {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    /**
     * Resolved once, on first use. It throws if the fragment has no activity then or the
     * application is not AppTordanor.
     */
    val appComponent: ApplicationComponent by lazy(LazyThreadSafetyMode.NONE) { (activity?.application as AppTordanor).applicationComponent }
}
