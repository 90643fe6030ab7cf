/*
 * Drives the betslip tab of MainActivity against the local server: filling it from reservations
 * and random bets, recomputing totals, switching between multiple and system, placing and
 * reserving. Selections enter through the betslip view model, as the sportbook screens would add
 * them. Results are read from views, the view model and server.book. The server and an unstarted
 * controller are made when the instance is built; setUp installs providers before setup() creates
 * the activity, and tearDown stops both.
 */
package it.ixtevik.ixtevik_scommesse.ui.betslip

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import it.ixtevik.ixtevik_scommesse.AppHost
import it.ixtevik.ixtevik_scommesse.AppHost.waitFor
import it.ixtevik.ixtevik_scommesse.MainActivity
import it.ixtevik.ixtevik_scommesse.R
import it.ixtevik.ixtevik_scommesse.SharedPreferencesManager
import it.ixtevik.ixtevik_scommesse.api.model.BetslipSystemBetGame
import it.ixtevik.ixtevik_scommesse.util.FormatterService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The betslip tab in MainActivity, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class BetslipTabTest {

    /**
     * Each test instance starts its own server and builds, but does not yet start, the activity.
     */
    private val server = AppHost.startServer()
    private val controller = Robolectric.buildActivity(MainActivity::class.java)
    /**
     * Getters, because the activity and its view model are read again after setup.
     */
    private val activity get() = controller.get()
    private val vm get() = activity.betslipViewModel

    @Before
    fun setUp() {
        AppHost.installProviders()
        controller.setup()
        waitFor { view(R.id.splash_screen).visibility == View.GONE }
    }

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
        server.stop()
    }

    private fun view(id: Int): View = activity.findViewById(id)

    /**
     * waitFor { true } still idles the looper once, so the click's posted work has run before the
     * next line.
     */
    private fun click(view: View) {
        view.performClick()
        waitFor { true }
    }

    private fun type(id: Int, text: String) {
        (view(id) as EditText).setText(text)
        waitFor { true }
    }

    /** As the sportbook's screens would. */
    private fun pick(id: String, odd: Double) =
        vm.toggleSelection(BetslipSystemBetGame(id.substringBefore('-'), "Game", "1X2", id, id.substringAfter('-'), odd))

    /**
     * Waits until the betslip fragment's layout is present, since tab navigation is posted.
     */
    private fun openBetslip() {
        (view(R.id.nav_view) as BottomNavigationView).selectedItemId = R.id.navigation_betslip
        waitFor { activity.findViewById<View?>(R.id.fragment_betslip_linear_layout) != null }
    }

    @Test
    fun emptyCartPanelFillsTheBetslip() {
        openBetslip()
        click(view(R.id.button_recall_selection))
        // Recalling with an empty code field shows a toast instead of sending a request.
        assertEquals(activity.getString(R.string.NO_BETSLIP_SELECTION_FOUND), ShadowToast.getTextOfLatestToast())

        // A system row of size 1 with 2 combinations at 1.0 each; the server returns the code to
        // recall.
        val code = server.book.reserve("system", mapOf("games" to listOf("1001-1", "2002-1").map { mapOf("selectionId" to it) },
            "rows" to listOf(mapOf("size" to 1, "combinations" to 2, "stake" to 1.0))))["reservationCode"] as String
        // The code is typed in lowercase and still recalls the reservation.
        type(R.id.reservation_submited, code.lowercase())
        click(view(R.id.button_submit_reservation))
        waitFor { vm.bets.value!!.size == 2 }
        // The system stake is combinations × row stake: 2 × 1.0 = 2.0.
        assertEquals(2 * 1.0, vm.system.value!!.second.stake, 0.0)
        // A system reservation opens the system bar.
        assertEquals(View.VISIBLE, view(R.id.system_button_bottom_bar).visibility)

        vm.clearAll()
        val multiple = server.book.reserve("multiple", mapOf("stake" to 5.0,
            "games" to listOf("1001-1", "2002-1").map { mapOf("selectionId" to it) }))["reservationCode"] as String
        type(R.id.reservation_submited, multiple)
        click(view(R.id.button_submit_reservation))
        waitFor { vm.bets.value!!.size == 2 }
        // After switching this two-game multiple to system, the system stake is 2.0.
        click(view(R.id.system_button))
        assertEquals(2.0, vm.system.value!!.second.stake, 0.0)

        vm.clearAll()
        click(view(R.id.button_random_bet))
        waitFor { vm.bets.value!!.size == 3 }
        // Three random games open the multiple bar and list three rows.
        assertEquals(View.VISIBLE, view(R.id.multiple_button_bottom_bar).visibility)
        assertEquals(3, (view(R.id.betslip_recyclerview) as RecyclerView).adapter!!.itemCount)
    }

    @Test
    fun editingTheBetslipRecomputesItsTotals() {
        pick("1001-1", 2.10); pick("1003-1", 1.95)
        openBetslip()
        type(R.id.current_stake, "5")
        // The potential win is stake × odds: 5 × 2.10 × 1.95 = 20.475, formatted with the symbol.
        assertEquals(activity.getString(R.string.vp, FormatterService.formatCurrencyWithSymbol(5 * 2.10 * 1.95)), (view(R.id.toolbar_bottom_textview) as TextView).text.toString())
        // The tab badge counts the two selections.
        assertEquals(2, (view(R.id.nav_view) as BottomNavigationView).getBadge(R.id.navigation_betslip)!!.number)
        click(view(R.id.no_accept_odd_variation))
        // Refusing odd changes stores "f" in the preferences.
        assertEquals("f", SharedPreferencesManager(activity).getOddVariationAccept())

        click(view(R.id.system_button))
        type(R.id.system_row_stake, "1")
        // With a row stake of 1, the total system stake is 2.0 × 1 + 2.0 = 4.0, and the minimum
        // potential win is 1 × 1.95, the lower odd.
        assertEquals(listOf(2.0 * 1 + 2.0, 1.95), vm.system.value!!.second.run { listOf(stake, minPotentialWin) })
        assertEquals(activity.getString(R.string.vmin, FormatterService.formatCurrencyWithSymbol(1.95)), (view(R.id.toolbar_top_textview) as TextView).text.toString())
        click(view(R.id.fixed_button))
        // After fixing, a single system row is listed.
        assertEquals(1, (view(R.id.systems_recyclerview) as RecyclerView).adapter!!.itemCount)
        click(view(R.id.remove_button))
        // The remove button drops 1001-1, leaving 1003-1.
        assertEquals(listOf("1003-1"), vm.bets.value!!.map { it.selectionId })
        // A second selection of a game in the multiple tab forces the system tab, with its content.
        click(view(R.id.multiple_button))
        pick("1003-X", 3.50)
        // The second outcome of game 1003 moves the list to BetslipSystemAdapter.
        assertTrue((view(R.id.betslip_recyclerview) as RecyclerView).adapter is BetslipSystemAdapter)

        click(view(R.id.clean_cart_button))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Clearing takes the confirmation dialog's positive button; the empty-cart view then
        // shows.
        waitFor { view(R.id.empty_cart).visibility == View.VISIBLE }
    }

    @Test
    @Config(qualifiers = "h800dp")
    fun fixingAndUnfixingAGameKeepsTheSystemStake() {
        pick("1001-1", 2.10); pick("1003-1", 1.95); pick("2002-1", 1.60)
        openBetslip()
        click(view(R.id.system_button))
        val stake = vm.system.value!!.second.stake
        click(view(R.id.fixed_button))
        click(view(R.id.fixed_button))
        // Fixing a game and then unfixing it leaves the system stake as it was.
        assertEquals(stake, vm.system.value!!.second.stake, 0.0)
    }

    @Test
    fun placingAsksForLoginThenOpensTheTicket() {
        pick("1001-1", 2.10)
        openBetslip()
        click(view(R.id.bet_button))
        // Without a session, the bet button opens LoginDialog instead of placing the bet.
        val login = (activity.supportFragmentManager.findFragmentByTag("LoginDialog") as DialogFragment).requireView()
        login.findViewById<EditText>(R.id.login_username).setText("mario")
        login.findViewById<EditText>(R.id.login_password).setText("rossi123")
        click(login.findViewById(R.id.login_button))
        waitFor { activity.supportFragmentManager.findFragmentByTag("LoginDialog") == null }

        // The second press places the bet and navigates to its detail, with the ticket as the
        // aamsTicket argument.
        click(view(R.id.bet_button))
        val nav = (activity.supportFragmentManager.primaryNavigationFragment as NavHostFragment).navController
        waitFor { nav.currentDestination?.id == R.id.bet_detail_fragment }
        val ticket = nav.currentBackStackEntry!!.arguments!!.getString("aamsTicket")
        // The server's single token finds the bet, whose stake is 2.0, and placing it empties the
        // betslip.
        assertEquals(2.0, server.book.bet(server.book.tokens.values.single(), null, ticket).stake, 0.0)
        assertEquals(0, vm.bets.value!!.size)
    }

    @Test
    fun reservingShowsTheCodeAndEmptiesTheBetslip() {
        pick("1001-1", 2.10); pick("2002-1", 1.60)
        openBetslip()
        click(view(R.id.reserve_button))
        // The betslip empties after the reservation, and the dialog's message holds the code.
        waitFor { vm.bets.value!!.isEmpty() }
        val code = (ShadowDialog.getLatestDialog() as ReservationDialog).findViewById<TextView>(android.R.id.message)!!.text.toString()
        // The reservation saved on the server holds both games.
        assertEquals(2, (server.book.reservation(code)["games"] as List<*>).size)
    }
}
