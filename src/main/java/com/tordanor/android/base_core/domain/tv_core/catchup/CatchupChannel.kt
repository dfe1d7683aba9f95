/*
 * Channel data for catch-up that exposes name and id through BaseNameEntity; name and logo may be
 * null.
 */
package com.tordanor.android.base_core.domain.tv_core.catchup

import com.tordanor.android.base_core.domain.BaseNameEntity

/**
 * ACL blocking defaults to false when not given.
 */
data class CatchupChannel(
    override val name: String? = null,
    override val id: Int,
    val locked: Boolean,
    val logoUrl: String? = null,
    val isBlockedByAcl: Boolean = false
) : BaseNameEntity
