package com.tordanor.android.login_core

import com.tordanor.android.login_core.entity.LoginGetFromSystemDTO

/**
 * Gives device data in two forms: as read, and with a random serial number.
 */
interface LoginSystemProvider {
    fun getDeviceModel(): String
    val loginSystemData: LoginGetFromSystemDTO
    val loginSystemDataWithRandomSerialNumber: LoginGetFromSystemDTO
    val appLogoID: Int
    val appLogoIDForDarkTheme: Int
    val currentVersionOfSerialNumberGeneration: String
    val packageAppIconUrl: String
    val isNoraGo: Boolean
    fun setTimeZone(timeZoneName: String)
}
