package com.tordanor.android.login_core.domain

private const val DEFAULT_PROFILE_NAME = "Default"
/**
 * 60000 equals one minute if counted in milliseconds.
 */
private const val DEFAULT_SPAM_TIME: Long = 60000
