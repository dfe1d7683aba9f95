/*
 * Runs the login and error screens in LoginTestApp's host activity and checks the error screen
 * with the server down. A login with an unknown PID sends a RequestStatus.ERROR through
 * graph.errors. The backend is then stopped, and MobileErrorFragment is shown with that error's
 * message and internal error as arguments. The test waits for the no-connection header, checks
 * that both buttons are visible, and checks that clicking them records LOGIN_BEGIN and then
 * LOGIN_CHANGE_PID in host.moves.
 */
package com.tordanor.android.error_feature

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.error_feature.presentation.mobile.MobileErrorFragment
import com.tordanor.android.login_ui.LoginTestApp
import com.tordanor.android.login_ui.LoginTestApp.Companion.graph
import com.tordanor.android.login_ui.LoginTestApp.Companion.settings
import com.tordanor.android.login_ui.presentation.mobile.MobileLoginFragment
import com.tordanor.android.testing.AppSession
import com.tordanor.android.testing.AppSession.await
import com.tordanor.android.testing.AppSession.show
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = LoginTestApp::class)
class MobileErrorFragmentTest {
    @After
    fun close() = AppSession.close()


    @Test
    fun withTheServerDownTheErrorScreenShowsAndItsButtonsAct() {
        LoginTestApp.start("isNoraGo" to true, "isNetworkAvailable" to true)
        val host = Robolectric.buildActivity(LoginTestApp.Host::class.java)
            .also { it.get().setTheme(R.style.MobileDarkDefaultTheme) }.setup().get()

        // A login with an unknown PID reports its error as the phone activity receives it.
        var error: RequestStatus.ERROR? = null
        // observeForever needs no lifecycle owner; a status that is not ERROR turns error back to
        // null through the safe cast.
        graph.errors.errorDataForObserve.observeForever { error = it.requestStatus as? RequestStatus.ERROR }
        val login = host.show(MobileLoginFragment())
        await("provider id form") { login.requireView().findViewById<View>(R.id.mob_login_setup_pid_input).isShown }
        login.requireView().findViewById<EditText>(R.id.mob_login_setup_pid).setText("PID-9999")
        login.requireView().findViewById<View>(R.id.mob_login_setup_submit_btn).performClick()
        await("login error") { error != null }
        // The backend stops only after the error has arrived, so the login request itself reached
        // the server.
        graph.backend.stop()

        val screen = host.show(MobileErrorFragment().apply {
            arguments = Bundle().apply {
                putString("message", error?.message)
                putSerializable("InternalErrorResult", error?.internalError)
            }
        })
        fun view(id: Int) = screen.requireView().findViewById<View>(id)
        // With the server down, the screen says there is no connection to the server.
        await("no server") { view(R.id.mob_error_header_tv_no_connection).isShown }
        assertEquals(View.VISIBLE, view(R.id.mob_error_try_again).visibility)
        assertEquals(View.VISIBLE, view(R.id.mob_change_pid).visibility)

        view(R.id.mob_error_try_again).performClick()
        view(R.id.mob_change_pid).performClick()
        // The order matches the clicks: try again first, then change PID.
        assertEquals(listOf(NavigationItems.LOGIN_BEGIN, NavigationItems.LOGIN_CHANGE_PID), host.moves)
    }
}
