/*
 * Starts the Runtime for the app. It allows rooted devices and initializes the runtime in a
 * private app directory named wasabi, then personalizes it on the IO dispatcher of the caller's
 * scope. A Throwable in either step is sent to the crash logger as non-fatal and is not rethrown,
 * so the caller carries on.
 */
package com.tordanor.media_ui.presentation

import android.app.Application
import android.content.Context
import android.util.Log
import com.intertrust.wasabi.Runtime
import com.tordanor.android.base_core.qa.QAUtils
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.media_core.MarlinProvider
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MarlinProviderImpl @Inject constructor(var appTordanor: AppTordanor) : MarlinProvider {

    override fun initLibrary(scope: CoroutineScope) {
        try {
            Runtime.setProperty(Runtime.Property.ROOTED_OK, true)
            Runtime.initialize((appTordanor as Application).getDir("wasabi", Context.MODE_PRIVATE).absolutePath)
            Log.i(
                "SDK Initialization ",
                "Initialization Completed: " + Runtime.getProperty(Runtime.Property.ROOTED_OK)
            )
            // This runs only after initialize has returned, because a throw above skips it. The
            // caller's scope owns the job and its cancellation.
            scope.launch(Dispatchers.IO) { marlinInitLibraryBody() }
        } catch (t: Throwable) {
            QAUtils.CrashLoggerUtils.sendNonFatalThrowable(t)
        }
    }

    /**
     * Personalizes the runtime once per install; later launches find it done.
     */
    private fun marlinInitLibraryBody() {
        try {
            if (!Runtime.isPersonalized()) Runtime.personalize()
            Log.i("SDK Initialization ", "Personalization Completed: " + Runtime.isPersonalized())
        } catch (t: Throwable) {
            QAUtils.CrashLoggerUtils.sendNonFatalThrowable(t)
        }
    }
}
