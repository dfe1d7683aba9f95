/*
 * Derives a seven-digit time-based code from a device serial number and MAC address. The two
 * strings are joined and doubled until at least 20 characters long, then hashed with SHA-1 to a
 * hex key. The key signs the current 30-second frame number with HMAC-SHA1, the result is
 * re-signed a data-dependent number of times, and six digits are cut out of the final hash. A
 * check digit from controlNumber is appended.
 */
package com.tordanor.android.login_core.utils

import org.apache.commons.codec.binary.Hex
import org.apache.commons.codec.digest.DigestUtils
import org.apache.commons.codec.digest.HmacUtils
import org.apache.commons.lang3.Conversion

object AuthUtils {

	private const val TIME_FRAME_DURATION_SEC = 30L
	private const val TIME_FRAME_OFFSET_SEC = 3L
	private const val MINIMAL_KEY_LENGTH = 20
	private const val LAST_CHAR_POSITION_IN_SHA_1_HASH = 39
	private const val TRUNC_LENGTH_CHARS = 8
	private const val AUTH_CODE_DIVISOR = 1_000_000
	private const val HEX_RADIX = 16
	private const val FRAME_COUNT_TEXT_FORMAT = "%1\$016x"
	private const val AUTH_CODE_TEXT_FORMAT = "%1\$06d"
	private const val AUTH_CODE_WITHOUT_CONTROL_LENGTH = 6


	fun getAuthCode(serialNumber: String, macAddress: String, miliSec: Long): String {
		var timeUNIXSec: Long = (miliSec / 1000)
		var interval: Long = 0

		val strB = StringBuilder(serialNumber)
		strB.append(macAddress)
		while (strB.length < MINIMAL_KEY_LENGTH) {
			strB.append(strB)
		}

		val secKey = String(Hex.encodeHex(DigestUtils.sha1(strB.toString())))
		// Example: miliSec 1_000_000_000_000 gives 1_000_000_000 s, plus 3 gives 1_000_000_003,
		// divided by 30 gives counter 33_333_333; the frame rolls over 3 s before each 30 s
		// boundary.
		val validTimeSec = (timeUNIXSec + TIME_FRAME_OFFSET_SEC)
		val counter = (validTimeSec / TIME_FRAME_DURATION_SEC)

		//Convert LongValue counter  to recite it into hexString text
		val message = String.format(FRAME_COUNT_TEXT_FORMAT, counter)
		// add hex represent of counter to sec key and generate new sha1 hash
		var hash = String(Hex.encodeHex(HmacUtils.hmacSha1(secKey, message)))

		// total quantity of build iteration depends of last digit in hash
		val counterValue = Conversion.hexDigitToInt(hash[LAST_CHAR_POSITION_IN_SHA_1_HASH]) + 1

		// Runs 1 to 16 extra HMAC rounds, each over the previous hex hash.
		while (interval < counterValue) {
			interval++
			hash = String(Hex.encodeHex(HmacUtils.hmacSha1(secKey, hash)))
		}
		// The last hex digit doubled gives an offset of 0 to 30, so the 8 characters taken always
		// fit inside the 40-character hash.
		val shift = Conversion.hexDigitToInt(hash[LAST_CHAR_POSITION_IN_SHA_1_HASH]) shl 1
		val actionBits = hash.substring(shift, shift + TRUNC_LENGTH_CHARS)

		// The mod keeps the low six decimal digits; for example, 42 is padded to "000042".
		val authCodeValue = (actionBits.toLong(HEX_RADIX) % AUTH_CODE_DIVISOR).toInt()
		val authCode = String.format(AUTH_CODE_TEXT_FORMAT, authCodeValue)
		return authCode.plus(controlNumber(authCodeValue))
	}


	/**
	 * Uses Luhn-style digit weighting, starting from the rightmost digit, which is doubled.
	 * Example: 123456 gives 3+5+8+3+4+1 = 24, and (100-24)%10 = 6, so the code becomes "1234566".
	 * The sum is at most 54, so the result is always 0 to 9.
	 */
	private fun controlNumber(code: Int): Int {
		var authCode = code
		var sum = 0
		for (i in 0 until AUTH_CODE_WITHOUT_CONTROL_LENGTH) {
			val digit = authCode % 10
			if (i % 2 == 0) {
				val oddDigit = digit shl 1
				sum += if (oddDigit > 9) {
					oddDigit - 9
				} else {
					oddDigit
				}
			} else {
				sum += digit
			}
			authCode /= 10
		}
		return (100 - sum) % 10
	}
}
