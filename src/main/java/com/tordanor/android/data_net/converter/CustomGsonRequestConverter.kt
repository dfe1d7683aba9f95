/*
 * Retrofit request converter that writes a value as JSON through the given Gson adapter and sends
 * it as a UTF-8 JSON body.
 */
package com.tordanor.android.data_net.converter

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.StringWriter

class CustomGsonRequestConverter<T>(private val gson: Gson, private val adapter: TypeAdapter<T>) :
    retrofit2.Converter<T, RequestBody> {

    override fun convert(value: T): RequestBody {
        val buffer = StringWriter()
        val jsonWriter = gson.newJsonWriter(buffer)
        adapter.write(jsonWriter, value)
        // Closing ends the JSON document; JsonWriter throws here if the adapter left it
        // incomplete.
        jsonWriter.close()
        return buffer.toString().toRequestBody("application/json; charset=UTF-8".toMediaType())
    }
}
