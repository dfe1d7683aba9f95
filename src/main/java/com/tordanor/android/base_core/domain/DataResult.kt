/*
 * Wraps a request's outcome as a RequestStatus plus optional data; the companion builds success
 * and error results.
 */
package com.tordanor.android.base_core.domain

import com.tordanor.android.base_core.domain.announcement.AnnouncementList

/**
 * A request result: its status and, on success (sometimes also on error), its data.
 */
class DataResult<out T>(val requestStatus: RequestStatus, val data: T? = null) {

    companion object {
        fun <T> success(data: T): DataResult<T> = DataResult(RequestStatus.SUCCESS, data)

        /**
         * Every argument is optional, and a missing internalError becomes UNKNOWN. Note the
         * crossing: code fills the ERROR's HTTP-code slot and errorCode its server-code slot.
         */
        fun <T> error(
            message: String? = null,
            data: T? = null,
            exception: Throwable? = null,
            errorCode: String? = null,
            code: String? = null,
            internalError: InternalErrorResult? = null,
            blockTime: Long? = null,
            announcement: AnnouncementList? = null
        ): DataResult<T> = DataResult(
            RequestStatus.ERROR(message, exception, code, errorCode, internalError ?: InternalErrorResult.UNKNOWN, blockTime, announcement),
            data
        )
    }
}
