/*
 * Adapts androidx paging to the presenter. Each load forwards its callback and the presenter's
 * shared request model to LibraryPresenterImpl, which delivers the results through that callback.
 */
package com.tordanor.android.library_ui.presenter.paging

import androidx.paging.PageKeyedDataSource
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.library_ui.presenter.LibraryPresenterImpl

class LibraryDataSource(
    private val presenterForUi: LibraryPresenterImpl,
    private val startPage: Int? = null
) : PageKeyedDataSource<Int, LibraryRecord>() {

    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<Int, LibraryRecord>
    ) {
        // The initial load ignores params and sends the request model as it stands, including any
        // page value left there by earlier loads.
        presenterForUi.getLibraryPageInitial(callback, presenterForUi.libraryModel.requestModel)
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, LibraryRecord>) {
        presenterForUi.getLibraryPageLoadAfter(
            callback,
            presenterForUi.libraryModel.requestModel.apply {
                // apply changes the shared request model in place, so the key stays set after the
                // call; for example, loadAfter with key 3 leaves page = 3 for every later reader.
                page = params.key
            })
    }

    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, LibraryRecord>) {
        presenterForUi.getLibraryPageLoadBefore(
            callback,
            presenterForUi.libraryModel.requestModel.apply {
                page = params.key
            })
    }


}
