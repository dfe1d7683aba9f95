package com.tordanor.android.base_ui.stb.paging

/**
 * A paging adapter that can tell where an item stands in its list.
 */
interface PagingAdapterPosition<T> {
    fun getItemPositioon(item: T): Int
}
