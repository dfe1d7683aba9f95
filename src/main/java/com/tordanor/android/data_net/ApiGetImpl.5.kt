package com.tordanor.android.data_net

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.IdDTO
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.media.Stat
import com.tordanor.android.base_core.domain.tv_core.library.LibraryContent
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.data_net.base.entity.InternalErrorConvert
import com.tordanor.android.data_net.base.entity.PayloadContainerResponse
import com.tordanor.android.data_net.base.entity.transform
import com.tordanor.android.data_net.in_app_registration.response.ConfirmationEmailResponse
import com.tordanor.android.data_net.library.response.transform
import com.tordanor.android.data_net.vods.transformToLibraryUrl
import com.tordanor.android.library_core.LibraryReq
import com.tordanor.android.library_core.LibraryRequestModel
import com.tordanor.android.library_core.entity.LibraryUrl
import com.tordanor.android.repository.gateways.net.ApiGet
import retrofit2.Response

/**
 * Maps Api responses into DataResult. Failures come back as RequestStatus.ERROR with null data.
 * Exceptions thrown by api calls are not caught here and reach the caller.
 */
class ApiGetImpl(private val api: Api) : ApiGet {

    override suspend fun getLibraryRecords(requestBody: LibraryRequestModel): DataResult<LibraryContent?> {
        val response = api.getLibraryRecords(requestBody.transform())

        // Success is decided by the body status "OK", not by the HTTP code. A missing body also
        // falls into the error branch.
        return if (response.body()?.status == "OK") {
            val status = RequestStatus.SUCCESS
            val payload = response.body()?.payload
            val content: LibraryContent? = payload?.transform()

            DataResult(status, content)
        } else {
            val status = createRequestErrorResult(response)
            return DataResult(status, null)
        }
    }

    override suspend fun getLibraryRecord(recordId: Int): DataResult<LibraryRecord?> {
        val response = api.getLibraryRecord(recordId)

        return if (response.body()?.status == "OK") {
            val status = RequestStatus.SUCCESS
            val payload = response.body()?.payload
            val record: LibraryRecord? = payload?.transform()

            DataResult(status, record)
        } else {
            val status = createRequestErrorResult(response)
            return DataResult(status, null)
        }
    }

    override suspend fun getLibraryRecordUrl(recordId: Int): DataResult<LibraryUrl?> {
        val response = api.getLibraryRecordUrl(recordId)

        return if (response.body()?.status == "OK") {
            val status = RequestStatus.SUCCESS
            val payload = response.body()?.payload
            // The url payload is converted together with recordId.
            val url: LibraryUrl? = payload?.transformToLibraryUrl(recordId)

            DataResult(status, url)
        } else {
            val status = createRequestErrorResult(response)
            return DataResult(status, null)
        }
    }

    override suspend fun deleteLibraryRecords(recordIds: List<LibraryRecord>): DataResult<Any?> {
        val idsList = LibraryReq.createRecordsIdsList(recordIds)
        val response = api.deleteLibraryRecords(idsList)

        // Deletes check only for a 2xx code. Any body is ignored and no data is returned.
        return if (response.isSuccessful) {
            DataResult(RequestStatus.SUCCESS, null)
        } else {
            return DataResult(createRequestErrorResult(response), null)
        }
    }

    override suspend fun deleteLibraryRecord(recordId: Int): DataResult<Any?> {
        val response = api.deleteLibraryRecord(recordId)

        return if (response.isSuccessful) {
            DataResult(RequestStatus.SUCCESS, null)
        } else {
            return DataResult(createRequestErrorResult(response), null)
        }
    }

    override suspend fun startProgrammeRecord(channelId: Int, startTime: Long, endTime: Long): DataResult<IdDTO?> {
        // The API takes times in seconds, while callers pass milliseconds.
        val startTimeSeconds = DateFormatUtils.formatMillisToSeconds(startTime)
        val stopTimeSeconds = DateFormatUtils.formatMillisToSeconds(endTime)
        val response = api.startProgrammeRecord(channelId, startTimeSeconds, stopTimeSeconds)

        return if (response.body()?.status == "OK") {
            val status = RequestStatus.SUCCESS
            val payload = response.body()?.payload
            val record: IdDTO? = payload?.transform()

            DataResult(status, record)
        } else {
            val status = createRequestErrorResult(response)
            return DataResult(status, null)
        }
    }

    /**
     * HTTP 200 means the call went through but the body status was not "OK", so the error comes
     * from the body's errorCode and message. A missing errorCode becomes the text "null". Any
     * other HTTP code is mapped on its own, and only that branch runs the relogin check.
     */
    private fun <T> createRequestErrorResult(data: Response<PayloadContainerResponse<T>>): RequestStatus.ERROR {
        return if (data.code() == 200) {
            val code = data.code().toString()
            val status = data.body()?.errorCode.toString()
            val message = data.body()?.message ?: ""
            val internalErrorResult = InternalErrorConvert.convert(data.body()?.errorCode)
            return RequestStatus.ERROR(message, null, code = code, status = status, internalError = internalErrorResult)
        } else {
            val internalErrorResult = InternalErrorConvert.convert(data.code().toString())
            checkForRiseReloginFlagInCaseOfNoSession(internalErrorResult)
            val code = data.code().toString()
            RequestStatus.ERROR(data.message() ?: "", null, code = code, internalError = internalErrorResult)
        }
    }

    // Without a parsed error value, the error body is read as a payload container
    private fun <T> createRequestErrorResultNew(
        data: Response<PayloadContainerResponse<T>>,
        errorValue: PayloadContainerResponse<T>?
    ): RequestStatus.ERROR {
        // Reading errorBody consumes it, so it can be parsed only once. The body is parsed as a
        // ConfirmationEmailResponse container and cast to T unchecked. status is filled only from
        // a passed errorValue, not from this parsed body.
        val errorCode = errorValue ?: Gson().fromJson<PayloadContainerResponse<ConfirmationEmailResponse>>(
            data.errorBody()?.string(),
            TypeToken.getParameterized(PayloadContainerResponse::class.java, ConfirmationEmailResponse::class.java).type
        ) as PayloadContainerResponse<T>
        val internalErrorResult =
            InternalErrorConvert.convertNewType(
                data.code().toString(),
                errorCode.errorCode
            )

        val code = data.code().toString()
        return RequestStatus.ERROR(
            data.message() ?: "",
            null,
            code = code,
            status = errorValue?.errorCode,
            internalError = internalErrorResult
        )
    }

    override suspend fun sendStatistic(collection: Collection<Stat>, headerRequestId: String): DataResult<Unit> {
        SPlog.d("SendStatistic", "send")
        val response = api.sendStatistic(collection, headerRequestId)
        // Success is only a 2xx code. A failure is logged and turned into an error result, never
        // retried here.
        return if (response.isSuccessful) {
            SPlog.d("sendStatistic", "Success")
            DataResult(RequestStatus.SUCCESS, null)
        } else {
            SPlog.d("sendStatistic", "Fail")
            DataResult(createRequestErrorResult(response), null)
        }
    }

}
