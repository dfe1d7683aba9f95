package com.tordanor.android.base_ui.stb

import com.tordanor.android.base_ui.MediaFragment

/**
 * Gives TV screens the shared player fragment.
 */
interface StbMediaFragmentProvider {
    fun provideMediaFragment(): MediaFragment
}
