/*
 * Sortable fields as filter parameters; paramValue is the camel-case field name, such as
 * "addedTime".
 */
package com.tordanor.android.library_core

enum class LibraryRequestSortBy(var paramValue: String) : FilterParam {
    ID("id"),
    NAME("name"),
    ADDEDTIME("addedTime")
}
