/*
 * Retrofit response converter that parses a whole body with one Gson adapter and rejects any
 * trailing content.
 */
package com.tordanor.android.data_net.converter

import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonToken
import okhttp3.ResponseBody
import java.io.IOException

/**
 * Reads the declared type, the V3 envelope, straight from the body.
 */
class GsonResponseV3Converter<T>(private val gson: Gson, private val adapter: TypeAdapter<T>) :
    retrofit2.Converter<ResponseBody, T> {

    @Throws(IOException::class)
    override fun convert(value: ResponseBody): T {
        // use closes the body whether parsing succeeds or throws.
        value.use {
            val jsonReader = gson.newJsonReader(it.charStream())
            val result = adapter.read(jsonReader)
            // Trailing data, such as a second object after the first, fails the call instead of
            // being silently dropped.
            if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw JsonIOException("JSON document was not fully consumed.")
            }
            return result
        }
    }
}
