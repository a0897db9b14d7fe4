/*
 * Drives the app's chat end to end against the test server, with ann as the app's logged-in user
 * and bob as a second user whose own SocketApi collects everything it receives in bobGot. The
 * helpers stack into navigation paths. main() starts MainActivity and waits until the app's socket
 * is registered for ann; chat() then opens bob's profile and taps its message button;
 * conversations() seeds a message and opens ann's conversation list. message() writes straight
 * into server state, so seeded messages must exist before the screen that loads them opens. Each
 * test acts on views, on bob's socket or on the app's socket, then waits for the server state,
 * bob's inbox or the chat adapter's list to show the result.
 */
package com.bratalia.music.chat

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.RECORD_AUDIO
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.lifecycle.Observer
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.bratalia.music.App
import com.bratalia.music.AppTest
import com.bratalia.music.PaperIO
import com.bratalia.music.R
import com.bratalia.music.adapter.rv.ChatAdapter
import com.bratalia.music.enums.AttachmentType
import com.bratalia.music.model.User
import com.bratalia.music.model.chatThread.SocketResponse
import com.bratalia.music.network.sockets.MessageType
import com.bratalia.music.network.sockets.SocketApi
import com.bratalia.music.stub.ChatMessage
import com.bratalia.music.stub.chatSockets
import com.bratalia.music.ui.activity.main.MainActivity
import com.bratalia.music.ui.dialogs.FullScreenVideoDialog
import com.bratalia.music.ui.fragment.chatRoom.AudioRecordTouchListener
import com.bratalia.music.ui.fragment.chatRoom.ChatFragment
import com.bratalia.music.ui.fragment.new_message.NewMessageFragment
import com.bratalia.music.utils.CountDownTimerLiveData
import com.bratalia.music.utils.TimerTickModel
import com.bratalia.music.utils.audio_player.AudioModel
import com.bratalia.music.utils.audio_player.ExoAudioPlayer
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowMediaPlayer
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.CountDownLatch
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.jvm.internal.Ref
import kotlin.math.abs

class ChatTest : AppTest() {
    private lateinit var ann: User
    private lateinit var bob: User
    private lateinit var bobSocket: SocketApi
    /**
     * Thread-safe list, because the socket subscription appends to it while the test's waits read
     * it.
     */
    private val bobGot = CopyOnWriteArrayList<SocketResponse>()

    @Before
    fun users() {
        // Order matters here. connect waits for the socket of whichever user is stored as the
        // login at that moment, so bob's socket is opened before ann's login replaces his as the
        // one the app uses.
        bob = loggedIn("bob")
        bobSocket = connect(SocketApi(), bobGot)
        ann = loggedIn("ann")
    }

    /** Another user's chat socket, started with the stored login, collecting what it receives. */
    private fun connect(socket: SocketApi, got: MutableList<SocketResponse> = mutableListOf()): SocketApi {
        // The subscription is made before start so that no response arriving right after the
        // connection opens is lost.
        socket.socketSubject.subscribe { got += it }
        socket.start()
        // The server keys open chat sockets by user id, so the wait ends once the stored user's
        // socket is registered.
        waitUntil("socket open") { server.chatSockets.containsKey(PaperIO.getAuthCred()?.id) }
        return socket
    }

    /**
     * This is the SocketApi the app itself resolves from its Kodein container, so stopping or
     * starting it cuts or restores the app's own connection rather than a test socket.
     */
    private fun appSocket() = (RuntimeEnvironment.getApplication() as App).kodein.direct.instance<SocketApi>()

    /** MainActivity as the app starts it; it opens the app's chat socket once the internet check answers. */
    private fun main(): MainActivity {
        // start only issues the intent, with false meaning the app was not opened right after a
        // login; launch then builds the activity from that started intent.
        MainActivity.start(RuntimeEnvironment.getApplication(), false)
        return launch<MainActivity>(nextStarted()).also { waitUntil("the app's socket") { server.chatSockets.containsKey(ann.id) } }
    }

