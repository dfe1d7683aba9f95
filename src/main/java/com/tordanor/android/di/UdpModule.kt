/*
 * Dagger module providing one scoped UdpManager, built with no arguments.
 */
package com.tordanor.android.di

import com.tordanor.android.base_core.domain.udp.UdpManager

import dagger.Module
import dagger.Provides

@Module
class UdpModule {

    @TordanorApplication
    @Provides
    fun provideFingerPrintObserver(): UdpManager = UdpManager()
}
