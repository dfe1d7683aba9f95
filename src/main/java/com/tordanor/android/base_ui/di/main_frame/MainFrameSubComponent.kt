package com.tordanor.android.base_ui.di.main_frame

/**
 * Makes the subcomponent of the phone or of the TV host activity.
 */
interface MainFrameSubComponent {
    fun provideMobileComponent(): MainFrameSingleSubComponent
    fun provideStbComponent(): MainFrameSingleSubComponent
}
