/*
 * Stream kinds as filter parameters; each paramValue equals its constant's name.
 */
package com.tordanor.android.library_core

enum class LibraryStreamType(var paramValue: String) : FilterParam {
    TV("TV"),
    VOD("VOD")
}
