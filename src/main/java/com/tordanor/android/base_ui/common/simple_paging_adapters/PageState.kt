package com.tordanor.android.base_ui.common.simple_paging_adapters

/**
 * Where a page stands: not asked for yet, asked for, or in the list.
 */
enum class PageState {
    READY_TO_LOADING, LOADING, LOADED
}
