/*
 * Helpers the Robolectric tests share: they start StandInServer on PORT once and drive the paused
 * main looper, either for a fixed time or until a condition holds.
 */
package com.gm.scan.wholes

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer
import java.time.Duration

/** Shared by the tests: the stand-in server on this machine, and waiting on the paused main looper. */
object TestSupport {

    /** The port that the app's base-URL settings name. */
    const val PORT = 18089

    private var server: StandInServer? = null

    /** Each Robolectric sandbox loads this object anew; a server that another one started is kept. */
    fun startServer() {
        // After a BindException, server stays null, so a later call tries to bind again.
        if (server == null) server = try {
            StandInServer.start(PORT)
        } catch (e: java.net.BindException) {
            null
        }
    }

    fun idle(ms: Long = 0) {
        // idleFor advances the looper clock and runs whatever becomes due; idle runs only tasks
        // already due, so delayed posts wait.
        if (ms > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        else shadowOf(Looper.getMainLooper()).idle()
    }

    /** Idles the main looper until cond holds (network, IO dispatcher, Glide and Lottie are real threads). */
    fun waitUntil(timeoutMs: Long = 10_000, cond: () -> Boolean) {
        // Wall-clock time, because the looper clock is faked and only moves during idle.
        val end = System.currentTimeMillis() + timeoutMs
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
            idle(20)
            // The sleep lets real background threads progress between looper steps; each round
            // moves looper time 20 ms for 10 ms of real sleep.
            Thread.sleep(10)
        }
    }
}
