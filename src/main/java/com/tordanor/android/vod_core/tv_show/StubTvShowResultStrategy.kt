/*
 * A do-nothing TvShowResultStrategy: each of its four callbacks ignores its arguments and only
 * writes a debug log line under the TvShow_UseCase tag. Used in place of a real strategy, it
 * leaves category, sub-category page, parent content and URL results unhandled.
 */
package com.tordanor.android.vod_core.tv_show

import com.tordanor.android.base_core.domain.Content
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.movie.Vod
import com.tordanor.android.base_core.domain.tv_show.TvShow
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.vod_core.tv_show.entity.TvShowCategory
import com.tordanor.android.vod_core.tv_show.entity.TvShowUrl

class StubTvShowResultStrategy : TvShowResultStrategy {
    /**
     * The page cache map is never written here, so it keeps whatever the caller already put in it.
     */
    override fun manageTvShowSubCategoryPageResult(
            category: TvShowCategory,
            dataResult: DataResult<Content<TvShow>>,
            tvShowCategoriesContentPageCache: MutableMap<Int, List<Vod>>
    ) {
        SPlog.d("TvShow_UseCase", "Stub strategy")
    }

    override fun manageTvShowParentCategoryContent(category: TvShowCategory, dataResult: DataResult<out List<Vod>>) {
        SPlog.d("TvShow_UseCase", "Stub strategy")
    }

    override fun manageTvShowCategoryResult(result: DataResult<out List<TvShowCategory>>) {
        SPlog.d("TvShow_UseCase", "Stub strategy")
    }

    override fun manageUrlResult(result: DataResult<TvShowUrl>) {
        SPlog.d("TvShow_UseCase", "Stub strategy")
    }
}
