package com.tordanor.android.base_ui.stb.base_lean_back

/**
 * A leanback adapter that can hold back change notifications while a key is held down.
 */
interface BlockNotifyAdapter {
    fun getBlockNotify(): Boolean
    fun setBlockNotify(block: Boolean)
}
