/*
 * Shared constant of five, exposed to Java as MainFramePresenterKt.
 */
@file:JvmName("MainFramePresenterKt")

package com.tordanor.android.base_ui.main_frame

const val MAX_CONNECT_TRYING_WITHOUT_DETAILS = 5
