/*
 * Page arithmetic for lists split into fixed-size pages, where page 0 comes first.
 * splitListByPages builds the page map, the start and end helpers give a page's position bounds,
 * and the isNeedLoad checks compare the current position to those bounds to decide when a
 * neighbouring page is needed. pageSize must be positive.
 */
package com.tordanor.android.base_core

////////////////////////////////////////////////////////////////////////////////////////////////////
fun <T : Any> splitListByPages(items: List<T>, pageSize: Int): Map<Int, List<T>> {
    val map = mutableMapOf<Int, List<T>>()
    // chunked leaves the last page short: 12 items with pageSize 5 give pages 0, 1, 2 of sizes 5,
    // 5, 2; an empty list gives an empty map.
    items.chunked(pageSize).forEachIndexed { index, list -> map[index] = list as MutableList<T> }
    return map
}

////////////////////////////////////////////////////////////////////////////////////////////////////
// CURRENT WE USE first page as 0
fun getPageByPosition(position: Int, pageSize: Int): Int {
    // Integer division: position 7 with pageSize 5 gives page 1.
    return position / pageSize
}

fun getPageByPositionZeroStartedStyle(position: Int, pageSize: Int): Int {
    // Position 12 with pageSize 5 gives 2 here and 1 after the step down below, so positions 0 to
    // 9 all map to page 0.
    val page = position / pageSize
    return if (page > 0) {
        page - 1
    } else {
        page
    }
}

////////////////////////////////////////////////////////////////////////////////////////////////////
// examples for pageSize 5 and
//                          list is 0 1 2 3 4   5 6 7 8 9   10 11 12 13 14   15 16 17 18 19
//                          pages   0 0 0 0 0   1 1 1 1 1   2  2  2  2  2    3  3  3  3  3
fun getEndPagePosition(
    page: Int,
    pageSize: Int
): Int = page * pageSize + pageSize

/**
 * The page's first position: page 2 with pageSize 5 gives 10.
 */
fun getStartPagePosition(
    page: Int,
    pageSize: Int
): Int = page * pageSize

/**
 * Gives the same value as getStartPagePosition: page 3 with pageSize 5 gives 15.
 */
fun getStartPagePositionSubStyled(
    page: Int,
    pageSize: Int
): Int = (pageSize * page);

/**
 * The end position is exclusive: page 0 with pageSize 5 ends at 5, so this turns true from
 * position 4 onward.
 */
fun isNeedLoadNextPage(endPagePosition: Int, position: Int): Boolean {
    return position > endPagePosition - 2
}

/**
 * With start 10, this is true for positions 10 and 11, the first two of the page.
 */
fun isNeedLoadPrevPage(startPagePosition: Int, position: Int): Boolean {
    return (position - 2) < startPagePosition
}
