/*
 * Supplies device and app values, such as the device model, login system data, logo resource ids
 * and an icon URL, and accepts a time zone name.
 */
package com.tordanor.android.login_core

import com.tordanor.android.login_core.entity.LoginGetFromSystemDTO

interface LoginSystemProvider {
    fun getDeviceModel(): String
    fun getLoginSystemData(): LoginGetFromSystemDTO
    fun getLoginSystemDataWithRandomSerialNumber(): LoginGetFromSystemDTO
    fun getAppLogoID(): Int
    fun getAppLogoIDForDarkTheme(): Int
    fun getCurrentVersionOfSerialNumberGeneration(): String
    fun getPackageAppIconUrl(): String
    fun isNoraGo(): Boolean
    fun setTimeZone(timeZoneName: String?)
}
