/*
 * Parses a response body into a PayloadContainerResponse, returned through an unchecked cast to T.
 * The body is read into a string once so it can be parsed again: first tryV3ResponseParsing looks
 * for a V3 error envelope, then the whole body is read with the adapter as a plain V2 value and
 * wrapped with status OK, and on other failures the body is read as a container whose payload
 * alone goes through the adapter.
 */
package com.tordanor.android.data_net.converter

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.google.gson.JsonObject
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.tordanor.android.data_net.base.entity.PayloadContainerResponse
import okhttp3.ResponseBody
import java.io.IOException
import java.io.StringReader

class GsonResponseV2Converter<T>(private val gson: Gson, private val adapter: TypeAdapter<T>) :
    retrofit2.Converter<ResponseBody, T> {

    @Throws(IOException::class)
    override fun convert(value: ResponseBody): T {
        val response = value.string()
        var jsonReader = gson.newJsonReader(StringReader(response))
        var providedV3ResponseCont: Any? = null
        try {
            providedV3ResponseCont = tryV3ResponseParsing(jsonReader)
            if (providedV3ResponseCont == null) {
                // Not a V3 envelope: read the body again as a plain V2 value
                jsonReader = gson.newJsonReader(StringReader(response))
                val parsedV2Value: T = adapter.read(jsonReader)
                providedV3ResponseCont = PayloadContainerResponse<T>(status = "OK", payload = parsedV2Value)
            }
            // Rejects trailing content after the first JSON value; this check applies to whichever
            // reader was used last.
            if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw JsonIOException("JSON document was not fully consumed.")
            }
        } catch (e: JsonIOException) {
            // Caught before the general handler, so a partly consumed document is reported to
            // Crashlytics and rethrown instead of reaching the fallback.
            FirebaseCrashlytics.getInstance().recordException(e)
            throw JsonIOException("JSON document was not fully consumed.")
        } catch (e: Exception) {
            // Any other failure falls back to reading the raw body as a PayloadContainerResponse
            // whose payload is read with the expected type; a payload of another type throws.
            val envelope: JsonObject? = gson.fromJson(response, JsonObject::class.java)
            providedV3ResponseCont = (gson.fromJson(envelope, PayloadContainerResponse::class.java) as PayloadContainerResponse<T>?)
                ?.copy(payload = envelope?.get("payload")?.let { adapter.fromJsonTree(it) })
        } finally {
            // The body is closed on every path; its text was already copied into response.
            value.close()
        }

        return providedV3ResponseCont as T
    }

    /**
     * Returns a container only for an object that holds errorCode, message, status and payload
     * keys together; the payload value itself is not read, and the result carries status, code and
     * message only. Any other shape returns null.
     */
    @Throws(IOException::class)
    fun tryV3ResponseParsing(jsonReader: JsonReader): T? {
        if (jsonReader.peek() != JsonToken.BEGIN_OBJECT) {
            return null
        }

        jsonReader.beginObject()
        var isV3HasErrorCode = false
        var errorCode: String? = null
        var isV3HasErrorMessage = false
        var errorMessage: String? = null
        var isV3HasStatus = false
        var status: String = "OK"
        var isV3HasPayload = false

        while (jsonReader.hasNext()) {
            if (jsonReader.peek() === JsonToken.NAME) {
                val name = jsonReader.nextName()
                when (name) {
                    "errorCode" -> {
                        // A JSON null here makes nextString throw, which sends convert to its
                        // fallback path.
                        errorCode = jsonReader.nextString()
                        isV3HasErrorCode = true
                    }

                    "message" -> {
                        errorMessage = jsonReader.nextString()
                        isV3HasErrorMessage = true
                    }

                    "status" -> {
                        status = jsonReader.nextString()
                        isV3HasStatus = true
                    }

                    "payload" -> {
                        isV3HasPayload = true
                    }

                    "content" -> {
                        // A content key marks the body as a plain page, so scanning stops with the
                        // reader mid-object, which is why convert opens a new reader.
                        return null
                    }
                }
            } else {
                // Values after names that are not read here, including payload and unknown keys,
                // land in this branch and are skipped.
                jsonReader.skipValue()
            }
        }
        jsonReader.endObject()

        return if (isV3HasErrorCode && isV3HasErrorMessage && isV3HasPayload && isV3HasStatus) {
            PayloadContainerResponse<T>(
                status = status,
                errorCode = errorCode,
                message = errorMessage
            ) as T
        } else {
            null
        }
    }
}
