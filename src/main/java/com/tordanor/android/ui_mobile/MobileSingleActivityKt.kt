package com.tordanor.android.ui_mobile

/**
 * Tag for finding the shown dialog fragment.
 */
private const val DIALOG_TAG = "dialog"
/**
 * Bundle key under which screen orientation is saved across recreation.
 */
const val KEY_INSTANCE_STATE_BUNDLE_ORIENTATION = "KEY_INSTANCE_STATE_BUNDLE_ORIENTATION"
