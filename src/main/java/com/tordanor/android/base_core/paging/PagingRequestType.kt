/*
 * Closed set of five singleton request kinds, so a when over them needs no else branch.
 */
package com.tordanor.android.base_core.paging

sealed class PagingRequestType {
    object TvShow : PagingRequestType()
    object TvShowSeasons : PagingRequestType()
    object TvShowEpisodes : PagingRequestType()
    object Movie : PagingRequestType()
    object Default : PagingRequestType()
}
