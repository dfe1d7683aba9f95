package com.tordanor.android.base_ui.mobile

import androidx.fragment.app.FragmentManager
import com.tordanor.android.base_ui.MediaFragment

/**
 * Gives phone screens the shared player fragment and the manager that holds it.
 */
interface MobileMediaFragmentProvider {
    fun provideMediaFragment(): MediaFragment
    fun provideFragmentManager(): FragmentManager
}
