/*
 * Dagger module for fingerprint support. It binds the FingerPrintManager interface to
 * FingerPrintManagerImpl and provides a FingerPrintCommonEngine, each as a single scoped instance
 * created with no arguments.
 */
package com.tordanor.android.di

import com.tordanor.android.base_core.domain.finger_print.FingerPrintManager
import com.tordanor.android.base_core.domain.finger_print.FingerPrintManagerImpl
import com.tordanor.android.base_ui.FingerPrintCommonEngine

import dagger.Module
import dagger.Provides

@Module
class FingerPrintModule {

    @TordanorApplication
    @Provides
    fun provideFingerPrintObserver(): FingerPrintManager = FingerPrintManagerImpl()

    @TordanorApplication
    @Provides
    fun provideFingerData(): FingerPrintCommonEngine = FingerPrintCommonEngine()
}
