/*
 * Models a load's lifecycle as a sealed state: both finished states carry a timestamp, which
 * getLastLoadingTime returns, and the other states give 0.
 */
package com.tordanor.android.base_core.domain

sealed class LoadingState {
    object LOADING : LoadingState()
    data class LOADED(var loadedTime: Long) : LoadingState()
    data class EMPTY(var loadedTime: Long) : LoadingState()
    object READY_FOR_LOADING : LoadingState()


    fun getLastLoadingTime(): Long {
        return when (this) {
            is LOADED -> {
                this.loadedTime
            }
            is EMPTY -> {
                this.loadedTime
            }
            else -> 0
        }
    }
}
