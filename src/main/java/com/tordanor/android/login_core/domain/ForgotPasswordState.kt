/*
 * Steps of password recovery held in LoginModel's Forgot_Password state: Begin, then Verify for
 * the code, then ChangePassword, which adds the confirmed resetCode. Each step carries the email,
 * the registration data and a resend timer.
 */
package com.tordanor.android.login_core.domain

import com.tordanor.android.login_core.entity.RegisterData

/**
 * Each step overrides these fields. spamTimeStart is the millisecond time the timer started, and 0
 * when there is no timer.
 */
sealed class ForgotPasswordState(
    open val email: String?,
    open val registerData: RegisterData?,
    open val remainsSeconds: Long?,
    open val spamTimeStart: Long,
) {
    data class Begin(
        override val email: String?,
        override val registerData: RegisterData?,
        override val remainsSeconds: Long?,
        override val spamTimeStart: Long,
    ) : ForgotPasswordState(email, registerData, remainsSeconds, spamTimeStart)

    data class Verify(
        override val email: String,
        override val registerData: RegisterData?,
        override val remainsSeconds: Long?,
        override val spamTimeStart: Long,
    ) : ForgotPasswordState(email, registerData, remainsSeconds, spamTimeStart)

    data class ChangePassword(
        override val email: String,
        override val registerData: RegisterData?,
        val resetCode: String,
        override val remainsSeconds: Long?,
        override val spamTimeStart: Long,
    ) : ForgotPasswordState(email, registerData, remainsSeconds, spamTimeStart)
}
