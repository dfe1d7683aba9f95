/*
 * A predicate that matches only categories whose id is -2, so it can be passed wherever a plain
 * function is expected.
 */
package com.tordanor.android.vod_core.tv_show

import com.tordanor.android.vod_core.tv_show.entity.TvShowCategory

internal object SeeAllCategoryPredicate : (TvShowCategory) -> Boolean {

    override fun invoke(cat: TvShowCategory): Boolean {
        return cat.id == -2
    }
}
