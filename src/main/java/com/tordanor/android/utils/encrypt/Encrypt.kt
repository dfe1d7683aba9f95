package com.tordanor.android.utils.encrypt

import java.security.MessageDigest

/**
 * The MD5 hash of the text's UTF-8 bytes, as 32 lowercase hex digits.
 */
fun encryptMD5(text: String): String =
    getHexNumberFromByteArray(MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8)))

/**
 * Two lowercase hex digits per byte; an empty string for null.
 */
fun getHexNumberFromByteArray(bytes: ByteArray?): String =
    bytes?.joinToString("") { "%02x".format(it) } ?: ""
