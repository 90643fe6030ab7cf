/*
 * Drives MainActivity under Robolectric against the BettingServer from AppHost. setUp waits out
 * the splash screen and then logs in as mario through the login dialog. Each test first places a
 * multiple through its own ApiClientService and opens BetDetailFragment for that ticket inside the
 * betslip tab's NavHostFragment. The helpers act on the detail's cash-out section and its ticket
 * export, and always wait for a view or a toast to change, because replies arrive asynchronously.
 * The expected figures follow from Book: a stake of 10 € at odds 2.1 × 1.6 = 3.36 gives a
 * potential win of 33.60 €.
 */
package it.ixtevik.ixtevik_scommesse.ui.shared.betdetail

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.NavHostFragment
import bettingserver.BettingServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import it.ixtevik.ixtevik_scommesse.AppHost
import it.ixtevik.ixtevik_scommesse.AppHost.waitFor
import it.ixtevik.ixtevik_scommesse.MainActivity
import it.ixtevik.ixtevik_scommesse.R
import it.ixtevik.ixtevik_scommesse.api.AccountApi
import it.ixtevik.ixtevik_scommesse.api.model.*
import it.ixtevik.ixtevik_scommesse.data.source.remote.ApiClientService
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.util.UUID

/** Through MainActivity against the server stand-in: a placed bet's detail, its ticket export and cash-out. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the exported ticket is drawn for real
@RunWith(RobolectricTestRunner::class)
class BetDetailTest {
    private lateinit var server: BettingServer
    private lateinit var activity: MainActivity
    private lateinit var nav: NavHostFragment
    /**
     * Set only in openPlacedBet, so v, the cash-out helpers, export and the assertions all depend
     * on that call having run first.
     */
    private lateinit var detail: BetDetailFragment

    @Before fun setUp() {
        server = AppHost.startServer()
        AppHost.installProviders()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The access button is used only after the splash view is GONE.
        waitFor { activity.findViewById<View>(R.id.splash_screen).visibility == View.GONE }
        activity.findViewById<View>(R.id.access_button).performClick()
        waitFor { activity.supportFragmentManager.findFragmentByTag("LoginDialog") != null }
        // The dialog's view is found by its fragment tag, and the test waits until the dialog has
        // been added.
        val login = (activity.supportFragmentManager.findFragmentByTag("LoginDialog") as DialogFragment).requireView()
        login.findViewById<EditText>(R.id.login_username).setText("mario")
        login.findViewById<EditText>(R.id.login_password).setText("rossi123")
        login.findViewById<View>(R.id.login_button).performClick()
        // Dismissal of the dialog is taken as the sign that login has finished.
        waitFor { activity.supportFragmentManager.findFragmentByTag("LoginDialog") == null }
    }

    @After fun tearDown() = server.stop()

    /**
     * Places a multiple of 10 € as another client of the same account would, and opens its detail from the betslip tab;
     * with [firstFetchFails], the server is down when the detail first asks for the bet.
     */
    private fun openPlacedBet(firstFetchFails: Boolean = false): String {
        val api = ApiClientService(activity)
        // Gets a separate token for the same account, so the bet is placed outside the activity's
        // own session.
        api.setToken(api.createService(AccountApi::class.java).pOSTAuthenticate(AccountAuthenticateRequest("mario", "rossi123")).blockingGet().token)
        // These odds match the server's current ones, so Book.check accepts both selections.
        val games = listOf(BetslipMultipleBetGame(selectionId = "1001-1", odd = 2.1), BetslipMultipleBetGame(selectionId = "2002-1", odd = 1.6))
        val ticket = api.createService(BetslipApiV2::class.java)
            .postMultipleBet(BetslipMultipleBetRequestV2(UUID.randomUUID(), "10", null, null, null, games, true, false)).blockingGet().ticketAAMS!!
        val tabs = activity.findViewById<BottomNavigationView>(R.id.nav_view)
        tabs.selectedItemId = R.id.navigation_betslip
        waitFor { activity.supportFragmentManager.primaryNavigationFragment?.tag == "bottomNavigation#4" }
        nav = activity.supportFragmentManager.primaryNavigationFragment as NavHostFragment
        // Stopping the server before navigating makes the detail's first request for the bet fail.
        // The Book lives in the server object, so the placed bet survives the restart.
        if (firstFetchFails) server.stop()
        // Only the aamsTicket argument names the placed bet.
        nav.navController.navigate(R.id.bet_detail_fragment, bundleOf("betId" to -1L, "aamsTicket" to ticket, "url" to ""))
        if (firstFetchFails) {
            // The view model's log entry shows that the failed fetch has happened; start then
            // opens a new HttpServer on the same port.
            waitFor { ShadowLog.getLogsForTag("BetDetailViewModel").isNotEmpty() }
            server.start()
            // Back on the tab, the detail's view is made again and asks for the bet once more.
            tabs.selectedItemId = R.id.navigation_home
            // Detaching the tab's host destroys the detail's view, so selecting the tab again
            // rebuilds it and the bet is fetched once more.
            waitFor { nav.isDetached }
            tabs.selectedItemId = R.id.navigation_betslip
        }
        // The fragment is taken only once its swipe-refresh view is VISIBLE.
        waitFor { (nav.childFragmentManager.primaryNavigationFragment as? BetDetailFragment)?.binding?.myBetDetailSwiperefresh?.visibility == View.VISIBLE }
        detail = nav.childFragmentManager.primaryNavigationFragment as BetDetailFragment
        // The footer showing the ticket means the bet itself has loaded.
        waitFor { detail.binding.footerBetDetail.aamsTicket.text == ticket }
        return ticket
    }

    /**
     * Looks views up only inside the cash-out section of the detail.
     */
    private fun <T : View> v(id: Int): T = detail.binding.elementCashoutDetail.findViewById(id)

    private fun openCashout() {
        // The offer view becomes VISIBLE once the title has been clicked and the offer has
        // arrived.
        v<View>(R.id.cashout_title).performClick()
        waitFor { v<View>(R.id.cashout_offer).visibility == View.VISIBLE }
    }

    private fun type(amount: String) {
        v<EditText>(R.id.cashout_import).setText(amount)
        // The Done action makes the fragment check the amount. The toast asserted in
        // partialCashoutAndRefusedAmount follows it.
        v<EditText>(R.id.cashout_import).onEditorAction(EditorInfo.IME_ACTION_DONE)
    }

    private fun cashout(): String {
        v<Button>(R.id.cashout_button).performClick()
        // The message view turning VISIBLE marks the server's reply to the cash-out.
        waitFor { v<View>(R.id.cashout_message).visibility == View.VISIBLE }
        return v<TextView>(R.id.cashout_message).text.toString()
    }

    private fun export(result: Int) {
        detail.binding.navBar.rightButton.performClick()
        val request = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf(WRITE_EXTERNAL_STORAGE), request.requestedPermissions)
        // The permission is granted in the shadow application only for a granted result. The
        // result is then delivered to the activity as the system would deliver it.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(activity.application).grantPermissions(WRITE_EXTERNAL_STORAGE)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
        // Both outcomes end in a toast, so the test waits for one.
        waitFor { ShadowToast.getTextOfLatestToast() != null }
    }

    @Test fun placedBetDetail() {
        openPlacedBet(firstFetchFails = true)
        val footer = detail.binding.footerBetDetail
        // Two rows, one for each game placed in openPlacedBet.
        assertEquals(2, detail.binding.betDetailRecyclerview.adapter!!.itemCount)
        assertEquals("Inter - Milan", detail.binding.betDetailRecyclerview.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.game_name).text)
        assertEquals("In Corso", footer.betStatus.text)
        assertEquals("Importo: 10,00 €", footer.betStake.text)
        // 10 × 3.36 = 33.60, shown in the Italian format.
        assertEquals("Vincita potenziale: 33,60 €", footer.betWin.text)
        assertEquals(View.GONE, footer.systemBetMaxWin.visibility)
        // Book offers cash-out only on open multiples, and this bet is one.
        assertEquals(View.VISIBLE, detail.binding.elementCashoutDetail.visibility)
        // Each tab keeps its own back stack.
        val tabs = activity.findViewById<BottomNavigationView>(R.id.nav_view)
        tabs.selectedItemId = R.id.navigation_home
        tabs.selectedItemId = R.id.navigation_betslip
        // Coming back to the betslip tab reopens the detail rather than the betslip screen.
        waitFor { nav.navController.currentDestination?.id == R.id.bet_detail_fragment }
        detail.binding.navBar.backButton.performClick()
        waitFor { nav.navController.currentDestination?.id == R.id.betslip_fragment }
    }

    @Test fun ticketExportedWhenAllowed() {
        val ticket = openPlacedBet()
        val png = ByteArrayOutputStream()
        // The shadow resolver gives the first inserted row the uri ending in /1, so the exported
        // image is written into png.
        shadowOf(activity.contentResolver).registerOutputStream(Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/1"), png)
        export(PackageManager.PERMISSION_GRANTED)
        assertEquals(activity.getString(R.string.ticket_export_success), ShadowToast.getTextOfLatestToast())
        val row = shadowOf(activity.contentResolver).insertStatements.single()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.uri)
        assertEquals("$ticket.png", row.contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        assertEquals("DCIM/Tickets", row.contentValues.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        // A PNG file begins with one byte followed by the letters "PNG".
        assertEquals("PNG", String(png.toByteArray(), 1, 3))
    }

    @Test fun ticketNotExportedWhenRefused() {
        openPlacedBet()
        export(PackageManager.PERMISSION_DENIED)
        assertEquals(activity.getString(R.string.ticket_export_denied), ShadowToast.getTextOfLatestToast())
        // When permission is refused, nothing is inserted into MediaStore.
        assertTrue(shadowOf(activity.contentResolver).insertStatements.isEmpty())
    }

    @Test fun totalCashout() {
        openPlacedBet()
        openCashout()
        // The amount field starts at the bet's stake.
        assertEquals("10,00", v<EditText>(R.id.cashout_import).text.toString())
        assertTrue(cashout().startsWith("Cashout totale avvenuto con successo"))
        // After a total cash-out the section is hidden.
        assertEquals(View.GONE, v<View>(R.id.cashout_container).visibility)
    }

    @Test fun partialCashoutAndRefusedAmount() {
        openPlacedBet()
        openCashout()
        type("3,30")
        // 3,30 is not a multiple of 0,50, so the nearest lower multiple, 3,00, is suggested and
        // the button stays disabled.
        assertEquals("L'importo di cashout deve essere multiplo di 0,50 €. Un valore ammissibile è 3,00 € ", ShadowToast.getTextOfLatestToast())
        assertFalse(v<Button>(R.id.cashout_button).isEnabled)
        type("4,00")
        assertTrue(v<Button>(R.id.cashout_button).isEnabled)
        // Book.cashoutPartial puts the rest of the stake on a new ticket, and the message reports
        // it.
        assertTrue(cashout().contains("Nuovo Ticket emesso"))
    }
}
