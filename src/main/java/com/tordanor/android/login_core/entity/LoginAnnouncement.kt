/*
 * Carries an announcement's nullable message, subject and string token map.
 */
package com.tordanor.android.login_core.entity

class LoginAnnouncement(
    val message: String?,
    val subject: String?,
    val tokens: Map<String, String>?
)
