/*
 * Describes one TV show season; only name and id lack null defaults.
 */
package com.tordanor.android.base_core.domain.tv_show

import com.tordanor.android.base_core.domain.BaseIdEntity

/**
 * Not a data class, so equality is by reference, not field values.
 */
class TvShowSeason(
        val displayNumber: String? = null,
        val year: Int? = null,
        val directors: String? = null,
        val sortOrder: Int? = null,
        val name: String,
        val description: String? = null,
        override val id: Int,
        val stars: String? = null
) : BaseIdEntity
