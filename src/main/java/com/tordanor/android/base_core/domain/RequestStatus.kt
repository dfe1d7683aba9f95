/*
 * Outcome of a request: SUCCESS carries nothing, while ERROR carries a message, a cause, both
 * error codes, an internal error kind, a block time and announcements, and compares by all of
 * them.
 */
package com.tordanor.android.base_core.domain

import com.tordanor.android.base_core.domain.announcement.AnnouncementList

sealed class RequestStatus {
    object SUCCESS : RequestStatus()

    /**
     * receivedHTTPErrorCode is the HTTP status, receivedServerErrorCode the middleware's own code.
     */
    data class ERROR(
        val message: String?,
        val throwable: Throwable? = null,
        val receivedHTTPErrorCode: String? = null,
        val receivedServerErrorCode: String? = null,
        val internalError: InternalErrorResult = InternalErrorResult.UNKNOWN,
        val spamBlockTime: Long? = null,
        val announcements: AnnouncementList? = null
    ) : RequestStatus()
}
