/*
 * Comparison operators usable as filter parameters; each paramValue equals its constant's name.
 */
package com.tordanor.android.library_core

enum class LibraryRequestOperator(var paramValue: String) : FilterParam {
    GTE("GTE"),
    GT("GT"),
    LTE("LTE"),
    LT("LT")
}
