package com.tordanor.android.ui_mobile.chat

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonObject
import com.pubnub.api.PNConfiguration
import com.pubnub.api.PubNub
import com.pubnub.api.UserId
import com.tordanor.stubs.pubnub.PubNubStub
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Collections

/** ChatLogic over the real PubNub client, configured as MobileSingleActivity.initPubNub does, against the loopback stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChatLogicTest {
    private val stub = PubNubStub.start()
    private val pubNub = PubNub(PNConfiguration(UserId("subscriber-1")).apply {
        setPublishKey("pub"); setSubscribeKey("sub")
        System.getProperty("tordanor.pubnub.origin")?.let { setOrigin(it); setSecure(false) }
    })
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Unconfined)
    private val events = Collections.synchronizedList(mutableListOf<ChatEvent>())
    private val channel = "pid-TV_CHANNEL-7"

    @After
    fun tearDown() {
        scope.cancel(); pubNub.forceDestroy(); stub.stop()
    }

    private fun publish(text: String) = pubNub.publish().channel(channel).message(JsonObject().apply { addProperty("payload", text) }).sync()

    private inline fun <reified T : ChatEvent> await(predicate: (T) -> Boolean = { true }): T {
        val end = System.currentTimeMillis() + 15000
        while (System.currentTimeMillis() < end) {
            synchronized(events) { events.filterIsInstance<T>().firstOrNull(predicate) }?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("no ${T::class.simpleName} in $events")
    }

    @Test
    fun historyMessagesAndReactionsGoOutAndComeBack() {
        val logic = ChatLogic(pubNub, ApplicationProvider.getApplicationContext(), scope)
        scope.launch { logic.chatFlow.collect { events.add(it) } }
        val first = publish("hello")!!.timetoken

        logic.changeChatChannel(channel, true)
        val history = await<ChatEvent.FetchHistoryEvent>().payload!!
        assertEquals(listOf("\"hello\""), history.map { it.message })
        assertEquals(1, await<ChatEvent.UpdateMessageCountEvent>().count)

        publish("second")
        val received = await<ChatEvent.ReceiveMessageEvent>().payload!!
        assertEquals("\"second\"" to "subscriber-1", received.message to received.publisher)

        logic.sendAction("+1", channel, first, ActionType.REACTION.value)
        val action = await<ChatEvent.ReceiveActionEvent>().payload!!
        assertEquals(ActionType.REACTION.value to "+1", action.messageAction.type to action.messageAction.value)

        // A later history load shows the reaction as given by this user.
        logic.fetchMessages(channel, null)
        val reaction = await<ChatEvent.FetchHistoryEvent> { it.payload!!.first().reactions != null }.payload!!.first().reactions!!.single()
        assertEquals(Triple("+1", 1, true), Triple(reaction.value, reaction.count, reaction.isPressedByMe))
        assertNotNull(reaction.userTimeToken)
    }
}
