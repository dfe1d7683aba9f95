package com.tordanor.android.base_core.domain

interface BasePresenter {

    fun refreshEvent(event: Event)

    /**
     * The star projection accepts a DataResult of any payload type, nullable ones included.
     */
    fun showErrorScreen(dataResult: DataResult<*>)
}
