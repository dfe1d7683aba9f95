/*
 * Builds ErrorUseCase on reflective fakes and checks that a lost server keeps the buttons of the
 * error screen shown before it. getErrorScreenModel runs first and sets that screen;
 * onErrorConnection(false) is then checked against it, so the order of the two calls matters.
 */
package com.tordanor.android.error_core

import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.login_core.LoginRepository
import com.tordanor.android.login_core.LoginSystemProvider
import com.tordanor.android.login_core.entity.LoginGetFromSystemDTO
import com.tordanor.android.login_core.entity.LoginSendToRepositoryDTO
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ErrorUseCaseTest {

    /**
     * Unhandled methods return 0 for int and false for boolean, because a proxy that returns null
     * for a primitive return type throws NullPointerException.
     */
    private inline fun <reified T> fake(crossinline answer: (String) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, _ ->
            answer(m.name) ?: if (m.returnType == Integer.TYPE) 0 else if (m.returnType == java.lang.Boolean.TYPE) false else null
        } as T

    private val useCase = ErrorUseCase(
        fake<LoginRepository> {
            when (it) {
                "getLoginStoredData" -> LoginSendToRepositoryDTO()
                "getLoginStoredSystemData" -> LoginGetFromSystemDTO("mac", "serial", "", "", "")
                else -> null
            }
        },
        fake<LoginSystemProvider> { if (it == "isNoraGo") true else if (it == "getPackageAppIconUrl") "" else null },
        fake<SystemProvider> { null }
    )

    @Test
    fun lostServerKeepsTheButtonsOfTheLastErrorScreen() {
        // A geo-block on NoraGo offers a PID change but no retry.
        val geoBlock = useCase.getErrorScreenModel(InternalErrorResult.GEO_BLOCK_ERROR)
        assertTrue(geoBlock.isChangePidBtnVisible)
        assertFalse(geoBlock.isTryAgainBtnVisible)

        // The !! requires onErrorConnection to return a model when the ping fails.
        val noServer = useCase.onErrorConnection(false)!!
        assertEquals(true, noServer.noServerPing)
        assertTrue(noServer.isChangePidBtnVisible)
        assertFalse(noServer.isTryAgainBtnVisible)
    }
}
