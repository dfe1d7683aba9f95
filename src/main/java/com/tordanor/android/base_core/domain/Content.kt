package com.tordanor.android.base_core.domain

/** One page of a paged server list. */
class Content<T>(
    val number: Int?,
    val size: Int?,
    val last: Boolean?,
    val totalPages: Int?,
    val first: Boolean?,
    val content: List<T>?,
    val totalElements: Int?,
    val numberOfElements: Int? = null
)
