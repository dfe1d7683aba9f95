/*
 * VOD actions; the search action flags whether movies and TV shows are wanted and may carry a
 * presenter.
 */
package com.tordanor.android.vod_core

import com.tordanor.android.base_core.domain.Action
import com.tordanor.android.base_core.domain.BasePresenter

sealed class VodAction : Action {
    data class GetSearchDataAction(
        val isNeedMovies: Boolean,
        val isNeedTvShow: Boolean,
        var presenter: BasePresenter? = null
    ) : VodAction()
}
