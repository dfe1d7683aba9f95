/*
 * Paging Leanback adapter for TV show rows, built on StbBasePagingLeanbackAdapter with a
 * placeholder stubItem. It also keeps the grid it is shown in and passes that grid on to a
 * StbTvShowsListItemPresenter.
 */
package com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean

import androidx.leanback.widget.Presenter
import androidx.leanback.widget.VerticalGridView

import com.tordanor.android.base_core.domain.BaseIdEntity
import com.tordanor.android.base_ui.stb.base_lean_back.StbBasePagingLeanbackAdapter

import kotlinx.coroutines.CoroutineScope

class StbTvShowPagingAdapter<T : BaseIdEntity>(
    presenter: Presenter,
    val stubItem: T,
    scope: CoroutineScope
) :
    StbBasePagingLeanbackAdapter<Presenter, T>(presenter = presenter, stubItem = stubItem, scope = scope) {

    private var gridView: VerticalGridView? = null

    /**
     * Passing null clears the reference in both places; a presenter of any other type is left
     * untouched.
     */
    fun attachGridView(verticalGridView: VerticalGridView?) {
        gridView = verticalGridView
        if (presenter is StbTvShowsListItemPresenter) {
            (presenter as? StbTvShowsListItemPresenter)?.gridView = gridView
        }
    }

}
