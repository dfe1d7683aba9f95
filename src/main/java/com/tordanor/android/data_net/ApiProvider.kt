/*
 * Builds and holds the app's main Retrofit Api client, plus a cache of RewindApi clients keyed by
 * base URL. api() must run first: it stores the announcements and system providers, builds an
 * OkHttp client whose TLS trusts the app certificate and the platform authorities, and replaces
 * the shared client and retrofit fields. Every request on that client passes through
 * requestInterceptor, which adds the Cookie and User-Agent headers, turns thrown exceptions into
 * synthetic responses and flags announcements. A network interceptor records Set-Cookie values,
 * and setCookie() later moves them into the Cookie header.
 */
package com.tordanor.android.data_net

import android.os.Build
import android.util.Log

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.AnnouncementsProcessing
import com.tordanor.android.data_net.converter.CustomGsonConverterFactory
import com.tordanor.android.data_net.ssl.AppCertificateProvider

import java.net.CookieManager
import java.net.CookiePolicy
import java.net.SocketTimeoutException
import java.net.URL
import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.util.HashMap
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.JavaNetCookieJar
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit

object ApiProvider {

    /**
     * Assigned on each api() call; checkAnnouncements() dereferences it with !!, which holds
     * because requestInterceptor runs only in the client built after this assignment.
     */
    private var mAnnouncementsProcessing: AnnouncementsProcessing? = null

    private var retrofit: Retrofit? = null
    private var client: OkHttpClient? = null
    /**
     * Read by requestInterceptor on every request to build the User-Agent.
     */
    private var systemProvider: SystemProvider? = null

    /**
     * Holds one RewindApi per distinct base URL, created on first use by getRewindApi().
     */
    private val pullRewindApis = HashMap<String, RewindApi>()

    fun api(appCertificateProvider: AppCertificateProvider, serverUrl: String, announcementsProcessing: AnnouncementsProcessing, systemProvider: SystemProvider): Api {
        mAnnouncementsProcessing = announcementsProcessing
        this.systemProvider = systemProvider
        val httpLoggingInterceptor = HttpLoggingInterceptor()
        httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.NONE

        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL)

