/*
 * Receives paging sources for the movie preview screen and ignores any whose retrieveClass is not
 * Movie. Each accepted source goes to the fragment's details adapter first, and the resulting item
 * count then picks the screen: empty favorites navigate home, other empty sources show the
 * no-items screen, and anything else shows the items screen.
 */
package com.tordanor.android.vod_ui.presentation.stb.movies

import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_core.paging.PagingSource

import kotlinx.coroutines.flow.FlowCollector

internal class StbMoviesPreviewFragmentPagingCollector(private val fragment: StbMoviesPreviewFragment) : FlowCollector<PagingSource<Movie>> {

    override suspend fun emit(value: PagingSource<Movie>) {
        if (value.retrieveClass() == Movie::class.java) {
            fragment.vodDetailsAdapter?.submitInitialData(value)
            // When vodDetailsAdapter is null, itemCount is null rather than 0, so the items screen
            // is shown.
            if (fragment.vodDetailsAdapter?.itemCount == 0) {
                if (value.getDataType() == SourceDataType.MoviesFavoriteType) {
                    fragment.getRouter()?.moveTo(NavigationItems.HOME, false)
                } else {
                    fragment.setupNoItemsScreen()
                }
            } else {
                fragment.setupItemsScreen()
            }
        }
    }
}