    /**
     * The text doubles as the message id. A type such as "audio" gives an attachment URL ending in
     * /files/audio, which the audio test compares against the player's media item. The message
     * enters server state directly, not through a socket.
     */
    private fun message(from: User, to: User, text: String, type: String? = null) = ChatMessage(text, from.id!!, to.id!!,
        text, server.state.now(), type, type?.let { server.server.url("/files/$it").toString() }).also { server.state.messages += it }

    /**
     * The home tab's primary navigation fragment is the destination on screen, for example
     * ChatFragment or NewMessageFragment.
     */
    private fun chatFragment(main: MainActivity) = (main.supportFragmentManager.findFragmentById(R.id.homeTab) as NavHostFragment)
        .childFragmentManager.primaryNavigationFragment!!

    /** The chat with bob, opened from his profile's message button. */
    private fun chat(): MainActivity = main().also {
        (it.supportFragmentManager.findFragmentById(R.id.homeTab) as NavHostFragment).navController
            .navigate(R.id.action_to_user_fragment, bundleOf("user" to bob.id))
        messageFromProfile(it)
    }

    private fun messageFromProfile(main: MainActivity) {
        // The profile loads before its message button becomes visible, so the click waits for
        // that, then waits for the chat list to exist.
        waitUntil("profile") { main.findViewById<View?>(R.id.iv_message)?.visibility == View.VISIBLE }
        main.findViewById<View>(R.id.iv_message).performClick()
        waitUntil("chat") { main.findViewById<View?>(R.id.rv_chat) != null }
    }

    private fun rows(main: MainActivity, id: Int) = main.findViewById<RecyclerView>(id)
    /**
     * Advances the paused main looper's clock by ms, running every task posted to come due within
     * that time.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * The adapter's list is ordered newest first: the newest message is at index 0 and the oldest
     * loaded one is last.
     */
    private fun texts(main: MainActivity) = (rows(main, R.id.rv_chat).adapter as ChatAdapter).list.map { it.text }

    /** Bob's message to ann, and her conversations opened from the home screen's messages button. */
    private fun conversations(): MainActivity {
        message(bob, ann, "Hello Ann")
        val main = main()
        main.findViewById<View>(R.id.iv_messages).performClick()
        // Only bob has written to ann, so exactly one conversation row is expected.
        waitUntil("conversations") { rows(main, R.id.rv_messages)?.childCount == 1 }
        return main
    }

    @Test
    fun conversationsOpenTheChat() {
        val main = conversations()
        val row = rows(main, R.id.rv_messages).getChildAt(0)
        assertEquals("bob", row.findViewById<TextView>(R.id.tv_name).text.toString())
        row.performClick()
        waitUntil("thread") { rows(main, R.id.rv_chat)?.childCount == 1 }
        assertEquals("Hello Ann", main.findViewById<TextView>(R.id.tv_text).text.toString())
    }

    @Test
    fun threadLoadsOlderPages() {
        (1..60).forEach { message(if (it % 2 == 0) ann else bob, if (it % 2 == 0) bob else ann, "m$it") }
        val main = chat()
        // The first page holds 50 messages, m60 down to m11. Scrolling to index 49, the last
        // loaded row, fetches the remaining 10, for 60 in all.
        waitUntil("first page") { texts(main).size == 50 }
        rows(main, R.id.rv_chat).scrollToPosition(49)
        waitUntil("older page") { texts(main).size == 60 }
        assertEquals(listOf("m60", "m1"), listOf(texts(main).first(), texts(main).last()))
    }

    @Test
    fun sendsTextAndShowsTyping() {
        val main = chat()
        main.findViewById<EditText>(R.id.et_messages).setText("Hi Bob")
        // Entering text alone, before send is tapped, makes the app announce typing to bob.
        waitUntil("bob sees typing") { bobGot.any { it.typingState?.isTyping == true } }
        main.findViewById<View>(R.id.send).performClick()
        waitUntil("bob gets it") { bobGot.any { it.message?.text == "Hi Bob" } }
        assertEquals(ann.id, server.state.messages.single { it.text == "Hi Bob" }.fromId)
        // The other direction: bob's typing state and then his message must appear in ann's open
        // thread.
        bobSocket.sendTypingStatus(ann.id, true)
        waitUntil("typing shown") { main.findViewById<View>(R.id.tv_typing).visibility == View.VISIBLE }
        bobSocket.sendMessage(ann.id, "Hi Ann", "r1")
        waitUntil("reply shown") { texts(main).first() == "Hi Ann" }
    }

