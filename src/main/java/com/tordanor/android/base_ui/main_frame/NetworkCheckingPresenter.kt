/*
 * Contract for a presenter that counts connection attempts and publishes the wait-screen state as
 * LiveData. It also checks server reachability through a suspending request that returns a
 * Boolean.
 */
package com.tordanor.android.base_ui.main_frame

import androidx.lifecycle.LiveData

import com.tordanor.android.base_ui.common.OutSideEventManager

import java.net.URL

interface NetworkCheckingPresenter {

    fun getConnectionTryingCount(): Int
    fun clearConnectionTryingCount()
    fun increaseConnectionTryingCount()
    fun getNetworkConnectionState(): LiveData<WaitNetworkScreenState>
    fun setCheckingConnectInBackground(isCheckingConnectInBackground: Boolean)
    fun isCheckingConnectInBackground(): Boolean
    fun getServerUrl(): URL
    fun getServerHost(): String
    /**
     * This is a suspend function, so it can only be called from a coroutine or another suspend
     * function.
     */
    suspend fun runCheckNetworkConnectionByRequest(): Boolean
    fun startConnectionChecking()
    fun cancelConnectionChecking()

    fun onReceiveOutSideEventListener(outSideEventManager: OutSideEventManager)

    fun onConnectionDetailsContinueWorking()
    fun recreateApiMechanism()

    /**
     * Screen states published through getNetworkConnectionState.
     */
    enum class WaitNetworkScreenState {
        CONNECT_ABSENT, CONNECT_CHECKING, CONNECT_SHOW_CHECK_SUCCESSFUL, RESUME_TO_WORK_WITH_REFRESH_DATA, HIDED
    }
}
