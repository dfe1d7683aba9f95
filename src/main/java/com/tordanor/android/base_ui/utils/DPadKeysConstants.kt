/*
 * Integer key codes for a remote's colored buttons and its function buttons, declared as
 * compile-time constants so they can be used in when branches.
 */
package com.tordanor.android.base_ui.utils

const val DPAD_KEYCODE_RED_BTN = 183
const val DPAD_KEYCODE_GREEN_BTN = 184
const val DPAD_KEYCODE_YELLOW_BTN = 185
const val DPAD_KEYCODE_BLUE_BTN = 186

const val DPAD_KEYCODE_VOD = 131
const val DPAD_KEYCODE_EPG = 132
const val DPAD_KEYCODE_APPS = 133
const val DPAD_KEYCODE_SETTINGS = 134
const val DPAD_KEYCODE_LANG = 135
const val DPAD_KEYCODE_ACCOUNT_INFO = 136
const val DPAD_KEYCODE_SUB_T = 137
