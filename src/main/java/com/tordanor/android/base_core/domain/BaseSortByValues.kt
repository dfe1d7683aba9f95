/*
 * Sort fields, each carrying its string form in value.
 */
package com.tordanor.android.base_core.domain

enum class BaseSortByValues(val value: String) {
    UPDATEDTIME("updatedTime"),
    ADDEDTIME("addedTime"),
    SORT_ORDER("sortOrder")
}