    @Test
    fun undeliveredMessageIsResentOnTap() {
        val main = chat()
        val socket = appSocket()
        // With the app's socket closed, the send below cannot reach the server.
        socket.stop()
        waitUntil("socket closed") { !server.chatSockets.containsKey(ann.id) }
        main.findViewById<EditText>(R.id.et_messages).setText("Lost")
        main.findViewById<View>(R.id.send).performClick()
        // A failed send is marked in the row's date field instead of showing a time.
        waitUntil("not delivered") { main.findViewById<TextView?>(R.id.tv_date)?.text?.toString() == "Not Delivered" }
        socket.start()
        waitUntil("reconnected") { server.chatSockets.containsKey(ann.id) }
        // Tapping the failed row's text resends it; the server only learns of "Lost" at this
        // point.
        main.findViewById<View>(R.id.tv_text).performClick()
        waitUntil("resent") { server.state.messages.any { it.text == "Lost" } }
    }

    @Test
    fun rowsThatShowedAFailedMessageResendNothingOnceReused() {
        (1..12).forEach { message(ann, bob, "m$it") }
        val main = chat()
        waitUntil("thread") { texts(main).size == 12 }
        appSocket().stop()
        waitUntil("socket closed") { !server.chatSockets.containsKey(ann.id) }
        main.findViewById<EditText>(R.id.et_messages).setText("Lost")
        main.findViewById<View>(R.id.send).performClick()
        val list = rows(main, R.id.rv_chat)
        val adapter = list.adapter as ChatAdapter
        // The failed message is the newest, so it sits at index 0 of the adapter list.
        waitUntil("failed") { adapter.list.first().messageType is MessageType.Error && list.childCount > 1 }
        val before = texts(main)
        // scrolling up hands the failed row's holder to older, delivered messages: tapping those resends nothing
        while (list.canScrollVertically(-1)) {
            list.scrollBy(0, -40)
            idle(50)
            // Each step taps every visible row that is not the failed one. The thread's text list
            // must stay unchanged, which shows these taps sent nothing.
            list.children.filter { adapter.list.getOrNull(list.getChildAdapterPosition(it))?.messageType !is MessageType.Error }
                .forEach { it.findViewById<View>(R.id.tv_text).performClick() }
        }
        assertEquals(before, texts(main))
    }

    @Test
    fun liveMessagesShowOnceInTheirOwnThread() {
        // Cleo logs in and her socket connects under her stored login, and then ann is stored
        // again as the app's user.
        loggedIn("cleo")
        val cleoGot = CopyOnWriteArrayList<SocketResponse>()
        val cleoSocket = connect(SocketApi(), cleoGot)
        PaperIO.saveAuthCred(ann)
        message(bob, ann, "Earlier")
        val main = chat()
        waitUntil("thread") { texts(main) == listOf("Earlier") }
        val firstThread = rows(main, R.id.rv_chat)
        cleoSocket.sendMessage(ann.id, "From Cleo", "r1")
        // The receipt proves cleo's message reached ann, yet the wait below expects it to be
        // missing from bob's thread.
        waitUntil("cleo's message delivered") { cleoGot.any { it.receiptId == "r1" } }
        bobSocket.sendMessage(ann.id, "From Bob", "r2")
        waitUntil("bob's message, and not cleo's") { texts(main) == listOf("From Bob", "Earlier") }
        // Opening a second thread with bob leaves the first thread's fragment on the back stack.
        main.findViewById<View>(R.id.iv_avatar).performClick() // to bob's profile, and from there a second thread
        messageFromProfile(main)
        waitUntil("second thread") { texts(main).size == 2 }
        main.findViewById<EditText>(R.id.et_messages).setText("Hi Bob")
        main.findViewById<View>(R.id.send).performClick() // the echo passes the first thread, whose view is gone
        waitUntil("bob gets it") { bobGot.any { it.message?.text == "Hi Bob" } }
        // The first back goes from the second thread to bob's profile, and the second back goes to
        // the first thread.
        repeat(2) { main.onBackPressed() }
        // The same RecyclerView instance returns, and it must already hold the message sent from
        // the second thread, exactly once.
        waitUntil("first thread again") { rows(main, R.id.rv_chat) === firstThread && texts(main) == listOf("Hi Bob", "From Bob", "Earlier") }
        bobSocket.sendMessage(ann.id, "Again", "r3")
        waitUntil("shown") { texts(main).firstOrNull() == "Again" }
        assertEquals(listOf("Again", "Hi Bob", "From Bob", "Earlier"), texts(main))
    }

