/*
 * Reads the eth0 hardware address and builds a fallback address from a hash number. getMacAddress
 * relies on getEth0MacAddress and normalizes its text, while generateMacAddress builds a
 * 12-character hex string on its own. showNetInterfaceFromDevice only logs each interface's name
 * and address. Socket errors are printed and become a null result instead of being thrown.
 */
package com.tordanor.android.utils.device

import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.utils.encrypt.getHexNumberFromByteArray

import java.net.NetworkInterface
import java.net.SocketException
import java.util.Arrays
import java.util.Enumeration

const val HARDWARE_ETH0_MAC_ADDRESS_TYPE = "eth0"

private const val FIRST_OCTETS_FOR_MAC_ADDRESS_GENERATED = "2000"

private fun showNetInterfaceFromDevice() {
    try {
        val interfaces: Enumeration<NetworkInterface> = NetworkInterface.getNetworkInterfaces()
        var ni = interfaces.nextElement()
        var mac: ByteArray? = ni.hardwareAddress
        var hardwareAddress = getHexNumberFromByteArray(mac)

        SPlog.d("NetworkInterface", " NI getName()= " + ni.name)
        SPlog.d("NetworkInterface", " NI ni.nextElement().getHardwareAddress() array= " + Arrays.toString(mac))
        SPlog.d("NetworkInterface", " NI ni.nextElement().getDisplayName()= " + ni.displayName)
        SPlog.d("NetworkInterface", " NI ni.nextElement().getHardwareAddress()= " + hardwareAddress)

        while (interfaces.hasMoreElements()) {
            ni = interfaces.nextElement()
            mac = ni.hardwareAddress
            hardwareAddress = getHexNumberFromByteArray(mac)
            SPlog.d("NetworkInterface", " NI getName()= " + ni.name)
            SPlog.d("NetworkInterface", " NI ni.nextElement().getHardwareAddress() array= " + Arrays.toString(mac))
            SPlog.d("NetworkInterface", " NI  ni.nextElement().getDisplayName()= " + ni.displayName)
            SPlog.d("NetworkInterface", " NI ni.nextElement().getHardwareAddress()= " + hardwareAddress)
        }


    } catch (e: SocketException) {
        e.printStackTrace()
    }
}

/**
 * Returns null when no eth0 interface exists or a SocketException occurs, and otherwise returns
 * the hex text from getHexNumberFromByteArray in upper case.
 */
private fun getEth0MacAddress(): String? {
    try {
        val nif: NetworkInterface? = NetworkInterface.getByName(HARDWARE_ETH0_MAC_ADDRESS_TYPE)
        if (nif != null) {
            SPlog.d("NetworkInterface", " NI  getName()= " + nif.name)
            SPlog.d("NetworkInterface", " NI  ni.nextElement().getDisplayName()= " + nif.displayName)
            val eth0MacAddress: ByteArray? = nif.hardwareAddress
            SPlog.d("NetworkInterface", " NI ni.nextElement().getHardwareAddress() byte[]= " + Arrays.toString(eth0MacAddress))
            val hardwareAddress = getHexNumberFromByteArray(eth0MacAddress)?.toUpperCase()
            SPlog.d("NetworkInterface", " NI ni.nextElement().getHardwareAddress()= " + hardwareAddress)
            return hardwareAddress
        }
    } catch (ignored: SocketException) {
        ignored.printStackTrace()
    }

    return null
}

/**
 * Strips ':' and '-' separators and accepts the result only if it is exactly 12 characters long,
 * which is six bytes written as hex; anything else gives null.
 */
fun getMacAddress(): String? {
     var hardwareAddress: String? = getEth0MacAddress()
     hardwareAddress = hardwareAddress?.replace(":", "")?.replace("-", "")
     return hardwareAddress?.takeIf { it.length == 12 }
}

/**
 * The result is always 12 characters. Integer.toHexString gives at most 8 hex digits, which are
 * left-padded with '0' to 8, and then the 4-character prefix goes in front. For example, 255 gives
 * "ff", which is padded to "000000ff" and returned as "2000000000ff". A negative hash such as -1
 * gives "ffffffff" and then "2000ffffffff".
 */
fun generateMacAddress(serialNumberHashCode: Int): String {
    val maxLengthForHashString = 8
    val macAddressSB = StringBuilder(Integer.toHexString(serialNumberHashCode))

    while (macAddressSB.length < maxLengthForHashString) {
        macAddressSB.insert(0, 0)
    }
    macAddressSB.insert(0, FIRST_OCTETS_FOR_MAC_ADDRESS_GENERATED)
    return macAddressSB.toString()
}
