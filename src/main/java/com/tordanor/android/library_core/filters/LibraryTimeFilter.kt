/*
 * One time bound made of a seconds value and an operator string, both nullable.
 */
package com.tordanor.android.library_core.filters

data class LibraryTimeFilter(
    val timeSec: Long? = null,
    val operator: String? = null
)
