/*
 * Holds a non-null MAC address and serial number, plus mutable type strings.
 */
package com.tordanor.android.login_core.entity

data class LoginGetFromSystemDTO(
    val macAddress: String,
    val serialNumber: String,
    var macAddressType: String,
    var serialNumberType: String,
    var versionSerialNumberType: String
)
