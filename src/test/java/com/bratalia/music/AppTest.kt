/*
 * Gives each Robolectric test a new stub server and empty Paper storage, and records any uncaught
 * exception on the main thread. Tests drive the app through launch, which builds an activity from
 * an intent, and nextStarted, which waits for the next intent started. waitUntil is the polling
 * loop that both depend on. Teardown drains pending work, stops the schedulers and the server,
 * clears storage and only then throws any recorded crash.
 */
package com.bratalia.music

import android.app.Activity
import android.content.Intent
import android.os.Looper
import coil.util.CoilContentProvider
import com.bratalia.music.model.User
import com.bratalia.music.stub.StubServer
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Base of the app's tests: the stub backend on a loopback port, and waiting for the app's asynchronous work. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: StubServer
    /**
     * Only the first uncaught exception is kept, so the reported crash is the earliest one, not a
     * failure that followed from it.
     */
    private var crash: Throwable? = null

    @Before
    fun startServer() {
        PaperIO.clear() // Paper keeps its book across tests
        Robolectric.setupContentProvider(CoilContentProvider::class.java) // Robolectric installs no manifest providers
        server = StubServer().start()
        // an exception thrown on the main thread (e.g. by an Rx subscriber) would end the app on a device: it fails the test
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crash = crash ?: e }
    }

    /**
     * The drain below takes six rounds of 50 ms of main-looper time plus 50 ms of real sleep,
     * about 300 ms in all, before anything is shut down.
     */
    @After
    fun stopServer() {
        // lets the answers already on their way reach this test's screens, not the next test's
        repeat(6) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(50) }
        Schedulers.shutdown() // ends MainActivity's repeating internet checks, which would start its socket in the next test
        server.stop()
        PaperIO.clear() // a chat socket that lost the server reconnects (SocketApi) only while a login is stored
        // Restarted so that the next test's Rx work has running schedulers again.
        Schedulers.start()
        // Cleared before the rethrow, so a failing test does not leave its handler on the thread.
        Thread.currentThread().uncaughtExceptionHandler = null
        crash?.let { throw AssertionError("The app crashed: ${it.stackTraceToString()}", it) }
    }

    /** Runs the main looper (and its clock) until [done] holds; fails after 10 s. */
    fun waitUntil(what: String = "condition", done: () -> Boolean) {
        // The deadline counts wall-clock time, not Robolectric's idled clock. Each round moves the
        // looper clock on by 50 ms and sleeps 10 ms so that background threads can progress.
        val end = System.currentTimeMillis() + 10000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "Timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    /** Waits for the next activity the app starts and returns its intent. */
    fun nextStarted(): Intent {
        var next: Intent? = null
        // nextStartedActivity removes the intent it returns, so each call sees a different
        // activity start.
        waitUntil("an activity to start") { next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; next != null }
        return next!!
    }

    /** Creates the activity an intent names, as Android would. */
    fun <T : Activity> launch(intent: Intent): T {
        // The class comes from the intent's component, so the intent must name one. T is
        // unchecked, so a wrong T fails only where the result is used.
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<T>
        // setup takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** A registered user, logged in as the app stores a login. */
    fun loggedIn(username: String = "ann", userType: String = "follower"): User {
        val user = server.addUser(username, "$username@mail.example", "Secret12", "Ann Lee", userType)
        // The copy that holds the token and uuid is the one stored as the login, so the app's
        // stored login matches the server's record.
        val logged = server.update(user) { it.copy(loginToken = "token-$username", uuid = "uuid-$username") }
        PaperIO.saveAuthCred(logged)
        return logged
    }
}
