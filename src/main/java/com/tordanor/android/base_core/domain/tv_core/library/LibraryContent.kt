/*
 * Holds one page of library records with paging metadata; every field may be null.
 */
package com.tordanor.android.base_core.domain.tv_core.library

class LibraryContent(
    val number: Int? = null,
    val size: Int? = null,
    val last: Boolean? = null,
    val totalPages: Int? = null,
    val first: Boolean? = null,
    val content: List<LibraryRecord>? = null,
    val totalElements: Int? = null
)
