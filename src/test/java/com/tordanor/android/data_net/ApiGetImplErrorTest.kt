/*
 * Points ApiGetImpl at a local HttpServer that answers every path with the status and body held in
 * two fields. A proxy SystemProvider records the relogin flag. Each test sets a status or body,
 * calls one API method and checks the error kind, codes and message it reports.
 */
package com.tordanor.android.data_net

import android.app.Application
import com.sun.net.httpserver.HttpServer
import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.base_ui.AnnouncementsProcessing
import com.tordanor.android.data_net.ssl.AppCertificateProvider
import com.tordanor.android.testing.AppSession
import java.lang.reflect.Proxy
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** How ApiGetImpl reports server errors: the error kind, and the relogin flag on a lost session. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ApiGetImplErrorTest {
    /**
     * Defaults are 200 with an empty JSON object; each test changes only what it needs.
     */
    private var status = 200
    private var body = "{}"
    /**
     * Port 0 takes a free port, read back below for the base URL.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val bytes = body.toByteArray()
            // The length sent is the body's byte count.
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }
    private var needLogin = false
    /**
     * A dynamic proxy implements SystemProvider: setNeedLogin is captured, and other methods
     * return a default for their return type. Primitive returns need a non-null value or the proxy
     * call fails on unboxing.
     */
    private val systemProvider = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(SystemProvider::class.java)) { _, method, args ->
        if (method.name == "setNeedLogin") needLogin = args[0] as Boolean
        when (method.returnType) {
            java.lang.Boolean.TYPE -> false
            Integer.TYPE -> 0
            String::class.java -> ""
            else -> null
        }
    } as SystemProvider
    private val api by lazy {
        ApiGetImpl(object : AppCertificateProvider {
            // The certificate is read from a path relative to the working directory.
            override fun getCertificate() = java.io.File("src/main/res/raw/lets_encrypt_x3_cross_signed.pem").inputStream()
        }, "http://127.0.0.1:${server.address.port}/", AnnouncementsProcessing(), systemProvider)
    }

    @Before
    fun initFirebase() = AppSession.firebase()

    @After
    fun stop() = server.stop(0)

    @Test
    fun lostSessionAsksForRelogin() = runBlocking {
        status = 401
        // A 401 with an empty body comes back as an error result rather than an exception.
        val error = api.getProfiles().requestStatus as RequestStatus.ERROR
        assertEquals(InternalErrorResult.NO_SESSION, error.internalError)
        // The HTTP code is kept as the string "401".
        assertEquals("401", error.receivedHTTPErrorCode)
        // The 401 also calls setNeedLogin(true) on the provider.
        assertTrue(needLogin)
    }

    @Test
    fun refusedLoginCarriesTheServerCode() = runBlocking {
        // Status stays 200; the failure is carried only in the envelope.
        body = """{"status":"ERROR","errorCode":"EC10","message":"Wrong credentials","payload":null}"""
        val error = api.login(null, null, null, "demo", "wrong", null, "test", null, null, "android", null).requestStatus as RequestStatus.ERROR
        assertEquals(InternalErrorResult.BAD_CREDENTIALS, error.internalError)
        assertEquals("EC10", error.receivedServerErrorCode)
        assertEquals("Wrong credentials", error.message)
    }

    @Test
    fun anEnvelopeWithANullErrorCodeStillGivesTypedChannels() = runBlocking {
        // Payload channels are read even though errorCode is null.
        body = """{"status":"OK","errorCode":null,"message":null,"payload":[{"id":5,"name":"News","channelNumber":3}]}"""
        val result = api.getTvChannelsList(null)
        assertEquals(RequestStatus.SUCCESS, result.requestStatus)
        assertEquals(listOf("News"), result.data!!.channels.map { it.name })
    }
}
