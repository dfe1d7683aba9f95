/*
 * Dagger module providing one scoped GlobalTimer per component.
 */
package com.tordanor.android.di

import com.tordanor.android.base_ui.GlobalTimer

import dagger.Module
import dagger.Provides

@Module
class TimerModule {

    @TordanorApplication
    @Provides
    fun provideTimer(): GlobalTimer = GlobalTimer()
}
