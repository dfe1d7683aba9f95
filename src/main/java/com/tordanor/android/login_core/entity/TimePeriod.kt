/*
 * Enumerates two units of time, hours and minutes.
 */
package com.tordanor.android.login_core.entity

enum class TimePeriod {
	HOUR,
	MINUTE
}
