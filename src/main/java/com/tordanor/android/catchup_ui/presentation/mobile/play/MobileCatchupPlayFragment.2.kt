package com.tordanor.android.catchup_ui.presentation.mobile.play

/**
 * Keys for the saved player state. Both values must stay distinct so neither entry overwrites the
 * other.
 */
const val KEY_SAVE_INSTANCE_IS_VIDEO_NORMAL_SCREEN = "KEY_SAVE_INSTANCE_IS_VIDEO_FULL_SCREEN"
const val KEY_SAVE_INSTANCE_VIDEO_PROGRESS = "KEY_SAVE_INSTANCE_VIDEO_PROGRESS"
