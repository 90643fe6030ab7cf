/*
 * Renders the app's main screen as a device would and reports on it. The test starts the server
 * and providers first, builds MainActivity and waits until the splash view is GONE. It then lays
 * the window out at a fixed 1080×1920 and draws it into a bitmap; NATIVE graphics mode makes that
 * drawing real. It saves the bitmap as a PNG and walks the view tree to print every visible text.
 */
package it.ixtevik.ixtevik_scommesse

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import it.ixtevik.ixtevik_scommesse.AppHost.waitFor
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start (README): Robolectric hosts the app as a device would, against the server stand-in.
 * It creates the Application and MainActivity from the manifest, runs the main looper until the
 * main screen shows, saves it as target/main-screen.png and prints the texts on it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        val server = AppHost.startServer()
        AppHost.installProviders()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { activity.findViewById<View>(R.id.splash_screen).visibility == View.GONE }
        val screen = activity.window.decorView
        // Both specs are EXACTLY, so the layout matches the bitmap's pixel size whatever screen
        // Robolectric has configured.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        screen.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        File("target/main-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Main screen saved as target/main-screen.png; texts on screen:")
        printTexts(screen)
        server.stop()
    }

    /**
     * Walks the tree depth-first. A view that is not VISIBLE ends its whole subtree, and TextView
     * subclasses such as buttons and edit fields are printed too.
     */
    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println("  " + view.text)
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