        // Server certificates are trusted when they chain to the provider's certificate or to one
        // of the platform's own authorities.
        val appCertificate = appCertificateProvider.getCertificate().use { CertificateFactory.getInstance("X.509").generateCertificate(it) }
        // load(null, null) initialises an empty store; setCertificateEntry would throw
        // KeyStoreException on an uninitialised store.
        val trustStore = KeyStore.getInstance(KeyStore.getDefaultType()).apply { load(null, null) }
        val platformTrustManager = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(null as KeyStore?) }.trustManagers[0] as X509TrustManager
        // Aliases run platform0, platform1, and so on, so each platform issuer gets its own entry
        // and none overwrites the "app" entry.
        platformTrustManager.acceptedIssuers.forEachIndexed { index, issuer -> trustStore.setCertificateEntry("platform$index", issuer) }
        trustStore.setCertificateEntry("app", appCertificate)
        val trustManager = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(trustStore) }.trustManagers[0] as X509TrustManager
        // No key managers are passed, so no client certificate is presented.
        val sslContext = SSLContext.getInstance("TLS").apply { init(null, arrayOf(trustManager), null) }

        // Application interceptors run in the order added, so requestInterceptor wraps
        // requestErrorInterceptor and the network stage, and its catch also covers exceptions
        // thrown there.
        client = OkHttpClient.Builder()
                .sslSocketFactory(sslContext.socketFactory, trustManager)
                .addInterceptor(httpLoggingInterceptor)
                .addInterceptor(requestInterceptor)
                .addInterceptor(requestErrorInterceptor)
                .addNetworkInterceptor(object : Interceptor {
                    // Remembers the cookies set by the server so that setCookie() can apply them to later requests
                    override fun intercept(chain: Interceptor.Chain): Response {
                        val response = chain.proceed(chain.request())
                        val cookies = response.headers("Set-Cookie")
                        if (cookies.isNotEmpty()) {
                            // Keeps only the name=value part of each header, e.g. "a=1; Path=/"
                            // and "b=2; HttpOnly" become "a=1; b=2"; a response without Set-Cookie
                            // leaves the previous value in place.
                            latestCookieStr = cookies.joinToString("; ") { it.substringBefore(';') }
                        }
                        return response
                    }
                })
                .cookieJar(JavaNetCookieJar(cookieManager))
                .connectTimeout(30, TimeUnit.SECONDS)
                .build()

        retrofit = Retrofit.Builder()
                .client(client!!)
                .addConverterFactory(CustomGsonConverterFactory.create())
                .baseUrl(serverUrl)
                .build()
        return retrofit!!.create(Api::class.java)
    }

    private val USER_AGENT = "User-Agent"

    private fun formUserAgent(systemProvider: SystemProvider?): String {
        val deviceInfo = "${Build.DEVICE}/${Build.MODEL}(${Build.MANUFACTURER},${Build.BOARD},${Build.BRAND})"
        val androidInfo = "Android/${Build.VERSION.SDK_INT}(${Build.VERSION.CODENAME})"
        val appInfo = "NoraGO/${systemProvider?.getFlavourName()}(${systemProvider?.getAppVersionName()})"
        val sdkInfo = "4.9.2"
        return "${System.getProperty("http.agent")} $sdkInfo $deviceInfo $androidInfo $appInfo"
    }

    private val cookieManager: CookieManager = CookieManager()
    private var cookieStr = ""
    private var latestCookieStr = ""

    /**
     * Until this is called, requests keep sending the earlier value, which is empty at start.
     */
    fun setCookie() {
        cookieStr = latestCookieStr
    }

    private val requestInterceptor = Interceptor { chain ->
        val originalRequest = chain.request()

        // Keeps only tab and printable ASCII (0x20–0x7E), because OkHttp rejects other characters
        // in header values; a null systemProvider leaves the literal text "null" in the app
        // segment.
        val myUserAgent = formUserAgent(systemProvider).filter { it == '\t' || it in '\u0020'..'\u007e' }
        val myRequest = originalRequest.newBuilder().addHeader("Cookie", cookieStr).addHeader(USER_AGENT, myUserAgent).build()
        try {

            val response = chain.proceed(myRequest)
            checkAnnouncements(response)
            response

        } catch (e: Exception) {
            Log.d("ErrorProcessor", " catched " + myRequest.url)
            e.printStackTrace()

            FirebaseCrashlytics.getInstance().recordException(e)
            // Network failures are turned into a synthetic response with an app-specific code
            val unknownError = 488
            val timeout = 489
            val errorCode = when (e) {
                is SocketTimeoutException -> timeout
                else -> unknownError
            }

            // The synthetic response carries originalRequest, not myRequest, and a body with no
            // media type.
            Response.Builder().code(errorCode)
                    .message(if ((e.message != null)) (e.message!!) else (" Network exception "))
                    .protocol(Protocol.HTTP_1_1)
                    .request(originalRequest)
                    .body(ResponseBody.create(null, if ((e.message != null)) (e.message!!) else (" Network exception ")))
                    .build()
        }
    }

    /**
     * Passes the response through unchanged.
     */
    private val requestErrorInterceptor = Interceptor { chain ->
        val origRequest = chain.request()
        val response = chain.proceed(origRequest)
        response.code
        response
    }


    fun getRewindApi(baseUrl: String): RewindApi {
        if (!pullRewindApis.containsKey(baseUrl)) {
            pullRewindApis[baseUrl] = createRetrofit(baseUrl).create(RewindApi::class.java)
        }
        return pullRewindApis[baseUrl]!!
    }

    /**
     * The cached RewindApi clients use this plain Retrofit with OkHttp defaults, so none of the
     * interceptors, cookies or trust store set up in api() apply, and no converter factory is
     * added.
     */
    private fun createRetrofit(baseUrl: String): Retrofit {
        return Retrofit.Builder()
                .baseUrl(baseUrl)
                .build()
    }

    /**
     * This method and getServerHost() return null until api() has been called, and after that they
     * reflect the most recent serverUrl.
     */
    fun getServerUrl(): URL? {
        return retrofit?.baseUrl()?.toUrl()
    }

    fun getServerHost(): String? {
        return retrofit?.baseUrl()?.host
    }

    private fun showHeaders(request: Request) {
        val headers = request.headers
        SPlog.d("okhttp", " Request headers: $headers ")
    }

    private fun checkAnnouncements(response: Response) {
        // The match is case-sensitive, and a missing header gives null, which equals() treats as
        // not equal; synthetic error responses from the catch branch never reach this check.
        if (response.header("X-Announcement").equals("true")) {
            mAnnouncementsProcessing!!.getAnnouncementsDataComesForPost().postValue(true)
        }
    }
}
