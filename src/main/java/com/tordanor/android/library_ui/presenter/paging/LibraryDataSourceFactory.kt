/*
 * Builds a new LibraryDataSource tied to the presenter each time paging asks for one, such as
 * after the previous source is invalidated.
 */
package com.tordanor.android.library_ui.presenter.paging

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.library_ui.presenter.LibraryPresenterImpl

class LibraryDataSourceFactory(
    private val presenter: LibraryPresenterImpl
) : DataSource.Factory<Int, LibraryRecord>() {

    private val sourceLiveData = MutableLiveData<LibraryDataSource>()

    override fun create(): DataSource<Int, LibraryRecord> {
        val itemsDataSource = LibraryDataSource(presenter)
        // postValue may be called from any thread, and observers receive the source later on the
        // main thread.
        sourceLiveData.postValue(itemsDataSource)
        return itemsDataSource
    }

}
