/*
 * Exercises BetslipViewModel against the local BettingServer from AppHost, through a real
 * ApiClientService, with Robolectric supplying the Application. setUp waits for the betslip
 * configuration before building the view model, so every test starts from loaded settings. Tests
 * add or remove selections through pick and read the view model's LiveData values for multiples
 * and systems. They also place bets, reserve and recall them, and ask for random bets, checking
 * the results against what the server's Book holds. The server is stopped after each test.
 */
package it.ixtevik.ixtevik_scommesse.ui.betslip

import android.app.Application
import it.ixtevik.ixtevik_scommesse.AppHost
import it.ixtevik.ixtevik_scommesse.AppHost.waitFor
import it.ixtevik.ixtevik_scommesse.api.model.BetslipReservationType
import it.ixtevik.ixtevik_scommesse.api.model.BetslipSystemBetGame
import it.ixtevik.ixtevik_scommesse.data.source.BetslipRepository
import it.ixtevik.ixtevik_scommesse.data.source.remote.ApiClientService
import it.ixtevik.ixtevik_scommesse.util.AlertService
import it.ixtevik.ixtevik_scommesse.util.ConfigurationManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BetslipViewModelTest {

    /**
     * Started once per test instance, since JUnit builds a new instance for each test, and stopped
     * in tearDown.
     */
    private val server = AppHost.startServer()
    private val app = RuntimeEnvironment.getApplication()
    private val api = ApiClientService(app)
    private val config = ConfigurationManager(api)
    private val alertService = AlertService()
    /**
     * Subscribed before any step runs, so every alert raised during a test is recorded;
     * placedBetsGiveTheirTicket counts them.
     */
    private val alerts = alertService.alerts.test()
    private lateinit var vm: BetslipViewModel

    @Before
    fun setUp() {
        config.loadIfNotSet().subscribe()
        // The view model is built only after config.betslip is present, so it is handed a
        // configuration that has already loaded.
        waitFor { config.betslip != null }
        vm = BetslipViewModel(app, BetslipRepository(api), config, alertService)
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Text before the '-' becomes the first argument and text after it the fifth, and the whole id
     * is the fourth: "1003-X" gives "1003" and "X". Calling it again with the same id removes that
     * selection.
     */
    private fun pick(id: String, odd: Double) = vm.toggleSelection(
        BetslipSystemBetGame(id.substringBefore('-'), "Game", "1X2", id, id.substringAfter('-'), odd))

    /** Inter 1 fixed, Napoli 1 and X, Djokovic 1; the system's first row at 1.00, the second at its default 2.00. */
    private fun system() {
        pick("1001-1", 2.10); pick("1003-1", 1.95); pick("1003-X", 3.50); pick("2002-1", 1.60)
        // Game 1001 becomes the fixed game, while 1003, with two selections, and 2002 stay free.
        vm.setFixed("1001")
        vm.system.value!!.first[0].setStake(1.0)
    }

    @Test
    fun multipleTakesStakeTimesOdds() {
        pick("1001-1", 2.10); pick("1003-1", 1.95)
        // Before any stake is set, the multiple uses 2.0.
        assertEquals(2.0 * 2.10 * 1.95, vm.multiple.value!!.potentialWin, 1e-9)
        vm.multiple.value!!.setStake(5.0)
        assertEquals(5.0 * 2.10 * 1.95, vm.multiple.value!!.potentialWin, 1e-9)

        // Picking a selection already on the slip removes it, leaving only 1003-1.
        pick("1001-1", 2.10)
        assertEquals(listOf("1003-1"), vm.bets.value!!.map { it.selectionId })
        vm.clearAll()
        // recallLast brings back the cleared slip, so the one remaining game, 1003, is grouped
        // again.
        assertTrue(vm.bets.value!!.isEmpty() && vm.recallLast())
        assertEquals(1, vm.betsByGame.value!!.size)
    }

    @Test
    fun systemCombinesFixedGamesAndSeveralSelections() {
        system()
        assertTrue(vm.forceSystem && vm.isSystem)
        val (rows, result) = vm.system.value!!
        // The free games are 1003, with two selections, and 2002. Size 1 gives 2 + 1 = 3
        // combinations and size 2 gives 2 × 1 = 2. The stake is 3 × 1.00 + 2 × 2.00 = 7.00.
        assertEquals(listOf(Triple(1, 3, 1.0), Triple(2, 2, 2.0)), rows.map { Triple(it.size, it.combinations, it.stake) })
        assertEquals(7.0, result.stake, 1e-9)
        // The smallest combination is the fixed 2.10 with 2002's 1.60, at the 1.00 stake: 3.36.
        assertEquals(2.10 * 1.60, result.minPotentialWin, 1e-9)
        assertEquals(2 * 2.10 * 3.50 * 1.60, result.maxPotentialWin, 1e-9)
        // Row 1 at its best odds gives 7.35 + 3.36, and row 2 gives 23.52, for 34.23 in all. The
        // server stores this figure as potentialMaxWin.
        assertEquals(2.10 * 3.50 + 2.10 * 1.60 + 2 * 2.10 * 3.50 * 1.60, result.totalPotentialWin, 1e-9)

        // Calling setFixed again frees 1001, leaving three free games. That gives 1 + 2 + 1 = 4
        // combinations for size 1, 2 + 1 + 2 = 5 for size 2, and 2 for size 3.
        vm.setFixed("1001")
        assertEquals(listOf(1 to 4, 2 to 5, 3 to 2), vm.system.value!!.first.map { it.size to it.combinations })
    }

    @Test
    fun placedBetsGiveTheirTicket() {
        // Logs in on the Book directly and gives the token to the api, keeping the account so
        // placed bets can be looked up.
        val account = server.book.tokens[server.book.login("mario", "rossi123").also { api.setToken(it) }]!!
        pick("1001-1", 2.10)
        vm.placeMultipleBet(vm.multiple.value!!, CartProcessingDialog(app))
        assertTrue(vm.betIsPending)
        waitFor { vm.betSuccess.value != null }
        // betSuccess carries the ticket, which Book.bet matches without regard to case when no id
        // is given.
        assertEquals(2.0, server.book.bet(account, null, vm.betSuccess.value).stake, 0.0)

        vm.clearAll()
        system()
        vm.placeSystemBet(vm.system.value!!.second, CartProcessingDialog(app))
        waitFor { !vm.betIsPending }
        val bet = server.book.bet(account, null, vm.betSuccess.value!!).json()
        // Book rounds to two decimals, so these are the 7.00, 3.36 and 34.23 worked out in
        // systemCombinesFixedGamesAndSeveralSelections.
        assertEquals(listOf(7.0, 3.36, 34.23), listOf(bet["stake"], bet["potentialMinWin"], bet["potentialMaxWin"]))

        vm.clearAll()
        // The server's odd is 2.10, so Book.check refuses the bet with "Quota variata". That
        // message reaches alertService as the only alert.
        pick("1001-1", 2.00)
        vm.placeMultipleBet(vm.multiple.value!!, CartProcessingDialog(app))
        waitFor { alerts.valueCount() == 1 }
        assertTrue(alerts.values()[0].second.startsWith("Quota variata"))
    }

    @Test
    fun reservationIsFoundAgainByItsCode() {
        system()
        val games = vm.bets.value!!.map { it.selectionId to (it.fixed == true) }
        // Book.reserve keeps the games, their fixed flags and the row stakes under the code
        // returned in reserveSuccess.
        vm.reserveSystemBet(vm.system.value!!.second)
        waitFor { vm.reserveSuccess.value != null }
        vm.clearAll()
        vm.callReservation(vm.reserveSuccess.value!!)
        waitFor { vm.callReservationSuccess.value != null }
        assertEquals(BetslipReservationType.system, vm.callReservationSuccess.value!!.type)
        assertEquals(games, vm.bets.value!!.map { it.selectionId to (it.fixed == true) })
        // The row stakes come back from the reservation, not from the defaults.
        assertEquals(listOf(1.0, 2.0), vm.system.value!!.first.map { it.stake })
    }

    @Test
    fun randomBetFillsTheBetslip() {
        vm.randomBet()
        assertTrue(vm.callRandomBetPending)
        waitFor { vm.randomBetSuccess.value != null }
        // Book.randomBet sends up to three games, drawn from open events that are not live,
        // together with rules.minStake as the stake.
        assertEquals(3, vm.bets.value!!.size)
        assertEquals(2.0, vm.multiple.value!!.stake, 0.0)
    }
}
