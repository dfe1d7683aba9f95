/*
 * Optional sort criterion made of a property name and a direction string, both nullable.
 */
package com.tordanor.android.library_core.filters

data class LibrarySortFilter(
    val property: String? = null,
    val direction: String? = null
)
