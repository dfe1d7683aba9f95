/*
 * Lets enums expose a header string; the implementers here narrow it to non-null String.
 */
package com.tordanor.android.library_core.filters

interface EnumToString {
    fun getHeader(): String?
}
