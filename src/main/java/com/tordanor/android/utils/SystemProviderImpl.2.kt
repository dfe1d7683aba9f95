package com.tordanor.android.utils

const val GENERATED_MAC_ADDRESS_TYPE = "MacIsGeneratedFromSerial"

const val GET_SERIAL_NUMBER_BASED_ON_HARDWARE_PARAMS = "getSerialNumberBasedOnHardwareParams"
const val GENERATE_RANDOM_SERIAL_NUMBER = "generateRandomSerialNumber"
const val GET_SERIAL_NUMBER_FOR_LAUNCHER = "getSerialNumberForLauncher"

const val DELAY_TIME_BETWEEN_PINGS = 1000L
/**
 * 10 * 1000 = 10000, which is ten intervals of DELAY_TIME_BETWEEN_PINGS (1000) before giving up.
 */
const val MAX_AWAIT_TIME_FOR_STB_PING = 10 * 1000

private const val MIN_API_VERSION_FOR_V3 = 1.39f
private const val MIN_API_VERSION_FOR_CHANGE_PASSWORD = 1.43f

/**
 * Label for the current serial-number scheme; labels of earlier schemes stay in the array below.
 */
const val VERSION_TYPE_GET_THE_SERIAL_NUMBER_TYPE = "1.3  hardwareInfo or simple serial Number (for launchers versions) to encryptMD5 or RandomGenerate"
val OLD_TYPE_GET_THE_SERIAL_NUMBER_TYPE_VERSIONS = arrayOf(
        "1.1 hardwareInfo to encryptMD5 or RandomGenerate",
        "1.2  hardwareInfo or serial Number+\"Launcher\"(for launchers versions) to encryptMD5 or RandomGenerate"
)
