/*
 * Sets how long a successful network check stays on screen.
 */
package com.tordanor.android.base_ui.main_frame

public const val SHOW_NETWORK_CHECKING_SUCCESS_DELAY_MLS: Long = 2000
