/*
 * Runs a subclass's page loads on a shared IO coroutine scope and passes each outcome to the one
 * registered listener. Each doLoad call starts its own coroutine, and a semaphore limits how many
 * invokeRequest calls run at once. Any exception other than cancellation becomes an
 * ErrorPagingWrapper for that page. A result that arrives while no listener is set is dropped.
 * onStop cancels the running loads but keeps the scope usable.
 */
package com.tordanor.android.base_core.paging

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

open class PagingRequestOptions(val threads: Int)

/**
 * Runs page requests in the background, at most options.threads at a time, and reports each
 * result to the request event listener.
 */
abstract class PagingRequestEngine<T>(options: PagingRequestOptions) {

    /**
     * SupervisorJob keeps one failed load from cancelling the other loads or the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * A threads value of 0 or less still gives one permit, so loads run one at a time.
     */
    private val semaphore = Semaphore(options.threads.coerceAtLeast(1))
    private var requestEventListener: RequestEventListener<T>? = null

    abstract fun getIdentityKey(): String

    abstract fun getSourceDataType(): com.tordanor.android.base_core.domain.SourceDataType

    abstract suspend fun invokeRequest(page: Int, pageSize: Int): PagingWrapper<T>

    fun setRequestEventListener(requestEventListener: RequestEventListener<T>) {
        this.requestEventListener = requestEventListener
    }

    fun doLoad(page: Int, pageSize: Int) {
        scope.launch {
            semaphore.withPermit {
                val result = try {
                    invokeRequest(page, pageSize)
                } catch (e: CancellationException) {
                    // Rethrown so that onStop's cancellation ends the coroutine instead of being
                    // reported as a failed page.
                    throw e
                } catch (e: Exception) {
                    ErrorPagingWrapper(page)
                }
                when (result) {
                    is SuccessPagingWrapper -> requestEventListener?.onRequestSuccess(result)
                    is ErrorPagingWrapper -> requestEventListener?.onRequestFailed(result.page)
                }
            }
        }
    }

    fun onStop() {
        scope.coroutineContext.cancelChildren()
    }

    interface RequestEventListener<T> {
        suspend fun onRequestSuccess(successPagingWrapper: SuccessPagingWrapper<T>)
        suspend fun onRequestFailed(page: Int)
    }
}
