/*
 * Holds one account's subscriber, session and device details, with every field nullable and
 * defaulting to null so callers can name only what they have.
 */
package com.tordanor.android.login_core.entity

/**
 * As a data class, equality and copy() cover all fields; logoUrl alone is a var.
 */
data class AccountData(
    val timezone: String? = null,
    val deviceISP: String? = null,
    val deviceIdentifier: String? = null,
    val apiVersion: String? = null,
    val deviceFirmware: String? = null,
    val packageName: String? = null,
    val deviceExternalIP: String? = null,
    val devices: String? = null,
    val sessionId: String? = null,
    val accountNumber: String? = null,
    val version: String? = null,
    val expirationTime: String? = null,
    val profileId: String? = null,
    val providerId: String? = null,
    val subscriberName: String? = null,
    val deviceModel: String? = null,
    val location: String? = null,
    val screenSaverTime: Long? = null,
    val subscriberPin: String? = null,
    val subscriberId: String? = null,
    var logoUrl: String? = null

)
