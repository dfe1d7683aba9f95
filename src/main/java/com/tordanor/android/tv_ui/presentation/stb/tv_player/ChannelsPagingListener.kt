/*
 * Turns a page-load request from a simple paging adapter into a view-model action that asks for
 * that page of channels.
 */
package com.tordanor.android.tv_ui.presentation.stb.tv_player

import com.tordanor.android.base_core.getStartPagePositionSubStyled
import com.tordanor.android.base_ui.common.simple_paging_adapters.SimplePagingEventListener
import com.tordanor.android.tv_core.entity.TvAction

class ChannelsPagingListener(
    private val fragment: StbTvPlayerFragment
) : SimplePagingEventListener {
    override fun doLoad(page: Int, validatingKey: Int) {
        // The start index is derived from the page number and the model's tvPageSize;
        // validatingKey is passed on unchanged, and the current globalTvState type is read at call
        // time.
        val startIndex = getStartPagePositionSubStyled(page, fragment.viewModel.model.tvPageSize)
        fragment.viewModel.onAction(
            TvAction.RequestPageContentForCategories(
                startIndex,
                false,
                validatingKey,
                false,
                fragment.viewModel.model.globalTvState.type
            )
        )
    }
}
