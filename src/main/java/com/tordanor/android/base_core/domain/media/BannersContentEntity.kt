/*
 * A banner entry keyed by bannerBundleId, with per-device image URLs, a link and an optional
 * content entity that supplies its name.
 */
package com.tordanor.android.base_core.domain.media

import com.tordanor.android.base_core.domain.BaseNameEntity

data class BannersContentEntity(
    val bannerBundleId: Int,
    val sortOrder: Int,
    val contentType: String?,
    val resourceType: String?,
    val mobileBannerUrl: String?,
    val tabletBannerUrl: String?,
    val tvBannerUrl: String?,
    var content: BaseNameEntity?,
    val link: String?
) : BaseNameEntity {
    override val id: Int
        get() = bannerBundleId
    /**
     * This is null whenever content is unset. Because content is a var, the name follows any later
     * reassignment.
     */
    override val name: String?
        get() = content?.name
}
