/*
 * Turns the channel adapter's page requests into presenter requests: the page number and the
 * model's tvPageSize give a start position, sent as RequestPageContentForCategories for the
 * current source type.
 */
package com.tordanor.android.tv_ui.presentation.mobile

import com.tordanor.android.base_core.getStartPagePositionSubStyled
import com.tordanor.android.base_ui.common.simple_paging_adapters.SimplePagingEventListener
import com.tordanor.android.tv_core.entity.TvAction

class MobileTvPlayerFragmentChannelsPagingListener(private val fragment: MobileTvPlayerFragment) : SimplePagingEventListener {

    /**
     * validatingKey is not forwarded; 0 is sent, with no see-all button and no full invalidation.
     */
    override fun doLoad(page: Int, validatingKey: Int) {
        val pagePositionSubStyled = getStartPagePositionSubStyled(page = page, pageSize = fragment.viewModel.model.tvPageSize)
        fragment.viewModel.onAction(
            action = TvAction.RequestPageContentForCategories(
                startPosition = pagePositionSubStyled,
                isNeedSeeAllButton = false,
                validatingKey = 0,
                isNeedInvalidateFullInvalidate = false,
                sourceDataType = fragment.viewModel.model.globalTvState.type
            )
        )
    }
}