    @Test
    fun twoUsersSocketsExchangeAMessage() {
        val annGot = CopyOnWriteArrayList<SocketResponse>()
        // Ann's own test socket is opened under her stored login and sends to bob with receipt id
        // r1.
        connect(SocketApi(), annGot).sendMessage(bob.id, "Ping", "r1")
        waitUntil("delivered") { bobGot.any { it.message?.text == "Ping" && it.fromUser?.userId == ann.id } }
        // The sender gets a receipt with sent set to "true" that carries the same receipt id.
        waitUntil("receipt") { annGot.any { it.sent == "true" && it.receiptId == "r1" } }
        // Exactly one message is stored, and it is addressed to bob.
        assertEquals(listOf(bob.id), server.state.messages.map { it.toId })
    }

    @Test
    fun audioRowPlaysOnTheSharedPlayer() {
        message(bob, ann, "audio", "audio")
        val main = chat()
        waitUntil("audio row") { main.findViewById<View?>(R.id.imageViewPlay)?.visibility == View.VISIBLE }
        main.findViewById<View>(R.id.imageViewPlay).performClick()
        // Audio rows play through the one player held by the ExoAudioPlayer instance from the
        // app's container.
        val player = (RuntimeEnvironment.getApplication() as App).kodein.direct.instance<ExoAudioPlayer>().getInstance(main)!!
        assertEquals(true, player.playWhenReady)
        assertEquals(server.server.url("/files/audio").toString(), player.currentMediaItem?.playbackProperties?.uri.toString())
        val helper = (RuntimeEnvironment.getApplication() as App).kodein.direct.instance<ExoAudioPlayer>()
        helper.getAudioList().add(AudioModel(name = "song"))
        helper.setAudioList(helper.getAudioList()) // the list it holds, handed back
        // Handing the same list object back to setAudioList must leave its one entry in place.
        assertEquals(listOf("song"), helper.getAudioList().map { it.name })
    }

    @Test
    fun finishedAudioRowSurvivesTheListShrinking() {
        message(bob, ann, "audio", "audio")
        message(bob, ann, "video", "video")
        val main = chat()
        val adapter = rows(main, R.id.rv_chat).adapter as ChatAdapter
        waitUntil("rows") { rows(main, R.id.rv_chat).childCount == 2 }
        // The audio row is marked finished, which starts a reset of that row a second later.
        adapter.audioPlayingComplete(adapter.list.first { it.attachment?.type == AttachmentType.AUDIO }.id)
        idle(200)
        adapter.removeAt(0) // the list shrinks before the finished row resets, a second later
        idle(1500)
        // Only the audio row remains after the removal and the delayed reset.
        assertEquals(listOf("audio"), texts(main))
    }

    @Test
    fun videoRowOpensFullScreen() {
        message(bob, ann, "video", "video")
        val main = chat()
        waitUntil("video row") { rows(main, R.id.rv_chat).childCount == 1 }
        rows(main, R.id.rv_chat).getChildAt(0).performClick()
        waitUntil("full screen") { chatFragment(main).childFragmentManager.findFragmentByTag("video") is FullScreenVideoDialog }
    }

