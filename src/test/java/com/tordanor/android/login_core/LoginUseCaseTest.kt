/*
 * Drives LoginUseCase under Robolectric with a repository, both system providers and a push
 * repository built as java.lang.reflect.Proxy fakes, so each test decides what the server login
 * returns and then reads which repository methods were called. The login helper queues one or more
 * results in loginAnswers, puts the use case in its request state and calls login. The fake
 * repository hands those results out one per login call, in queue order. Every call on any of the
 * fakes is appended to calls, which called filters by method name. The default Firebase app is
 * prepared before each test.
 */
package com.tordanor.android.login_core

import android.app.Application
import android.content.pm.ServiceInfo
import android.os.Bundle
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.components.ComponentDiscoveryService
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.IdDTO
import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.base_core.domain.announcement.AnnouncementList
import com.tordanor.android.base_core.domain.push.PushRepository
import com.tordanor.android.login_core.domain.LoginModel.LoginDomainState
import com.tordanor.android.login_core.entity.AccountData
import com.tordanor.android.login_core.entity.LoginAnnouncement
import com.tordanor.android.login_core.entity.LoginGetFromSystemDTO
import com.tordanor.android.login_core.entity.LoginNetResult
import com.tordanor.android.login_core.entity.LoginSendToRepositoryDTO
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LoginUseCaseTest {

    /** Calls the fake repository received, by method name. */
    private val calls = mutableListOf<Pair<String, List<Any?>>>()
    /**
     * Results the fake login call returns, taken from the front one per call; a login with the
     * queue empty makes removeFirst throw NoSuchElementException, so each test queues one answer
     * per login call it expects.
     */
    private val loginAnswers = ArrayDeque<DataResult<LoginNetResult>>()
    /**
     * Serial-generation version reported with the stored system data; the serial-warning test
     * changes it to "1" so it no longer matches the "2" that loginSystemProvider reports as
     * current.
     */
    private var storedSerialVersion = "2"
    /**
     * What getLoginStoredData returns; saveLoginData replaces it, so a later read sees the last
     * saved DTO.
     */
    private var storedLoginData = LoginSendToRepositoryDTO(accountNumber = "1")

    /**
     * Builds a dynamic proxy for interface T that records each call and then asks answer. Because
     * null also means "no answer", a null falls back to a default by return type, and for any type
     * not listed below that default is null again.
     */
    private inline fun <reified T> fake(crossinline answer: (String, List<Any?>) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { proxy, m, a ->
            val args = a?.toList() ?: emptyList()
            calls += m.name to args
            answer(m.name, args) ?: when (m.returnType) {
                // equals is true only when the argument is this very proxy; every other boolean
                // method answers false. A proxy returning null for a primitive return type throws
                // NullPointerException, so int gets 0 and String gets the empty string.
                java.lang.Boolean.TYPE -> m.name == "equals" && proxy === args[0]
                Integer.TYPE -> 0
                String::class.java -> ""
                else -> null
            }
        } as T

    /**
     * Answers by method name: saveLoginData stores its argument for the next getLoginStoredData,
     * the first-launch check is always true, and createFirstProfile yields id 5, which the first
     * test expects to reach saveCreatedProfile.
     */
    private val repository: LoginRepository = fake { name, args ->
        when (name) {
            "login" -> loginAnswers.removeFirst()
            "getLoginStoredData" -> storedLoginData
            "saveLoginData" -> Unit.also { storedLoginData = args[0] as LoginSendToRepositoryDTO }
            "isFirstAppLaunch" -> true
            "getLoginStoredSystemData" -> LoginGetFromSystemDTO("mac", "serial", "", "", storedSerialVersion)
            "getTOA" -> DataResult.success(LoginAnnouncement("terms", "TOA", null))
            "createFirstProfile" -> DataResult.success(IdDTO(5))
            "getFeaturesInformation" -> DataResult.success(null)
            else -> null
        }
    }
    /**
     * Reports "2" as the current serial generation, which matches storedSerialVersion until a test
     * changes that.
     */
    private val loginSystemProvider: LoginSystemProvider = fake { name, _ ->
        if (name == "getCurrentVersionOfSerialNumberGeneration") "2" else null
    }
    /**
     * Auto-login and the TV-box check answer true; every other SystemProvider call gets the type
     * defaults.
     */
    private val systemProvider: SystemProvider = fake { name, _ -> if (name == "isAutoLogin" || name == "isDeviceTVBox") true else null }
    /**
     * The push repository fake answers every call with Unit; its calls land in the same calls list
     * as the other fakes.
     */
    private val useCase = LoginUseCase(repository, loginSystemProvider, systemProvider, fake<PushRepository> { _, _ -> Unit })

    @Before
    fun initFirebase() {
        // Crashlytics, which the login logs its QA data to, needs the default Firebase app.
        val options = FirebaseOptions.Builder().setApplicationId("1:1:android:1").setProjectId("test").setApiKey("AIza" + "0".repeat(35)).build()
        val context = ApplicationProvider.getApplicationContext<Application>()
        // Runs before each test, so a later test in the same process finds the default app already
        // there and must not initialise it a second time.
        if (FirebaseApp.getApps(context).isNotEmpty()) return
        // Without a manifest merger the libraries' registrars are announced here, as the merged manifest would.
        shadowOf(context.packageManager).addOrUpdateService(ServiceInfo().apply {
            packageName = context.packageName
            name = ComponentDiscoveryService::class.java.name
            metaData = Bundle().apply {
                // Each key is the component prefix followed by a registrar class name, valued with
                // the ComponentRegistrar marker, which is how ComponentDiscoveryService metadata
                // lists registrars.
                listOf("crashlytics.CrashlyticsRegistrar", "installations.FirebaseInstallationsRegistrar", "sessions.FirebaseSessionsRegistrar",
                    "datatransport.TransportRegistrar", "ktx.FirebaseCommonKtxRegistrar").forEach { putString("com.google.firebase.components:com.google.firebase.$it", "com.google.firebase.components.ComponentRegistrar") }
            }
        })
        // Comes after the service is registered, so component discovery during initialisation
        // finds the registrars above.
        FirebaseApp.initializeApp(context, options)
    }

    /**
     * A successful login answer; a null profileId makes the account profileless, which the first
     * test expects to trigger createFirstProfile.
     */
    private fun answer(profileId: String? = "7", isToa: Boolean = false) =
        DataResult.success(LoginNetResult(isToa = isToa, loginData = AccountData(profileId = profileId)))

    /**
     * An error result with the given internal error; data carries the extra fields that error case
     * needs, such as spamBlockTime, redirectUrl or announcements.
     */
    private fun error(error: InternalErrorResult, data: LoginNetResult? = null) =
        DataResult.error(message = "server says no", data = data, internalError = error)

    /**
     * Logs in with password "p" and blocks the test thread until the suspending login returns;
     * user may be null so link-code logins can pass only linkCode.
     */
    private fun login(vararg answers: DataResult<LoginNetResult>, user: String? = "u", linkCode: String? = null) = runBlocking {
        loginAnswers.addAll(answers)
        useCase.changeStateToRequest()
        useCase.login(null, user, "p", linkCode, null)
    }

    /**
     * Argument lists of every recorded call with this name, oldest first; calls is never cleared
     * within a test, so results accumulate over all logins of that test.
     */
    private fun called(name: String) = calls.filter { it.first == name }.map { it.second }

    @Test
    fun successLeadsToProfilesTermsOrAFirstProfile() {
        assertEquals(LoginDomainState.SUCCESS, login(answer()).data?.loginDomainState)
        // The answer carries profile id "7", so no profile is created, and the first launch is
        // discarded exactly once.
        assertTrue(called("createFirstProfile").isEmpty())
        assertEquals(1, called("discardFirstAppLaunch").size)

        val toa = login(answer(isToa = true)).data?.loginDomainState as LoginDomainState.TOA
        assertEquals("terms", toa.toaAnnouncement?.message)

        // A login whose account has no profile gets the default one.
        assertEquals(LoginDomainState.SUCCESS, login(answer(profileId = null)).data?.loginDomainState)
        // single() also proves the two earlier logins created no profile; only the first argument,
        // the profile name, is compared.
        assertEquals(listOf("Default"), called("createFirstProfile").single().take(1))
        assertEquals(listOf(5), called("saveCreatedProfile").single())
    }

    @Test
    fun credentialErrorsStayOnTheirScreenWithAnErrorBlock() {
        // The error state follows the credential screen selected before the login: user/password
        // gives CREDENTIALS_US_PSW, link code gives CREDENTIALS_LINK.
        useCase.selectUserPswState()
        val badCredentials = login(error(InternalErrorResult.BAD_CREDENTIALS))
        val usPsw = badCredentials.data?.loginDomainState as LoginDomainState.CREDENTIALS_US_PSW
        assertEquals(InternalErrorResult.BAD_CREDENTIALS, usPsw.loginStateErrorBlock?.internalError)
        assertEquals("server says no", badCredentials.data?.errorMessage)

        useCase.selectLincCodeState()
        // The block time 30 travels in the error's data and must reach the link screen's error
        // block as the Long 30L.
        val spam = login(error(InternalErrorResult.SPAM_BLOCK, LoginNetResult(spamBlockTime = 30)), user = null, linkCode = "c")
        val link = spam.data?.loginDomainState as LoginDomainState.CREDENTIALS_LINK
        assertEquals(30L, link.loginStateErrorBlock?.spamBlockTime)

        useCase.selectUserPswState()
        // A security-code request carries the typed password "p" into the SECURITY_CODE state.
        val securityCode = login(error(InternalErrorResult.LOGIN_SECURITY_CODE)).data?.loginDomainState as LoginDomainState.SECURITY_CODE
        assertEquals("p", securityCode.psw)
    }

    @Test
    fun redirectIsFollowedAndTheLoginRetried() {
        // Two answers queued: REDIRECT with its URL, then a success for the retried login. Two
        // login calls and one redirect call to that URL show the retry happened once.
        val result = login(error(InternalErrorResult.REDIRECT, LoginNetResult(redirectUrl = "http://other/")), answer())
        assertEquals(listOf("http://other/"), called("redirect").single().take(1))
        assertEquals(2, called("login").size)
        assertEquals(LoginDomainState.SUCCESS, result.data?.loginDomainState)
    }

    @Test
    fun pidAndDeviceErrors() {
        // WRONG_PID leads to the PROVIDER state, and savePid is called once, with the empty
        // string.
        val wrongPid = login(error(InternalErrorResult.WRONG_PID)).data?.loginDomainState as LoginDomainState.PROVIDER
        assertEquals(InternalErrorResult.WRONG_PID, wrongPid.loginStateErrorBlock?.internalError)
        assertEquals(listOf(""), called("savePid").single())

        val announcements = AnnouncementList(emptyList(), null)
        // DEVICE_IS_DISABLED fails the whole request and passes the error's announcements on in
        // the ERROR state.
        val disabled = login(error(InternalErrorResult.DEVICE_IS_DISABLED, LoginNetResult(announcements = announcements)))
        assertTrue(disabled.requestStatus is RequestStatus.ERROR)
        assertEquals(announcements, (disabled.data?.loginDomainState as LoginDomainState.ERROR).announcement)

        val noInternet = login(error(InternalErrorResult.NO_INTERNET_CONNECTION))
        assertTrue(noInternet.data?.loginDomainState is LoginDomainState.ERROR)
    }

    @Test
    fun serialWarningOnlyForAnOldAlgorithmAndFirstLaunchIsAnswered() {
        // The stored "2" equals the current "2", so nothing is logged under the warning tag; after
        // storedSerialVersion becomes "1", the next login logs exactly one entry.
        login(answer())
        assertTrue(ShadowLog.getLogsForTag("Tordanor:SerialWarning").isEmpty())
        storedSerialVersion = "1"
        login(answer())
        assertEquals(1, ShadowLog.getLogsForTag("Tordanor:SerialWarning").size)

        // The fake repository always answers true here, so this checks that the use case passes
        // the value through.
        assertTrue(useCase.isFirstAppLaunch())
    }
}
