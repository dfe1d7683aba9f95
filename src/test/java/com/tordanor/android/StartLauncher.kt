package com.tordanor.android

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.tordanor.android.testing.AppSession
import com.tordanor.stubs.backend.BackendStub
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowTelephonyManager
import java.io.File
import java.time.Duration
import kotlin.system.exitProcess

/**
 * The start (not a test): runs the app under Robolectric as a user meets it. The backend stand-in goes up on
 * loopback (BackendStub.start() sets tordanor.server.url), Robolectric creates the real ApplicationTordanor,
 * StartActivity is launched as a phone or, with the argument "tv", as a TV box (D-pad, no telephony), and the
 * activity it starts is brought up as Android would, with the content providers the manifest declares. The first screen is written to target/start-<device>.png
 * and its visible texts are printed. The device comes from the argument or the property tordanor.device:
 *
 *     mvn -B -o test-compile exec:java -Dexec.mainClass=com.tordanor.android.StartLauncher -Dexec.classpathScope=test \
 *         -Drobolectric.usePreinstrumentedJars=false -Dtordanor.device=tv
 */
object StartLauncher {
    @JvmStatic
    fun main(args: Array<String>) {
        val device = if ((args.firstOrNull() ?: System.getProperty("tordanor.device")) == "tv") "tv" else "phone"
        println("Backend stand-in at " + BackendStub.start())
        val result = JUnitCore.runClasses(if (device == "tv") Tv::class.java else Phone::class.java)
        result.failures.forEach { System.err.println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }

    @RunWith(RobolectricTestRunner::class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(sdk = [35], qualifiers = "w411dp-h891dp-port-xxhdpi")
    class Phone {
        @Test
        fun start() = startApp("phone")
    }

    @RunWith(RobolectricTestRunner::class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(sdk = [35], qualifiers = "w960dp-h540dp-land-television-mdpi-dpad", shadows = [NoTelephony::class])
    class Tv {
        @Test
        fun start() = startApp("tv")
    }

    /** A TV box has no phone radio. */
    @Implements(TelephonyManager::class)
    class NoTelephony : ShadowTelephonyManager() {
        @Implementation
        override fun getPhoneType(): Int = TelephonyManager.PHONE_TYPE_NONE
    }

    private fun startApp(device: String) {
        AppSession.providers()
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        // The host's part: start the activity StartActivity asked for.
        val next = shadowOf(start).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        // Let the first screen load from the backend: run the main looper while background work finishes.
        repeat(60) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
        }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/start-$device.png").absoluteFile.also { it.parentFile.mkdirs() }
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Started as $device: ${activity.javaClass.simpleName}, first screen written to $png")
        println("Visible texts:")
        visibleTexts(root).forEach { println("  $it") }
    }

    private fun visibleTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
