package com.tordanor.android.testing

import org.junit.After
import org.junit.BeforeClass

/** Base of the tests that run the real app against the backend stand-in: the stand-in starts once per class, each test's activities are closed after it. */
abstract class AppSessionTest {
    @After
    fun closeSession() = AppSession.close()

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            AppSession.backend()
        }
    }
}
