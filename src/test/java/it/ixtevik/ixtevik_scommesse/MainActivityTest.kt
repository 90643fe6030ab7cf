package it.ixtevik.ixtevik_scommesse

import android.view.View
import bettingserver.BettingServer
import it.ixtevik.ixtevik_scommesse.AppHost.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private lateinit var server: BettingServer
    private var controller: ActivityController<MainActivity>? = null

    @Before
    fun setUp() {
        server = AppHost.startServer()
        AppHost.installProviders()
    }

    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
        server.stop()
    }

    private fun start(): MainActivity {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        return controller!!.get()
    }

    @Test
    fun startShowsTheMainScreenOnceVersionAndConfigurationArrive() {
        val activity = start()
        waitFor { activity.findViewById<View>(R.id.splash_screen).visibility == View.GONE }
        assertEquals(true, BPScommesseSportiveApplication.visible)
    }
}
