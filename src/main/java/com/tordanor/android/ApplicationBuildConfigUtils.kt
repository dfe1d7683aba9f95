package com.tordanor.android

private const val WBS = "/wbs"

/**
 * Nora Go builds leave out the /wbs segment. The URL always ends with a slash. The system property
 * tordanor.server.url, when set, points runs at another server.
 */
fun getServerUrl(): String =
    System.getProperty("tordanor.server.url") ?: "https://tv-service.example${if (isNoraGo()) "" else WBS}/"

fun isDebug(): Boolean = false

fun isNoraGo(): Boolean = BuildConfig.NORA_GO

fun isLauncher(): Boolean = BuildConfig.STB_LAUNCHER
