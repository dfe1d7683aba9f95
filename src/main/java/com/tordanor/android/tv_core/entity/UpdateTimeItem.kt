/*
 * Pairs an optional id with an updated value, which starts at 0.
 */
package com.tordanor.android.tv_core.entity

data class UpdateTimeItem(
    val id: Int? = null,
    var updated: Long = 0
)
