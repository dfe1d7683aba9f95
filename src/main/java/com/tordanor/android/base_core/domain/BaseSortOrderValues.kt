/*
 * Sort directions, each carrying its string form in value.
 */
package com.tordanor.android.base_core.domain

enum class BaseSortOrderValues(val value: String) {
    ASC("asc"),
    DESC("desc")
}
