/*
 * Holds device, account, network and profile details for display, all as nullable strings. It
 * derives locationShort by cutting the comma-separated location field down to at most two leading
 * parts.
 */
package com.tordanor.android.settings_core.entity

data class SettingsDataDTO(
    val profileId: String?,
    val serial: String?,
    val mac: String?,
    val deviceId: String?,
    val deviceModel: String?,
    val externalIp: String?,
    val isp: String?,
    val timezone: String?,
    val tordanorNoraVersion: String?,
    val expirationTime: String?,
    val accountId: String?,
    val packageName: String?,
    val devices: String?,
    val location: String?,
    val version: String?,
    val subscriberName: String?,
    val deviceFirmware: String?,
    val defaultProfileId: String?,
    val defaultProfileName: String?
) {
    // Location up to its second divider, without a leading divider
    val locationShort: String
        get() {
            // For example, "City,Region,Country" gives "City,Region", ",City,Region" gives "City",
            // and "City" with no comma stays "City".
            var startIndexInclude = 0

            if (location.isNullOrEmpty()) {
                return ""
            }

            if (location.startsWith(LOCATION_FIELDS_DIVIDER)) {
                startIndexInclude = 1
            }

            // This searches from just past the first comma, so it finds the second comma. A
            // leading comma counts as the first one.
            var nextLocationDividerIndex = location.indexOf(LOCATION_FIELDS_DIVIDER, location.indexOf(LOCATION_FIELDS_DIVIDER) + 1)

            // indexOf returns -1 when no second comma exists, so the cut falls back to the
            // string's end.
            if (nextLocationDividerIndex < startIndexInclude) {
                nextLocationDividerIndex = location.length
            }

            // A location that is exactly "," yields an empty string.
            if (location?.equals(LOCATION_FIELDS_DIVIDER, false) != true) {
                return location.substring(startIndexInclude, nextLocationDividerIndex)
            }

            return ""
        }

    private val LOCATION_FIELDS_DIVIDER = ","
}
