/*
 * Pairs an id with a Long value and a TimePeriod; all three are required and read-only.
 */
package com.tordanor.android.login_core.entity

data class RegisterData(
    val timePeriod: TimePeriod,
    val timedValue: Long,
    val id: String
)
