/*
 * A callback contract through which TV show loads deliver their results: category lists, a parent
 * category's content, one subcategory page, and a resolved URL.
 */
package com.tordanor.android.vod_core.tv_show

import com.tordanor.android.base_core.domain.Content
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.movie.Vod
import com.tordanor.android.base_core.domain.tv_show.TvShow
import com.tordanor.android.vod_core.tv_show.entity.TvShowCategory
import com.tordanor.android.vod_core.tv_show.entity.TvShowUrl

interface TvShowResultStrategy {
    fun manageTvShowCategoryResult(result: DataResult<out List<TvShowCategory>>)
    fun manageTvShowParentCategoryContent(category: TvShowCategory, dataResult: DataResult<out List<Vod>>)
    /**
     * Receives the caller's mutable page cache, keyed by Int, so an implementation can store
     * converted Vod lists in it.
     */
    fun manageTvShowSubCategoryPageResult(
        category: TvShowCategory,
        dataResult: DataResult<Content<TvShow>>,
        tvShowCategoriesContentPageCache: MutableMap<Int, List<Vod>>
    )

    fun manageUrlResult(result: DataResult<TvShowUrl>)
}
