/*
 * Maps status strings to a closed set of registration states, and each state keeps its exact text
 * in value for matching.
 */
package com.tordanor.android.login_core.entity

import java.util.Locale

sealed class RegisterStatus(val value: String) {
    object DONE : RegisterStatus("DONE")
    object FAILED : RegisterStatus("FAILED")
    object IN_PROCESS : RegisterStatus("IN_PROCESS")
    object WAITING_EMAIL_CONFIRMATION : RegisterStatus("WAITING_EMAIL_CONFIRMATION")
    object EXPIRED : RegisterStatus("EXPIRED")
}

fun getRegisterStatusByValue(value: String?): RegisterStatus {
	// Uppercasing with Locale.ROOT lets "waiting_email_confirmation" map to
	// WAITING_EMAIL_CONFIRMATION on any device locale; null or unknown text gives FAILED.
	return when (value?.toUpperCase(Locale.ROOT)) {
		RegisterStatus.DONE.value                        -> RegisterStatus.DONE
		RegisterStatus.FAILED.value                      -> RegisterStatus.FAILED
		RegisterStatus.IN_PROCESS.value                  -> RegisterStatus.IN_PROCESS
		RegisterStatus.WAITING_EMAIL_CONFIRMATION.value  -> RegisterStatus.WAITING_EMAIL_CONFIRMATION
		RegisterStatus.EXPIRED.value                     -> RegisterStatus.EXPIRED
		else                                             -> RegisterStatus.FAILED
	}
}
