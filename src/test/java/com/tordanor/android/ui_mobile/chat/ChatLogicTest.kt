/*
 * Drives ChatLogic and ChatView against a PubNub client pointed at PubNubStub, and collects
 * everything ChatLogic emits on chatFlow into a shared list that await polls. Messages are
 * published straight through the same client, so they reach the chat with subscriber-1 as their
 * publisher. The first test checks history, a live message, a reaction and a later history reload,
 * in that order. The second types into ChatView's input box and waits for the message to come back
 * into its list. tearDown releases AppSession, the scope, the client and the stub after each test.
 */
package com.tordanor.android.ui_mobile.chat

import android.app.Application
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonObject
import com.pubnub.api.PNConfiguration
import com.pubnub.api.PubNub
import com.pubnub.api.UserId
import com.tordanor.android.base_core.domain.ChatUserData
import com.tordanor.android.testing.AppSession
import com.tordanor.android.ui_mobile.R
import com.tordanor.stubs.pubnub.PubNubStub
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Collections

/** ChatLogic over the real PubNub client, configured as MobileSingleActivity.initPubNub does, against the loopback stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChatLogicTest {
    /**
     * Created as a field, so each test instance gets its own stub, which tearDown stops.
     */
    private val stub = PubNubStub.start()
    /**
     * When the system property tordanor.pubnub.origin is set, the client talks to that origin
     * without TLS; otherwise it keeps PubNub's default origin.
     */
    private val pubNub = PubNub(PNConfiguration(UserId("subscriber-1")).apply {
        setPublishKey("pub"); setSubscribeKey("sub")
        System.getProperty("tordanor.pubnub.origin")?.let { setOrigin(it); setSecure(false) }
    })
    /**
     * Unconfined runs each collected event on whatever thread emits it, so events arrive without a
     * main looper; SupervisorJob stops one failing child from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Unconfined)
    /**
     * Synchronized because the collector adds from the emitting thread while await reads; await
     * also locks it while filtering, since iterating a synchronized list needs its lock.
     */
    private val events = Collections.synchronizedList(mutableListOf<ChatEvent>())
    private val channel = "pid-TV_CHANNEL-7"

    @After
    fun tearDown() {
        AppSession.close(); scope.cancel(); pubNub.forceDestroy(); stub.stop()
    }

    /**
     * Publishes a JSON object whose payload property holds the text and blocks for the result,
     * whose timetoken the first test uses to attach a reaction; the tests expect the payload back
     * as JSON text, quotes included.
     */
    private fun publish(text: String) = pubNub.publish().channel(channel).message(JsonObject().apply { addProperty("payload", text) }).sync()

    /**
     * Polls every 50 ms for up to 15 s for the first collected event of type T that matches
     * predicate; on timeout the error lists every event seen. Matched events are not removed, so a
     * later call returns an earlier event again unless predicate rules it out.
     */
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
        // Collection starts before anything is published, so no emitted event is missed.
        scope.launch { logic.chatFlow.collect { events.add(it) } }
        // Published before joining the channel, so it can only arrive through history, not the
        // live subscription.
        val first = publish("hello")!!.timetoken

        logic.changeChatChannel(channel, true)
        val history = await<ChatEvent.FetchHistoryEvent>().payload!!
        assertEquals(listOf("\"hello\""), history.map { it.message })
        // One message so far: the hello from history.
        assertEquals(1, await<ChatEvent.UpdateMessageCountEvent>().count)

        // Published after joining, so it comes back as a live ReceiveMessageEvent.
        publish("second")
        val received = await<ChatEvent.ReceiveMessageEvent>().payload!!
        assertEquals("\"second\"" to "subscriber-1", received.message to received.publisher)

        // Reacts to the first message by its timetoken.
        logic.sendAction("+1", channel, first, ActionType.REACTION.value)
        val action = await<ChatEvent.ReceiveActionEvent>().payload!!
        assertEquals(ActionType.REACTION.value to "+1", action.messageAction.type to action.messageAction.value)

        // A later history load shows the reaction as given by this user.
        logic.fetchMessages(channel, null)
        // The predicate skips the first FetchHistoryEvent, still in events and without reactions,
        // and waits for the reload that carries them.
        val reaction = await<ChatEvent.FetchHistoryEvent> { it.payload!!.first().reactions != null }.payload!!.first().reactions!!.single()
        // Count 1 and pressed by me, because the only reaction came from this client's own user
        // id.
        assertEquals(Triple("+1", 1, true), Triple(reaction.value, reaction.count, reaction.isPressedByMe))
        assertNotNull(reaction.userTimeToken)
    }

    @Test
    fun typedMessageGoesOutAndComesBackIntoTheChat() {
        // The theme is set before setup so the activity and the views created in it resolve its
        // attributes.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.MobileLightDefaultTheme) }.setup().get()
        val chat = ChatView(activity, pubNub, {}, ChatUserData("pid", "Demo", "subscriber-1", "pub", "sub"), scope)
        activity.setContentView(chat)
        chat.changeChatChannel("7", true, "TV_CHANNEL")
        // The shimmer shows while the channel loads; once it is no longer visible the chat takes
        // input.
        AppSession.await("the chat channel") { chat.findViewById<View>(R.id.mobile_chat_shimmer_layout).visibility != View.VISIBLE }

        chat.findViewById<EditText>(R.id.mobile_chat_input_edit_text).setText("hello box")
        chat.findViewById<View>(R.id.mobile_chat_input_view_submit_btn).performClick()
        val recycler = chat.findViewById<RecyclerView>(R.id.mobile_chat_messages_recycler)
        // One item, because the typed message is the only one in the channel.
        AppSession.await("the message back in the chat") { recycler.adapter!!.itemCount == 1 }
        // Measured and laid out explicitly at 480 by 800 so the recycler creates and binds its
        // item views; findViewById below only finds views that exist.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 480, 800)
        assertTrue(recycler.findViewById<TextView>(R.id.mobile_chat_item_text_holder_text).text.contains("hello box"))
    }
}
