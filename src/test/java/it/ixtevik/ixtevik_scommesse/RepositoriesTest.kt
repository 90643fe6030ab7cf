/*
 * Calls each AccountRepository, BetslipRepository and UpdateRepository method against the local
 * server and checks the parsed answers. The calls follow one flow: authenticate and set the token,
 * place bets, take partial and total cashouts with both request versions, then make and recall
 * reservations. Each step reuses the ticket or code the previous one returned. Rx results are
 * awaited with a TestObserver while AppHost.waitFor drives the main looper.
 */
package it.ixtevik.ixtevik_scommesse

import bettingserver.BettingServer
import io.reactivex.Flowable
import io.reactivex.Single
import it.ixtevik.ixtevik_scommesse.AppHost.waitFor
import it.ixtevik.ixtevik_scommesse.api.model.BetslipMultipleBetGame
import it.ixtevik.ixtevik_scommesse.api.model.BetslipMultipleBetRequestV2
import it.ixtevik.ixtevik_scommesse.api.model.BetslipMultipleReserveRequest
import it.ixtevik.ixtevik_scommesse.api.model.BetslipReservationType
import it.ixtevik.ixtevik_scommesse.api.model.BetslipSystemBetGame
import it.ixtevik.ixtevik_scommesse.api.model.BetslipSystemBetRequestV2
import it.ixtevik.ixtevik_scommesse.api.model.BetslipSystemBetRow
import it.ixtevik.ixtevik_scommesse.api.model.BetslipSystemReserveRequest
import it.ixtevik.ixtevik_scommesse.api.model.CashoutOffertaRequest
import it.ixtevik.ixtevik_scommesse.api.model.CashoutParzialeRequest
import it.ixtevik.ixtevik_scommesse.api.model.CashoutParzialeRequestV2
import it.ixtevik.ixtevik_scommesse.api.model.CashoutTotaleRequest
import it.ixtevik.ixtevik_scommesse.api.model.CashoutTotaleRequestV2
import it.ixtevik.ixtevik_scommesse.data.source.AccountRepository
import it.ixtevik.ixtevik_scommesse.data.source.BetslipRepository
import it.ixtevik.ixtevik_scommesse.data.source.UpdateRepository
import it.ixtevik.ixtevik_scommesse.data.source.remote.ApiClientService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class RepositoriesTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own server, stopped in
     * tearDown.
     */
    private val server: BettingServer = AppHost.startServer()
    private val api = ApiClientService(RuntimeEnvironment.getApplication())
    private val accounts = AccountRepository(api)
    private val betslip = BetslipRepository(api)

    @After
    fun tearDown() = server.stop()

    /**
     * Waits for a value or an error, then fails on any error, so a server failure shows as an
     * assertion rather than a timeout.
     */
    private fun <T> Single<T>.await(): T {
        val observer = test()
        waitFor { observer.valueCount() + observer.errorCount() > 0 }
        return observer.assertNoErrors().values()[0]
    }

    /**
     * Only the first emission of a Flowable is awaited.
     */
    private fun <T> Flowable<T>.await(): T = firstOrError().await()

    /**
     * The selection id is the game id and outcome joined by a dash, for example "1003-1".
     */
    private fun game(gameId: String, outcome: String, odd: Double) = BetslipSystemBetGame(gameId, null, null, "$gameId-$outcome", outcome, odd, false)

    /**
     * One game at odd 2.10 with stake "4.00"; the server's AAMS ticket for the placed bet is
     * returned.
     */
    private fun multipleBet(): String {
        val games = listOf(BetslipMultipleBetGame("1001", null, null, "1001-1", "1", 2.10))
        return betslip.multipleBet(BetslipMultipleBetRequestV2(UUID.randomUUID(), "4.00", null, null, null, games, false, false)).await().ticketAAMS!!
    }

    private fun offer(ticket: String) = accounts.getCashoutOfferta(CashoutOffertaRequest(UUID.randomUUID(), ticket)).await()

    @Test
    fun everyRepositoryCallReachesTheServerAndParsesItsAnswer() {
        // The update version comes from the server's data file.
        assertEquals("8.5.0", UpdateRepository(api).getUpdateVersion().await().version)
        // The token set here authorizes every later call on the shared client.
        api.setToken(accounts.authenticate("mario", "rossi123").await().token)
        assertEquals(520.0, accounts.getProfile().await().accountBalance!!, 0.001)
        assertTrue(accounts.getLinkRicariche().await().linkRicarica!!.startsWith(server.baseUrl))
        assertTrue(accounts.getLinkPrelievi().await().linkPrelievo!!.startsWith(server.baseUrl))

        val ticket = multipleBet()
        // The stake sent as the text "4.00" comes back as the number 4.0.
        assertEquals(4.0, accounts.getBet(null, ticket).await().stake!!, 0.001)
        assertEquals(ticket, accounts.getBetFromUrl("${server.baseUrl}/scommessa/$ticket").await().ticketAAMS)
        assertEquals(ticket, accounts.getBets(null, 1, 1).await().bets!!.first().ticketAAMS)

        val systemGames = listOf(game("1003", "1", 1.95), game("1005", "X", 3.10), game("2002", "1", 1.60))
        // One row of size 2 over three games, with 3 combinations at 1.0 each, since three games
        // give three pairs.
        val systemRequest = BetslipSystemBetRequestV2(UUID.randomUUID(), null, null, null, listOf(BetslipSystemBetRow(2, 3, 1.0)), systemGames, false, false)
        assertEquals("Sistema", accounts.getBet(null, betslip.systemBet(systemRequest).await().ticketAAMS!!).await().type)

        var offer = offer(ticket)
        // The version 1 partial cashout takes numbers: half of the offer and half of the potential
        // win. Its answer carries the ticket that the next steps use.
        val partialV1 = accounts.cashoutParziale(CashoutParzialeRequest(UUID.randomUUID(), ticket, offer.offertaCashout!! / 2, 2.0, offer.vincitaPotenziale!! / 2, 2.0)).await()
        offer = offer(partialV1.ticketAAMS!!)
        // The version 2 total cashout takes the amount as text with two decimals.
        accounts.cashoutTotaleV2(CashoutTotaleRequestV2(UUID.randomUUID(), partialV1.ticketAAMS, "%.2f".format(offer.offertaCashout))).await()
        // After a total cashout, the ticket's status reads "Cashout".
        assertEquals("Cashout", accounts.getBet(null, partialV1.ticketAAMS!!).await().status)

        val second = multipleBet()
        offer = offer(second)
        // The version 2 partial cashout sends every amount as text, halving the offer and
        // potential win as in version 1.
        val partialV2 = accounts.cashoutParzialeV2(CashoutParzialeRequestV2(UUID.randomUUID(), second, "2.00", "2.00",
            "%.2f".format(offer.offertaCashout!! / 2), "%.2f".format(offer.vincitaPotenziale!! / 2))).await()
        // The version 1 total cashout takes the offer as a number.
        accounts.cashoutTotale(CashoutTotaleRequest(UUID.randomUUID(), partialV2.ticketAAMS, offer(partialV2.ticketAAMS!!).offertaCashout)).await()

        val reserved = betslip.multipleReserve(BetslipMultipleReserveRequest("2.00", listOf(BetslipMultipleBetGame("1001", null, null, "1001-X", "X", 3.20)))).await()
        // Recalling a reservation code gives back the type it was made with.
        assertEquals(BetslipReservationType.multiple, betslip.callReservation(reserved.reservationCode!!).await().type)
        val reservedSystem = betslip.systemReserve(BetslipSystemReserveRequest(listOf(BetslipSystemBetRow(2, 3, 1.0)), systemGames)).await()
        // A recalled system reservation returns the same selection ids in the same order.
        assertEquals(systemGames.map { it.selectionId }, betslip.callReservation(reservedSystem.reservationCode!!).await().games!!.map { it.selectionId })
        // A random bet holds three games.
        assertEquals(3, betslip.randomBet().await().games!!.size)
    }
}
