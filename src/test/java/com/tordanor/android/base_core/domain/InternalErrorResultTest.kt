/*
 * Checks how error DataResults are classified by their InternalErrorResult and which enum values
 * count as connection or session errors.
 */
package com.tordanor.android.base_core.domain

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class InternalErrorResultTest {

    @Test
    fun errorResultsAreSortedByTheirInternalError() {
        val noSession = DataResult.error<Unit>("expired", internalError = InternalErrorResult.NO_SESSION)
        val offline = DataResult.error<Unit>("timeout", internalError = InternalErrorResult.SOCKET_TIME_OUT)
        // The HTTP code is passed separately and must come back as receivedHTTPErrorCode.
        val blocked = DataResult.error<Unit>(null, code = "403", internalError = InternalErrorResult.API_IS_BLOCKED)
        // No internalError is given, so it must default to UNKNOWN, which is neither a connection
        // nor a session error.
        val plain = DataResult.error<Unit>("broken")

        assertTrue(isNoConnectionNoSessionErrorProcessing(noSession))
        assertTrue(isNoConnectionNoSessionErrorProcessing(offline))
        // A blocked API is reported only through isApiBlocked, not as a connection or session
        // error.
        assertFalse(isNoConnectionNoSessionErrorProcessing(blocked))
        assertTrue(isApiBlocked(blocked))
        assertEquals("403", (blocked.requestStatus as RequestStatus.ERROR).receivedHTTPErrorCode)
        assertEquals(InternalErrorResult.UNKNOWN, (plain.requestStatus as RequestStatus.ERROR).internalError)
        assertFalse(isNoConnectionNoSessionErrorProcessing(plain))
    }

    @Test
    fun onlyFourKindsAreConnectionErrorsAndOnlyNoSessionIsASessionError() {
        // Every enum value is tried, so an added value that isConnectionError accepts makes this
        // set differ and fails the test.
        val connection = InternalErrorResult.values().filter { isConnectionError(it) }.toSet()
        assertEquals(
            setOf(
                InternalErrorResult.NO_SERVER_PING, InternalErrorResult.SOCKET_TIME_OUT,
                InternalErrorResult.NETWORK_EXCEPTION, InternalErrorResult.NO_INTERNET_CONNECTION
            ), connection
        )
        assertEquals(listOf(InternalErrorResult.NO_SESSION), InternalErrorResult.values().filter { isNoSessionError(it) })
    }
}
