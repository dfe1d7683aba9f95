package com.tordanor.android.base_core.domain

interface BasePresenter {

    fun refreshEvent(event: Event)

    /**
     * The out projection accepts a DataResult of any payload type.
     */
    fun showErrorScreen(dataResult: DataResult<out Any>)
}
