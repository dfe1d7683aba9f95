/*
 * Email confirmation data: a nullable remainsSeconds and a nullable email.
 */
package com.tordanor.android.login_core.entity

data class EmailConfirmationDto(
    val remainsSeconds: Long?,
    val email: String?
)
