package com.tordanor.android.login_core.entity

import java.util.Locale

/**
 * Null or unrecognised values map to FAILED. Input is uppercased with Locale.ROOT, so each enum
 * value string must be uppercase to ever match.
 */
fun getRegisterStatusByValue(value: String?): RegisterStatus {
	return when (value?.toUpperCase(Locale.ROOT)) {
		RegisterStatus.DONE.value                        -> RegisterStatus.DONE
		RegisterStatus.FAILED.value                      -> RegisterStatus.FAILED
		RegisterStatus.IN_PROCESS.value                  -> RegisterStatus.IN_PROCESS
		RegisterStatus.WAITING_EMAIL_CONFIRMATION.value  -> RegisterStatus.WAITING_EMAIL_CONFIRMATION
		RegisterStatus.EXPIRED.value                     -> RegisterStatus.EXPIRED
		else                                             -> RegisterStatus.FAILED
	}
}
