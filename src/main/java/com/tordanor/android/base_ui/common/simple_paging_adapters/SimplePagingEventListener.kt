package com.tordanor.android.base_ui.common.simple_paging_adapters

/**
 * Asked to load a page. The answer must carry validatingKey back so a stale answer can be told apart.
 */
interface SimplePagingEventListener {
    fun doLoad(page: Int, validatingKey: Int)
}
