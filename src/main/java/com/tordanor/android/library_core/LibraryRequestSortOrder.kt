/*
 * Sort directions as filter parameters; each paramValue equals its constant's name.
 */
package com.tordanor.android.library_core

enum class LibraryRequestSortOrder(var paramValue: String) : FilterParam {
    ASC("ASC"),
    DESC("DESC")
}
