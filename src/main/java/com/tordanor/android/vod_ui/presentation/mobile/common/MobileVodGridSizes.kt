package com.tordanor.android.vod_ui.presentation.mobile.common

import com.tordanor.android.vod_core.tv_show.entity.FEATURED_CAROUSELS_TV_SHOW_CATEGORY_ID

/** Width of one poster in a vertical grid of spanCount columns with the given side padding and spacing. */
fun getItemWidthVerticalGrid(screenWidth: Int, spanCount: Int, paddingStart: Int, interSpace: Int, isPhone: Boolean): Int =
    (screenWidth - paddingStart * 2 - interSpace * (spanCount - 1)) / spanCount

/** Poster height for a grid item of the given width (posters are 2:3; tablets show a shorter caption). */
fun getItemHeightVerticalGrid(itemWidth: Int, isPhone: Boolean): Int =
    (itemWidth * if (isPhone) 1.5f else 1.45f).toInt()

/** The featured carousel row of movies and TV shows has the id -2. */
fun isFeatureType(categoryId: Int): Boolean = categoryId == FEATURED_CAROUSELS_TV_SHOW_CATEGORY_ID

/** Child width as a share of the screen width, per row view type (1 = featured carousel). */
fun getWidthViewRationForViewTypeParent(viewType: Int, isPhone: Boolean): Float = when {
    viewType == 1 -> if (isPhone) 0.7611f else 0.5755f
    else -> if (isPhone) 0.28148147f else 0.1125f
}

/** Row height as a share of the child width, per row view type. */
fun getHeightViewRationForViewTypeParent(viewType: Int, isPhone: Boolean): Float = when {
    viewType == 1 -> 0.62f
    else -> 1.7f
}
