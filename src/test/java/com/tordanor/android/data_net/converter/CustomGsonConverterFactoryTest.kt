/*
 * Builds a Retrofit Api whose OkHttp interceptor answers every request with a fixed 200 JSON body,
 * so only CustomGsonConverterFactory decides how that body is read. Each test feeds one body and
 * checks the converted envelope: a bare list on getTvCategoryList, an error envelope on that same
 * call, and a full envelope on getProfiles.
 */
package com.tordanor.android.data_net.converter

import com.tordanor.android.data_net.Api
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import retrofit2.Retrofit

/** The app's Api read through its converters: @V2 calls get bare JSON wrapped, @V3 calls the envelope. */
class CustomGsonConverterFactoryTest {

    /**
     * The interceptor never calls chain.proceed, so no request leaves the test and the localhost
     * base URL only has to be a valid URL for Retrofit.
     */
    private fun apiAnswering(json: String): Api = Retrofit.Builder()
        .baseUrl("http://localhost/")
        .client(OkHttpClient.Builder().addInterceptor { chain ->
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(json.toResponseBody("application/json".toMediaType())).build()
        }.build())
        .addConverterFactory(CustomGsonConverterFactory.create())
        .build().create(Api::class.java)

    @Test
    fun wrapsBareV2JsonAsAnOkEnvelope() = runBlocking {
        // The bare array becomes the payload, and status reads OK even though the body had no
        // status field.
        val body = apiAnswering("""[{"id":3,"name":"News","sortOrder":1}]""").getTvCategoryList().body()!!
        assertEquals("OK", body.status)
        assertEquals(listOf("News"), body.payload!!.map { it.name })
    }

    @Test
    fun keepsAV3ErrorEnvelopeOnAV2Call() = runBlocking {
        // A body that is already an envelope must not be wrapped a second time, even on a call
        // that normally gets bare JSON.
        val body = apiAnswering("""{"status":"ERROR","errorCode":"EC10","message":"Bad credentials","payload":null}""")
            .getTvCategoryList().body()!!
        assertEquals("ERROR", body.status)
        assertEquals("EC10", body.errorCode)
        assertEquals("Bad credentials", body.message)
        assertNull(body.payload)
    }

    @Test
    fun readsTheV3Envelope() = runBlocking {
        val body = apiAnswering("""{"status":"OK","errorCode":null,"message":null,"payload":[{"id":12,"name":"Kids"}]}""")
            .getProfiles().body()!!
        assertEquals("OK", body.status)
        assertEquals(listOf(12), body.payload!!.map { it.id })
    }
}
