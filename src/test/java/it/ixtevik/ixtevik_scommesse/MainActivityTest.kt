/*
 * Exercises MainActivity end to end: startup, the update dialogs, the installer, push alerts,
 * error reports, tabs, the live badge, login, account info, and deposit and withdraw links. Each
 * test gets a fresh server and providers in setUp. Every activity started through start() is
 * tracked in controllers, so tearDown can stop it. The helpers wrap the usual sequences: waiting
 * out the splash, finding dialog fragments by tag, clicking while idling the looper, and logging
 * in through the real LoginDialog. Server-side state such as version or reports is set or read
 * directly on the BettingServer instance.
 */
package it.ixtevik.ixtevik_scommesse

import android.Manifest
import android.app.Application
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import bettingserver.BettingServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.onesignal.OneSignal
import io.sentry.Sentry
import it.ixtevik.ixtevik_scommesse.AppHost.waitFor
import it.ixtevik.ixtevik_scommesse.ui.shared.authentication.AccountInfoDialog
import it.ixtevik.ixtevik_scommesse.ui.shared.authentication.AuthenticationViewModel
import it.ixtevik.ixtevik_scommesse.ui.shared.authentication.LoginDialog
import it.ixtevik.ixtevik_scommesse.ui.shared.loading.LoadingViewModel
import it.ixtevik.ixtevik_scommesse.util.FormatterService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private lateinit var server: BettingServer
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Every controller is held so tearDown can pause, stop and destroy it, so no activity outlives
     * its test.
     */
    private val controllers = mutableListOf<ActivityController<*>>()

    @Before
    fun setUp() {
        server = AppHost.startServer()
        AppHost.installProviders()
    }

    @After
    fun tearDown() {
        controllers.forEach { it.pause().stop().destroy() }
        // ProcessLifecycleOwner reports the stop a moment later, as it would on a device.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        server.stop()
    }

    /**
     * With untilMainScreen false, the call returns while the splash still shows, as the update
     * tests need, because their dialog holds startup.
     */
    private fun start(intent: Intent? = null, untilMainScreen: Boolean = true): MainActivity {
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        controllers += controller
        if (untilMainScreen) waitFor { controller.get().findViewById<View>(R.id.splash_screen).visibility == View.GONE }
        return controller.get()
    }

    /**
     * The cast is nullable, so a missing tag gives null instead of an exception.
     */
    private fun dialogFragment(activity: MainActivity, tag: String) =
        activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

    private fun updateDialog(): AlertDialog {
        // The latest dialog is polled because the update dialog appears only after the version
        // request returns.
        waitFor { ShadowDialog.getLatestDialog() is AlertDialog }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    /**
     * Reads the standard message view of an AlertDialog. The !! fails if the dialog shows no such
     * view.
     */
    private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    /**
     * Idling after the click runs whatever the click posted, so callers can assert right away.
     */
    private fun click(view: View) {
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Waits for the fragment's view, not just the fragment, because the fields are looked up in it
     * next.
     */
    private fun openLogin(activity: MainActivity): LoginDialog {
        activity.findViewById<View>(R.id.access_button).performClick()
        waitFor { dialogFragment(activity, "LoginDialog")?.view != null }
        return dialogFragment(activity, "LoginDialog") as LoginDialog
    }

    /**
     * No wait here: callers choose what to wait for, whether an error text or the deposit button.
     */
    private fun login(dialog: LoginDialog, username: String, password: String): LoginDialog {
        dialog.requireView().findViewById<EditText>(R.id.login_username).setText(username)
        dialog.requireView().findViewById<EditText>(R.id.login_password).setText(password)
        dialog.requireView().findViewById<View>(R.id.login_button).performClick()
        return dialog
    }

    private fun loggedIn(): MainActivity {
        val activity = start()
        // Asked for while logged out, the profile and both links fail; later requests must still go.
        ViewModelProvider(activity).get(AuthenticationViewModel::class.java).apply { updateProfile(); getDepositUrl(); getWithdrawUrl() }
        // One log entry per failed request under the view model's tag, three in all, shows all
        // three failures were handled before logging in.
        waitFor { ShadowLog.getLogsForTag("AuthenticationViewModel").size == 3 }
        login(openLogin(activity), "mario", "rossi123")
        // The deposit button turns visible only once the session is active, so it marks the end of
        // login.
        waitFor { activity.findViewById<View>(R.id.deposit_button).visibility == View.VISIBLE }
        return activity
    }

    @Test
    fun startShowsTheMainScreenOnceVersionAndConfigurationArrive() {
        start()
        // The Application's visible flag is true once the activity is in front, which relies on
        // the lifecycle provider installed in setUp.
        assertTrue(BPScommesseSportiveApplication.visible)
        // A version that can't be read skips the update check.
        server.version = "sconosciuta"
        // Reaching the main screen again shows that the unreadable version did not block startup.
        start()
    }

    @Test
    fun generalUpdateOffersTheSiteAndThenStarts() {
        // The server otherwise reports 8.5.0; 8.5.1 gives the optional dialog in these tests, and
        // 8.6.0 in the forced-update test gives the forced one.
        server.version = "8.5.1"
        val activity = start(untilMainScreen = false)
        val dialog = updateDialog()
        assertEquals("Nuova versione disponibile, il 20% più veloce. Aggiorna per aggiornare, Non ora per continuare.", dialog.message())
        // The neutral button opens the site page and lets startup go on, as the splash wait below
        // confirms.
        click(dialog.getButton(DialogInterface.BUTTON_NEUTRAL))
        assertEquals(Uri.parse("${server.baseUrl}/pages/sito"), shadowOf(activity).nextStartedActivity.data)
        waitFor { activity.findViewById<View>(R.id.splash_screen).visibility == View.GONE }
    }

    @Test
    fun updateDownloadsTheApkAndOpensTheInstaller() {
        server.version = "8.5.1"
        val activity = start(untilMainScreen = false)
        // The positive button first asks for storage permission and does not download yet.
        click(updateDialog().getButton(DialogInterface.BUTTON_POSITIVE))
        val permissions = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), permissions.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The grant is delivered by hand, because the test plays the system's part in answering
        // the request.
        activity.onRequestPermissionsResult(permissions.requestCode, permissions.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val downloads = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // Exactly one download request, for the server's apk, is enqueued after the grant.
        assertEquals(1, shadowOf(downloads).requestCount)
        assertEquals(Uri.parse("${server.baseUrl}/download/app.apk"), shadowOf(shadowOf(downloads).getRequest(0)).uri)
        // The completion broadcast leads to the installer intent once the looper has run.
        activity.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        shadowOf(Looper.getMainLooper()).idle()
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        // The apk is handed over as a content URI under the app's provider authority, not as a
        // file path.
        assertEquals("content://it.ixtevik.ixtevik_scommesse.provider/downloads/app.apk", install.data.toString())
    }

    @Test
    fun forcedUpdateAsksWithItsOwnMessageAndButtons() {
        server.version = "8.6.0"
        start(untilMainScreen = false)
        val dialog = updateDialog()
        assertEquals("Questa versione non è più supportata. Aggiorna ora per aggiornare, Esci per scaricarla dal sito.", dialog.message())
        assertEquals("Esci", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text)
    }

    @Test
    fun installedUpdateRelaunchesTheApp() {
        val replaced = Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:it.ixtevik.ixtevik_scommesse"))
        // single() also checks that the manifest declares exactly one receiver for package
        // replacement.
        val receiver = app.packageManager.queryBroadcastReceivers(replaced, 0).single().activityInfo.name
        (Class.forName(receiver).newInstance() as BroadcastReceiver).onReceive(app, replaced)
        // The receiver answers by starting MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun pushShowsAnAlertWhenVisibleAndOpensTheAppFromTheBackground() {
        val activity = start()
        OneSignal.receive("Promo", "Quote maggiorate")
        // While the activity is in front, a received push shows as an AlertDialogFragment.
        waitFor { dialogFragment(activity, "AlertDialogFragment") != null }

        // The controller is removed from the list so tearDown does not stop it a second time; the
        // second's idle lets ProcessLifecycleOwner report the move to the background.
        controllers.removeAt(0).pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        OneSignal.open("Risultato", "Hai vinto")
        val opened = shadowOf(app).nextStartedActivity
        // Restarting with the intent the opened push produced shows that push's body in the alert.
        val reopened = start(opened)
        waitFor { (dialogFragment(reopened, "AlertDialogFragment")?.dialog as AlertDialog?)?.message() == "Hai vinto" }
    }

    @Test
    fun errorReportsReachTheServer() {
        start()
        Sentry.captureMessage("segnalazione di prova")
        // Reports arrive asynchronously, so the server's list is polled until one contains the
        // message.
        waitFor { server.reports.any { "segnalazione di prova" in it } }
    }

    @Test
    fun mainScreenSwitchesTabsAndShowsAlertsAndLoading() {
        val activity = start()
        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_betslip
        shadowOf(Looper.getMainLooper()).idle()
        val host = activity.supportFragmentManager.primaryNavigationFragment as NavHostFragment
        // The selected item id is also the id of the graph loaded in the primary NavHostFragment.
        assertEquals(R.id.navigation_betslip, host.navController.graph.id)

        (activity.application as BPScommesseSportiveApplication).alertService.alert("Messaggio", "Titolo")
        // An alert sent through the Application's alertService appears as the same
        // AlertDialogFragment that pushes use.
        waitFor { dialogFragment(activity, "AlertDialogFragment") != null }

        ViewModelProvider(activity).get(LoadingViewModel::class.java).startLoading()
        shadowOf(Looper.getMainLooper()).idle()
        // The progress bar id is used as it stands in the layout.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.progresss_bar).visibility)
    }

    @Test
    fun liveBadgeCountsTheLiveGamesAndIsRefreshedByTheTimer() {
        val activity = start()
        // The badge is read anew on every call, because it exists only after the live count first
        // arrives.
        val badge = { activity.findViewById<BottomNavigationView>(R.id.nav_view).getBadge(R.id.navigation_live) }
        waitFor { badge()?.isVisible == true }
        // The server data holds four live games.
        assertEquals(4, badge()!!.number)
        (activity.liveViewModel.gamesNumber as MutableLiveData).value = null
        assertEquals(false, badge()!!.isVisible)
        // Moving the looper's clock 31 s forward lets the scheduled refresh run, and it fills the
        // count again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        waitFor { badge()!!.isVisible }
    }

    @Test
    fun loginNeedsFourCharactersAndGoodCredentials() {
        val activity = start()
        val dialog = openLogin(activity)
        val error = login(dialog, "abc", "abc").requireView().findViewById<TextView>(R.id.login_error)
        // The length error is checked without waiting, since it appears before any request.
        assertEquals(activity.getString(R.string.login_min_chars), error.text.toString())
        login(dialog, "mario", "sbagliata")
        // Wrong credentials reach the server, so the failure text arrives only after the reply.
        waitFor { error.text.toString() == activity.getString(R.string.login_failed) }
        login(dialog, "mario", "rossi123")
        waitFor { activity.findViewById<View>(R.id.deposit_button).visibility == View.VISIBLE }
        // A successful login dismisses and removes the dialog.
        assertEquals(null, dialogFragment(activity, "LoginDialog"))
    }

    @Test
    fun accountInfoShowsTheBalancesAndLogsOut() {
        // When logged in, the access button opens AccountInfoDialog instead of the login dialog.
        val activity = loggedIn()
        activity.findViewById<View>(R.id.access_button).performClick()
        val rows = { dialogFragment(activity, "AccountInfoDialog")?.view?.findViewById<ViewGroup>(R.id.balance_info_container) }
        val amounts = { (0 until (rows()?.childCount ?: 0)).map { rows()!!.getChildAt(it).findViewById<TextView>(R.id.balance_amount).text.toString() } }
        // The three balance rows come from the server data, in this order; the first, 520, is the
        // sum of the other two, 500 + 20.
        waitFor { amounts() == listOf(520.0, 500.0, 20.0).map { FormatterService.formatCurrencyWithSymbol(it) } }
        val view = dialogFragment(activity, "AccountInfoDialog")!!.requireView()
        click(view.findViewById(R.id.logout_button))
        // click idles the looper, so logout has already hidden the deposit button when this line
        // runs.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.deposit_button).visibility)
    }

    @Test
    fun depositAndWithdrawOpenTheServersLinksFullScreen() {
        val activity = loggedIn()
        activity.findViewById<View>(R.id.deposit_button).performClick()
        // peek waits without consuming the intent, which is then taken by the next line.
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val deposit = shadowOf(app).nextStartedActivity
        assertTrue(deposit.getStringExtra("WEBVIEW_FULLSCREEN_URL_KEY")!!.startsWith("${server.baseUrl}/pages/ricarica"))
        // The intent is replayed into WebviewFullScreen to check that its close button finishes
        // the activity.
        val webview = Robolectric.buildActivity(WebviewFullScreen::class.java, deposit).setup().get()
        webview.findViewById<View>(R.id.close_webview).performClick()
        assertTrue(webview.isFinishing)

        // The withdraw link is fetched straight from the view model instead of through a button.
        ViewModelProvider(activity).get(AuthenticationViewModel::class.java).getWithdrawUrl()
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        assertTrue(shadowOf(app).nextStartedActivity.getStringExtra("WEBVIEW_FULLSCREEN_URL_KEY")!!.startsWith("${server.baseUrl}/pages/prelievo"))
    }
}
