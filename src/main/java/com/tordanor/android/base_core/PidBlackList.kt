/*
 * Per-app lists of blocked pid strings, filled once when the object initialises and then only read
 * by isPidInBlackList.
 */
package com.tordanor.android.base_core

object PidBlackList {

    private val blackMap: MutableMap<String, Array<String>> = hashMapOf()

    init {
        blackMap.put("com.norago.android", arrayOf("455", "836", "446", "212", "227"))
        blackMap.put("com.isggo.android", arrayOf("455", "836", "446", "212"))
        blackMap.put("com.xplay.android", arrayOf("455", "836", "446", "212"))
        blackMap.put("com.giganettv.android", arrayOf("455", "836", "446", "212", "227"))
        blackMap.put("com.vivoplay.android", arrayOf("455", "836", "446", "212", "227"))
        blackMap.put("com.daxtvgo.android", arrayOf("455", "836", "446", "255"))

    }

    fun isPidInBlackList(appId: String, pid: String): Boolean {
        // An app id with no entry gives false; a pid matches only by exact string equality.
        return blackMap[appId]?.contains(pid) ?: false
    }
}
