package com.tordanor.android.tv_ui.presentation.mobile

/**
 * Saved-state bundle key; the string value, not the constant name, is what gets stored.
 */
const val KEY_SAVE_INSTANCE_IS_VIDEO_NORMAL_SCREEN = "KEY_SAVE_INSTANCE_IS_VIDEO_FULL_SCREEN"
