package com.tordanor.android.login_core.entity

/**
 * Each value string equals its object's name, e.g. DONE holds "DONE".
 */
sealed class RegisterStatus(val value: String) {
    object DONE : RegisterStatus("DONE")
    object FAILED : RegisterStatus("FAILED")
    object IN_PROCESS : RegisterStatus("IN_PROCESS")
    object WAITING_EMAIL_CONFIRMATION : RegisterStatus("WAITING_EMAIL_CONFIRMATION")
    object EXPIRED : RegisterStatus("EXPIRED")
}
