/*
 * Declares what a movie pager adapter exposes: submitting paged or plain lists, reading items and
 * the count, and signalling that a range changed.
 */
package com.tordanor.android.vod_ui.presentation.stb.movies.details

import androidx.paging.PagedList

interface AtbMoviesPagerAdapter<X> {
    fun submitList(items: PagedList<X>)

    fun submitList(items: List<X>?)

    val currentList: List<X>

    fun getItem(position: Int): X?

    fun notifyItemRangeChanged(firstItem: Int, currentItem: Int)

    val itemCount: Int
}
