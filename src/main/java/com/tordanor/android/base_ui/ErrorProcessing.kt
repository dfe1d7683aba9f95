/*
 * Holds two single-event LiveData channels, one for general errors and one for profile-creation
 * errors. Each channel is exposed twice: as read-only LiveData for observers and as
 * MutableLiveData for posting. Both views return the same object.
 */
package com.tordanor.android.base_ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tordanor.android.base_core.domain.DataResult

class ErrorProcessing {

    private val errorLiveData: SingleLiveData<DataResult<Any>> = SingleLiveData()
    private val errorCreateProfileLiveData: SingleLiveData<DataResult<Any>> = SingleLiveData()

    val errorDataForObserve: LiveData<DataResult<Any>> @JvmName("errorDataForObserve") get() = errorLiveData
    val errorDataForPost: MutableLiveData<DataResult<Any>> @JvmName("errorDataForPost") get() = errorLiveData

    fun getErrorDataForObserve(): LiveData<DataResult<Any>> = errorLiveData
    fun getErrorDataForPost(): MutableLiveData<DataResult<Any>> = errorLiveData

    fun getCreateProfileErrorDataForObserve(): LiveData<DataResult<Any>> =
        errorCreateProfileLiveData

    fun getCreateProfileErrorDataForPost(): MutableLiveData<DataResult<Any>> =
        errorCreateProfileLiveData
}
