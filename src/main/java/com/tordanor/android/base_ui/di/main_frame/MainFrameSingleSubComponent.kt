package com.tordanor.android.base_ui.di.main_frame

/**
 * The subcomponent that injects one host activity (phone or TV).
 */
interface MainFrameSingleSubComponent
