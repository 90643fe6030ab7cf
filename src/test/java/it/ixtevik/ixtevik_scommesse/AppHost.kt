/*
 * Starts the local BettingServer, registers the lifecycle provider and drives the main looper for
 * the tests, which call them in that order: server, providers, then the activity. waitFor is the
 * loop every test uses to let the app's background requests finish while posted main-thread work
 * runs.
 */
package it.ixtevik.ixtevik_scommesse

import android.os.Looper
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import bettingserver.BettingServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.BindException

/** The host's part in tests: the server stand-in on this machine, the manifest's provider, the main looper. */
object AppHost {

    /** On the port that the app's api_base_url names; waits while another run on this machine holds it. */
    fun startServer(): BettingServer {
        // Retries the bind for up to 180 000 ms, one attempt every 500 ms, which is about 360
        // attempts before the last BindException is rethrown.
        val end = System.currentTimeMillis() + 180_000
        while (true) try {
            return BettingServer(8089, File("stubs/server/data.json")).start()
        } catch (e: BindException) {
            if (System.currentTimeMillis() > end) throw e
            Thread.sleep(500)
        }
    }

    /**
     * Registers ProcessLifecycleOwnerInitializer under the app's lifecycle-process authority, so
     * ProcessLifecycleOwner is initialized before any activity is built.
     */
    fun installProviders() {
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java, "it.ixtevik.ixtevik_scommesse.lifecycle-process")
    }

    /** Runs the main looper until [done] holds, while the app's requests reach the server. */
    fun waitFor(timeoutMs: Long = 10000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Advances the looper's clock by 20 ms before the first check, so even a condition
            // that is already true runs pending main-thread work once.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            if (done()) return
            // Throws IllegalStateException("timed out") once the wall-clock limit passes, 10 000
            // ms by default.
            check(System.currentTimeMillis() < end) { "timed out" }
            // A real sleep lets network threads progress, since idleFor moves only the looper's
            // clock.
            Thread.sleep(20)
        }
    }
}
