/*
 * Turns a page request into a reload of EPG items. It converts the page number into a start
 * position using the model's page size, then asks the fragment to query again with the current
 * category and search string.
 */
package com.tordanor.android.epg_ui.presentation.mobile

import com.tordanor.android.base_core.getStartPagePositionSubStyled
import com.tordanor.android.base_ui.common.simple_paging_adapters.SimplePagingEventListener

class EpgItemsPagingListener(private val fragment: MobileEpgFragment) : SimplePagingEventListener {

    /**
     * Reads the model anew on each call, so every load uses the values current at that moment. The
     * validating key is passed through unchanged.
     */
    override fun doLoad(page: Int, validatingKey: Int) {
        val startPositionSubStyled = getStartPagePositionSubStyled(page, fragment.viewModel.getModel().tvPageSize)
        fragment.invalidateEpgItems(
            null,
            false,
            fragment.viewModel.getModel().selectedCategory,
            fragment.viewModel.getModel().searchString,
            startPositionSubStyled,
            false,
            validatingKey
        )
    }
}
