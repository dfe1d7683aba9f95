/*
 * Carries login and device details as nullable, mutable properties, and checks by reflection
 * whether any of them was filled in.
 */
package com.tordanor.android.login_core.entity

data class LoginSendToRepositoryDTO(
    var timezone: String? = null,
    var deviceISP: String? = null,
    var deviceIdentifier: String? = null,
    var apiVersion: String? = null,
    var deviceFirmware: String? = null,
    var packageName: String? = null,
    var providerId: String? = null,
    var deviceExternalIP: String? = null,
    var devices: String? = null,
    var accountNumber: String? = null,
    var version: String? = null,
    var expirationTime: String? = null,
    var profileId: String? = null,
    var subscriberName: String? = null,
    var deviceModel: String? = null,
    var location: String? = null,
    var subscriberPin: String? = null,
    var defaultProfileId: String? = null,
    var screenSaverTime: Long? = null,
    var logoUrl: String? = null,
    var subscriberId: String? = null,
    var chatPublishKey: String? = null,
    var chatSubscribeKey: String? = null
) {

    // True when every field is null, or -1 for Long fields; fields that fail to read are skipped
    fun isEmpty(): Boolean {
        // The backing fields are read through reflection and made accessible first, because they
        // are private; a property added later is checked without changing this method.
        val fields = javaClass.declaredFields
        for (field in fields) {
            try {
                field.isAccessible = true
                if (field[this] == null) {
                    continue
                } else {
                    // A non-null value that is not a Long ends the check with false; a Long counts
                    // as empty only at -1, so screenSaverTime = 0 makes the result false.
                    val value = if (field[this] is Long) {
                        field[this] as Long
                    } else {
                        return false
                    }

                    if (value != -1L) {
                        return false
                    }
                }
            } catch (exception: Exception) {
                // Only the failing field is left out of the check, and the loop goes on with the
                // next one.
                println("Exception occured in processing")
            }
        }

        return true
    }

}
