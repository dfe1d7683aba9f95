/*
 * Drives a wait-for-network screen by publishing a WaitNetworkScreenState through LiveData while
 * it checks that the server can be reached. startConnectionChecking runs on the main dispatcher in
 * the coroutine scope shared with MainFramePresenterImpl. It waits on IO for a connection,
 * recreates the API mechanism and then confirms the link with a request, while a Handler-posted
 * timeout can call cancelConnectionChecking. On success it either hides the screen at once, for
 * background checks, or posts a delayed resume that refreshes the navigation item or logs in
 * again. The handler, the background flag and the attempt counter are shared state that
 * cancelConnectionChecking resets.
 */
package com.tordanor.android.base_ui.main_frame

import android.os.Handler
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tordanor.android.base_core.LauncherUtils
import com.tordanor.android.base_core.domain.LOGIN_GROUP
import com.tordanor.android.base_ui.common.OutSideEventManager
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NetworkCheckingPresenterImpl(private val mainFramePresenterImpl: MainFramePresenterImpl) : NetworkCheckingPresenter {

    /**
     * Goes up at each start of a check and returns to 0 only when a request check succeeds.
     */
    private var connectionTryingCount: Int = 0
    /**
     * Created fresh for each check and set to null when that check ends. Handler() binds to the
     * calling thread's looper, so startConnectionChecking needs a thread that has one.
     */
    private var connectionCheckingHandler: Handler? = null
    /**
     * When true, a successful check hides the screen at once and skips the delayed success
     * display.
     */
    private var isCheckingConnectInBackground: Boolean = false

    /**
     * Posted as a timeout that gives up the wait through cancelConnectionChecking.
     */
    private var cancelConnectionCoroutineRunnable: Runnable = Runnable {
        cancelConnectionChecking()
    }

    /**
     * Starts HIDED. Every write uses value=, and LiveData only allows that on the main thread.
     */
    private val connectionStateLiveData: MutableLiveData<NetworkCheckingPresenter.WaitNetworkScreenState> =
        MutableLiveData(NetworkCheckingPresenter.WaitNetworkScreenState.HIDED)

    /**
     * Posted SHOW_NETWORK_CHECKING_SUCCESS_DELAY_MLS after a foreground success, so
     * CONNECT_SHOW_CHECK_SUCCESSFUL stays visible for 2000 ms.
     */
    private var resumeToWorkRunnable: Runnable = Runnable {
        resumeWorkWithRefreshDataIfNeeded()
    }

    override fun onReceiveOutSideEventListener(outSideEventManager: OutSideEventManager) {
        // Only the post-refresh state is reset, so an outside event cannot hide a running check or
        // an absent-connection screen.
        if (connectionStateLiveData.value == NetworkCheckingPresenter.WaitNetworkScreenState.RESUME_TO_WORK_WITH_REFRESH_DATA) {
            connectionStateLiveData.value = NetworkCheckingPresenter.WaitNetworkScreenState.HIDED
        }
    }

    override fun getServerUrl(): URL = mainFramePresenterImpl.mainFrameNetworkCheckUseCase.getCurrentServerUrl()

    override fun getServerHost(): String = mainFramePresenterImpl.mainFrameNetworkCheckUseCase.getCurrentServerHost()

    override fun getNetworkConnectionState(): LiveData<NetworkCheckingPresenter.WaitNetworkScreenState> {
        return connectionStateLiveData
    }

    override fun onConnectionDetailsContinueWorking() {
        resumeWorkWithRefreshDataIfNeeded()
    }

    override suspend fun runCheckNetworkConnectionByRequest(): Boolean {
        return mainFramePresenterImpl.mainFrameNetworkCheckUseCase.checkNetworkConnectionByRequest()
    }

    override fun recreateApiMechanism() {
        mainFramePresenterImpl.mainFrameNetworkCheckUseCase.recreateApiMechanism()
    }

    override fun isCheckingConnectInBackground(): Boolean {
        return isCheckingConnectInBackground
    }

    override fun setCheckingConnectInBackground(isCheckingConnectInBackground: Boolean) {
        this@NetworkCheckingPresenterImpl.isCheckingConnectInBackground = isCheckingConnectInBackground
    }

    override fun startConnectionChecking() {
        connectionCheckingHandler = Handler()

        increaseConnectionTryingCount()
        connectionStateLiveData.value = NetworkCheckingPresenter.WaitNetworkScreenState.CONNECT_CHECKING

        mainFramePresenterImpl.coroutinesScope.launch(Dispatchers.Main) {
            // Gives up the check when waiting for the connection takes too long
            connectionCheckingHandler?.postDelayed(cancelConnectionCoroutineRunnable, LauncherUtils.MAX_BREAK_TIME_FOR_PING.toLong())
            // Runs on IO so the wait does not block the main thread. A false result means no
            // connection came.
            val completeConnectionChecking = withContext(Dispatchers.IO) {
                LauncherUtils.delayWhileNoConnection(
                    mainFramePresenterImpl.systemProvider,
                    mainFramePresenterImpl.mainFrameNetworkCheckUseCase.getCurrentServerHost()!!,
                    mainFramePresenterImpl.mainFrameNetworkCheckUseCase.getCurrentServerUrl()!!
                )
            }
            // Once the wait has ended, the timeout is removed so it cannot cancel the later
            // request check.
            connectionCheckingHandler?.removeCallbacks(cancelConnectionCoroutineRunnable)

            if (!completeConnectionChecking) {
                setCheckingConnectInBackground(false)
                connectionStateLiveData.value = NetworkCheckingPresenter.WaitNetworkScreenState.CONNECT_ABSENT
                connectionCheckingHandler = null
                return@launch
            }

            // The request check below runs only after the API mechanism is recreated.
            recreateApiMechanism()

            val isCompleteCheckNetworkConnection = withContext(Dispatchers.IO) { runCheckNetworkConnectionByRequest() }

            if (!isCompleteCheckNetworkConnection) {
                setCheckingConnectInBackground(false)
                connectionStateLiveData.value = NetworkCheckingPresenter.WaitNetworkScreenState.CONNECT_ABSENT
            } else {
                clearConnectionTryingCount()
                connectionStateLiveData.value = NetworkCheckingPresenter.WaitNetworkScreenState.CONNECT_SHOW_CHECK_SUCCESSFUL

                // For a background check the success state is replaced by HIDED at once, so the
                // screen does not stay on it.
                if (isCheckingConnectInBackground()) {
                    connectionStateLiveData.value = NetworkCheckingPresenter.WaitNetworkScreenState.HIDED
                    setCheckingConnectInBackground(false)
                } else {
                    connectionCheckingHandler?.postDelayed(resumeToWorkRunnable, SHOW_NETWORK_CHECKING_SUCCESS_DELAY_MLS)
                    // Keeps the handler so cancelConnectionChecking can still remove the pending resume.
                    return@launch
                }
            }
            // Reached after a failed request or a background success. In both cases nothing is
            // left posted, so the handler is dropped.
            connectionCheckingHandler = null
        }
    }

    /**
     * Clears the flag, the pending resume and the timeout. If a check is running or showing
     * success, it cancels every child coroutine of the shared scope, including jobs that are not
     * part of this check, and reports CONNECT_ABSENT. Other states stay unchanged.
     */
    override fun cancelConnectionChecking() {
        setCheckingConnectInBackground(false)
        connectionCheckingHandler?.removeCallbacks(resumeToWorkRunnable)
        connectionCheckingHandler?.removeCallbacks(cancelConnectionCoroutineRunnable)
        connectionCheckingHandler = null

        if (connectionStateLiveData.value == NetworkCheckingPresenter.WaitNetworkScreenState.CONNECT_CHECKING ||
            connectionStateLiveData.value == NetworkCheckingPresenter.WaitNetworkScreenState.CONNECT_SHOW_CHECK_SUCCESSFUL
        ) {
            mainFramePresenterImpl.coroutinesScope.coroutineContext.cancelChildren()
            connectionStateLiveData.value = NetworkCheckingPresenter.WaitNetworkScreenState.CONNECT_ABSENT
        }
    }

    override fun getConnectionTryingCount(): Int = connectionTryingCount

    override fun increaseConnectionTryingCount() {
        ++connectionTryingCount
    }

    override fun clearConnectionTryingCount() {
        connectionTryingCount = 0
    }

    private fun resumeWorkWithRefreshDataIfNeeded() {
        // Items in LOGIN_GROUP have their current navigation item refreshed through postValue. All
        // other items, including a null model value unless LOGIN_GROUP holds null, trigger
        // reLoginInBg.
        if (LOGIN_GROUP.contains(mainFramePresenterImpl.getMainFrameModel().value?.navigationItem)) {
            connectionStateLiveData.value = NetworkCheckingPresenter.WaitNetworkScreenState.HIDED
            mainFramePresenterImpl.getMainFrameModel().postValue(mainFramePresenterImpl.mainFrameNetworkCheckUseCase.refreshCurrentNavigationItem())
        } else {
            connectionStateLiveData.value = NetworkCheckingPresenter.WaitNetworkScreenState.HIDED
            mainFramePresenterImpl.reLoginInBg()
        }
    }
}