    @Test
    fun recordsAVoiceMessage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD_AUDIO, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        // Robolectric's media player reports a 3000 ms duration and no preparation delay for any
        // source.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }
        val main = chat()
        main.findViewById<View>(R.id.iv_micro).performClick()
        waitUntil("recording") { main.findViewById<View>(R.id.rl_record_chat).visibility == View.VISIBLE }
        main.findViewById<View>(R.id.tv_cancel_recording).performClick()
        // Cancelling the recording brings up the preview panel for the recorded audio.
        waitUntil("preview") { main.findViewById<View>(R.id.rl_recorded_audio).visibility == View.VISIBLE }
        idle(500)
        main.findViewById<View>(R.id.imageViewPlay_chat).performClick()
        idle(1200)
        main.findViewById<View>(R.id.imageViewStop_chat).performClick()
        // After about 1200 ms of playback and a pause, play resumes. Progress of at least 1000
        // shows it resumed rather than restarting from 0.
        main.findViewById<View>(R.id.imageViewPlay_chat).performClick() // resumes where it was paused
        idle(100)
        assertTrue(main.findViewById<SeekBar>(R.id.seekBar_chat).progress >= 1000)
        main.findViewById<View>(R.id.iv_send_audio_chat).performClick()
        waitUntil("voice row") { (rows(main, R.id.rv_chat).adapter as ChatAdapter).list.any { it.attachment?.type == AttachmentType.AUDIO } }
        waitUntil("bob gets the voice message") { bobGot.any { it.message?.attachment?.type == AttachmentType.AUDIO } }
        // The one stored message's attachment URL must end in the key of a file the server
        // received as an upload.
        val url = server.state.messages.single().attachmentUrl!!
        assertTrue(server.state.files.keys.any { url.endsWith(it) })
    }

    @Test
    fun newMessageOpensTheChatWithAFoundUser() {
        val main = conversations()
        main.findViewById<View>(R.id.iv_chat).performClick()
        waitUntil("new message") { chatFragment(main) is NewMessageFragment }
        chatFragment(main).requireView().findViewById<EditText>(R.id.et_search).setText("bo")
        waitUntil("bob found") { rows(main, R.id.rv_users).childCount == 1 }
        rows(main, R.id.rv_users).getChildAt(0).performClick()
        waitUntil("chat") { main.findViewById<View?>(R.id.rv_chat) != null }
        main.findViewById<EditText>(R.id.et_messages).setText("Hi")
        main.findViewById<View>(R.id.send).performClick()
        waitUntil("bob gets it") { bobGot.any { it.message?.text == "Hi" } }
    }

    @Test
    fun newMessageTappedBeforeTheConversationsArriveCrashesNothing() {
        message(bob, ann, "Hello Ann")
        val main = main()
        val answer = CountDownLatch(1)
        val answered = CountDownLatch(1)
        // This dispatcher replaces the server's for the rest of the test. Only the chat list
        // request blocks on the latch; every other request passes straight to the normal dispatch.
        // Once the latch is released, later chat list requests pass through too.
        server.server.dispatcher = object : Dispatcher() { // holds the conversations until the screen is left
            override fun dispatch(request: RecordedRequest): MockResponse {
                if (!request.path!!.contains("app_token_chat_list")) return server.dispatch(request)
                answer.await()
                return server.dispatch(request).also { answered.countDown() }
            }
        }
        main.findViewById<View>(R.id.iv_messages).performClick()
        waitUntil("conversations screen") { main.findViewById<View?>(R.id.iv_chat) != null }
        main.findViewById<View>(R.id.iv_chat).performClick()
        waitUntil("new message") { chatFragment(main) is NewMessageFragment }
        answer.countDown()
        // The held answer is released only after the new message screen has replaced the
        // conversations screen.
        waitUntil("the conversations answered") { answered.count == 0L }
        // Alternating looper idling with real sleeps lets the network thread's answer reach the
        // fragment that was left.
        repeat(10) { idle(50); Thread.sleep(50) } // the answer reaches the screen that was left
        main.onBackPressed()
        // Back on the conversations screen, its list must load normally and show bob's one
        // conversation.
        waitUntil("conversations again") { rows(main, R.id.rv_messages)?.childCount == 1 }
    }

    @Test
    fun sendsAPickedPhoto() {
        val main = chat()
        main.findViewById<View>(R.id.attach).performClick()
        var picker: ShadowActivity.IntentForResult? = null
        // The wait keeps taking the latest activity started for a result until it is the document
        // picker.
        waitUntil("picker") { picker = shadowOf(main).nextStartedActivityForResult; picker?.intent?.action == Intent.ACTION_OPEN_DOCUMENT }
        val uri = Uri.parse("content://com.example.documents/photo.jpg")
        // The picked content URI is backed by these bytes, and the server's stored upload must
        // match them.
        shadowOf(main.contentResolver).registerInputStream(uri, "jpeg bytes".byteInputStream())
        shadowOf(main).receiveResult(picker!!.intent, Activity.RESULT_OK, Intent().setData(uri))
        waitUntil("bob gets the photo") { bobGot.any { it.message?.attachment?.type == AttachmentType.IMAGE } }
        val url = server.state.messages.single { it.attachmentType == "image" }.attachmentUrl!!
        assertEquals("jpeg bytes", String(server.state.files.entries.single { url.endsWith(it.key) }.value))
    }

    @Test
    fun leavingTheChatEndsARecordingAndItsCountdown() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD_AUDIO, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        val main = chat()
        main.findViewById<View>(R.id.iv_micro).performClick()
        waitUntil("recording") { main.findViewById<View>(R.id.rl_record_chat).visibility == View.VISIBLE }
        main.findViewById<View>(R.id.iv_avatar).performClick() // to bob's profile
        // Leaving the chat while recording must not let the recording timer touch the gone view
        // during the next 2500 ms.
        idle(2500) // the recording's timer would tick on the gone view
        messageFromProfile(main)
        // A second thread is opened and the record listener is clicked directly, which starts the
        // countdown before recording.
        AudioRecordTouchListener(chatFragment(main) as ChatFragment, Ref.LongRef()).onClick(null)
        main.findViewById<View>(R.id.iv_avatar).performClick()
        idle(3500) // the countdown would tick, then start recording, on the gone view
        // The test passes once the profile shows, with nothing thrown while the timers ran on
        // destroyed views.
        waitUntil("profile") { main.findViewById<View?>(R.id.iv_message)?.visibility == View.VISIBLE }
    }

    @Test
    fun sentMessageCarriesUtcTimeOutsideSummerTime() {
        val default = TimeZone.getDefault()
        // Picks the first of the two zones that is not in daylight time now. The finally block
        // restores the JVM default for the other tests.
        TimeZone.setDefault(listOf("Europe/Berlin", "Australia/Sydney").map(TimeZone::getTimeZone).first { !it.inDaylightTime(Date()) })
        try {
            val main = chat()
            main.findViewById<EditText>(R.id.et_messages).setText("Now")
            main.findViewById<View>(R.id.send).performClick()
            waitUntil("shown") { texts(main).firstOrNull() == "Now" }
            val utc = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
            // createdOn is parsed as UTC. Had it been written in local Berlin winter time, UTC+1,
            // it would be off by 3,600,000 ms and fail the 60,000 ms bound.
            val sent = utc.parse((rows(main, R.id.rv_chat).adapter as ChatAdapter).list.first().createdOn!!)!!.time
            assertTrue(abs(System.currentTimeMillis() - sent) < 60_000)
        } finally {
            TimeZone.setDefault(default)
        }
    }

    @Test
    fun typingCountdownRunsInFullFromEachStartOnly() {
        var finished = 0
        // A 3000 ms countdown that ticks every 1000 ms and counts each finish.
        val timer = CountDownTimerLiveData(3000, 1000) { finished++ }
        val observer = Observer<TimerTickModel> { }
        timer.observeForever(observer)
        timer.removeObserver(observer)
        timer.observeForever(observer) // never started: nothing runs
        idle(100)
        assertEquals(0, finished)
        // Started at 0, stopped at 1500, then started again; after 100 ms the value must show the
        // full 3000 again.
        timer.start()
        idle(1500)
        timer.stop()
        timer.start()
        idle(100)
        assertEquals(3000L, timer.value?.time) // counts from the full time again
        idle(1000)
        timer.removeObserver(observer)
        timer.observeForever(observer) // resumes with the 2000 ms left
        idle(2500)
        assertEquals(1, finished)
        // A fresh start counts the full 3000 ms. It is not finished 2500 ms later, as the 2000 ms
        // left from before would be, and it finishes by 3500 ms.
        timer.start()
        idle(2500)
        assertEquals(1, finished) // the full 3000 ms again, not the 2000 of the resumed timer
        idle(1000)
        assertEquals(2, finished)
    }
}
