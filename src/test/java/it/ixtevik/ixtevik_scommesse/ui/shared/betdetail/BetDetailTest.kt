package it.ixtevik.ixtevik_scommesse.ui.shared.betdetail

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.databinding.DataBindingUtil
import bettingserver.BettingServer
import it.ixtevik.ixtevik_scommesse.R
import it.ixtevik.ixtevik_scommesse.api.AccountApi
import it.ixtevik.ixtevik_scommesse.api.model.*
import it.ixtevik.ixtevik_scommesse.data.source.AccountRepository
import it.ixtevik.ixtevik_scommesse.data.source.remote.ApiClientService
import it.ixtevik.ixtevik_scommesse.databinding.FragmentBetDetailBinding
import it.ixtevik.ixtevik_scommesse.ui.shared.loading.LoadingViewModel
import it.ixtevik.ixtevik_scommesse.util.AlertService
import it.ixtevik.ixtevik_scommesse.util.ConfigurationManager
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.util.UUID

/** J16 and J18 against the server stand-in: the bet detail's view model, binding and cash-out handler. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BetDetailTest {
    private val server = BettingServer(8089, File("stubs/server/data.json"))
    private lateinit var api: ApiClientService
    private lateinit var vm: BetDetailViewModel
    private lateinit var b: FragmentBetDetailBinding

    private fun until(what: String, cond: () -> Boolean) {
        repeat(200) { if (cond()) return; Thread.sleep(20); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }
        fail(what)
    }

    @Before fun setUp() {
        // Other checkouts on this machine may hold the app's port for a while: wait for it.
        for (i in 1..600) try { server.start(); break } catch (e: java.net.BindException) { Thread.sleep(200) }
        val app = RuntimeEnvironment.getApplication()
        com.jakewharton.threetenabp.AndroidThreeTen.init(app)
        api = ApiClientService(app)
        api.setToken(api.createService(AccountApi::class.java).pOSTAuthenticate(AccountAuthenticateRequest("mario", "rossi123")).blockingGet().token)
        val config = ConfigurationManager(api)
        config.loadIfNotSet().subscribe()
        until("configuration") { config.betslip != null }
        vm = BetDetailViewModel(app, AlertService(), AccountRepository(api), config)
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        b = DataBindingUtil.inflate(activity.layoutInflater, R.layout.fragment_bet_detail, null, false)
        activity.setContentView(b.root)
        BetDetailCashoutHandler(vm, activity, LoadingViewModel(), activity, b).InitCashoutOptions()
    }

    @After fun tearDown() = server.stop()

    private fun placeBet(): String = api.createService(BetslipApiV2::class.java).postMultipleBet(BetslipMultipleBetRequestV2(UUID.randomUUID(), "10", null, null, null,
        listOf(BetslipMultipleBetGame(selectionId = "1001-1", odd = 2.1), BetslipMultipleBetGame(selectionId = "2002-1", odd = 1.6)), true, false)).blockingGet().ticketAAMS!!

    private fun open(ticket: String): AccountBetResponse {
        vm.loadData(-1, ticket)
        until("bet") { vm.bet.value != null }
        b.footerBetDetail.setAccountBet(vm.bet.value)
        until("binding") { b.footerBetDetail.aamsTicket.text == ticket }
        return vm.bet.value!!
    }

    private fun <T : View> v(id: Int): T = b.elementCashoutDetail.findViewById(id)

    private fun openCashout() {
        v<View>(R.id.cashout_title).performClick()
        until("offer") { v<View>(R.id.cashout_offer).visibility == View.VISIBLE }
    }

    private fun type(amount: String) {
        v<EditText>(R.id.cashout_import).setText(amount)
        v<EditText>(R.id.cashout_import).onEditorAction(EditorInfo.IME_ACTION_DONE)
    }

    private fun cashout(): String {
        v<Button>(R.id.cashout_button).performClick()
        until("cash-out") { v<View>(R.id.cashout_message).visibility == View.VISIBLE }
        return v<TextView>(R.id.cashout_message).text.toString()
    }

    @Test fun j16_placedBetDetail() {
        val bet = open(placeBet())
        assertEquals(listOf("Inter - Milan", "Djokovic - Zverev"), bet.games!!.map { it.gameName })
        assertEquals("In Corso", b.footerBetDetail.betStatus.text)
        assertEquals("Importo: 10,00 €", b.footerBetDetail.betStake.text)
        assertEquals("Vincita potenziale: 33,60 €", b.footerBetDetail.betWin.text)
    }

    @Test fun j18_totalCashout() {
        open(placeBet())
        openCashout()
        assertEquals("10,00", v<EditText>(R.id.cashout_import).text.toString())
        assertTrue(cashout().startsWith("Cashout totale avvenuto con successo"))
        assertEquals(View.GONE, v<View>(R.id.cashout_container).visibility)
    }

    @Test fun j18_partialCashoutAndRefusedAmount() {
        open(placeBet())
        openCashout()
        type("3,30")
        assertEquals("L'importo di cashout deve essere multiplo di 0,50 €. Un valore ammissibile è 3,00 € ", ShadowToast.getTextOfLatestToast())
        assertFalse(v<Button>(R.id.cashout_button).isEnabled)
        type("4,00")
        assertTrue(v<Button>(R.id.cashout_button).isEnabled)
        assertTrue(cashout().contains("Nuovo Ticket emesso"))
    }
}
