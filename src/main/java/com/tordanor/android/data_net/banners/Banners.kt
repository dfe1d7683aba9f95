/*
 * Gson models of the banner block: auto-scroll settings plus a list of bundles. Each bundle may
 * point at a content item or a link and carries one image URL per device class. Absent lists and
 * flags fall back to empty or off.
 */
package com.tordanor.android.data_net.banners

import com.google.gson.annotations.SerializedName
import com.tordanor.android.data_net.banners.entity.BannerContentItemResponse

data class Banners(
    @SerializedName("autoScrollEnabled") val autoScrollEnabled: Boolean = false,
    @SerializedName("autoScrollIn") val autoScrollIn: Int = 0,
    @SerializedName("bannerBundles") val bannerBundles: List<BannerBundleResponse> = emptyList()
)

/**
 * A single banner; sortOrder falls back to 0 when the server omits it.
 */
data class BannerBundleResponse(
    @SerializedName("id") val id: Int,
    @SerializedName("sortOrder") val sortOrder: Int = 0,
    @SerializedName("contentType") val contentType: String? = null,
    @SerializedName("resourceType") val resourceType: String? = null,
    @SerializedName("mobileBannerUrl") val mobileBannerUrl: String? = null,
    @SerializedName("tabletBannerUrl") val tabletBannerUrl: String? = null,
    @SerializedName("tvBannerUrl") val tvBannerUrl: String? = null,
    @SerializedName("content") val content: BannerContentItemResponse? = null,
    @SerializedName("link") val link: String? = null
)
