/*
 * Integer codes for the search button state tracked by SearchUI.
 */
package com.tordanor.android.base_ui.common

val SEARCH_BUTTON_IS_MAGNIFIER = 0
val SEARCH_BUTTON_IS_CLEAR = 1
val SEARCH_BUTTON_IS_NONE = 2
