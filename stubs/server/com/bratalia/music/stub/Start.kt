// The start command (README): Robolectric creates the App and the launcher SplashActivity from the manifest,
// against the stub backend on a loopback port, follows each activity the app starts, and prints the screen reached
// and its visible texts. Run with: mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
package com.bratalia.music.stub

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bratalia.music.ui.activity.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val server = StubServer().start()
        var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val end = System.currentTimeMillis() + 15000
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            val next = shadowOf(activity.application).nextStartedActivity
            if (next != null) activity = Robolectric.buildActivity(Class.forName(next.component!!.className)
                .asSubclass(Activity::class.java), next).setup().get()
            else Thread.sleep(50)
        }
        println("Screen: ${activity.javaClass.simpleName}")
        texts(activity.window.decorView).forEach { println("  $it") }
        server.stop()
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
