package com.tordanor.android.ui_mobile

import android.app.Activity
import android.util.TypedValue

/**
 * Tag for finding the shown dialog fragment.
 */
private const val DIALOG_TAG = "dialog"
/**
 * Bundle key under which screen orientation is saved across recreation.
 */
const val KEY_INSTANCE_STATE_BUNDLE_ORIENTATION = "KEY_INSTANCE_STATE_BUNDLE_ORIENTATION"

/**
 * The drawable the current theme gives as the activity background (attribute tv_theme_bg), or 0
 * when the theme sets none.
 */
fun getActivityBgResourceId(activity: Activity): Int =
    TypedValue().also { activity.theme.resolveAttribute(R.attr.tv_theme_bg, it, true) }.resourceId
