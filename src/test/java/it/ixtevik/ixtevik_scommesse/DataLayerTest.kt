/*
 * Checks the data layer without the UI: formatting and parsing, preference storage, the login
 * length rule, JSON conversion through ApiClientService.moshi and the auth token. Only the last
 * test needs the local server, and it stops it in a finally block. The others run purely inside
 * Robolectric's Application.
 */
package it.ixtevik.ixtevik_scommesse

import android.app.Application
import it.ixtevik.ixtevik_scommesse.api.AccountApi
import it.ixtevik.ixtevik_scommesse.api.model.AccountAuthenticateRequest
import it.ixtevik.ixtevik_scommesse.api.model.AccountBetResponse
import it.ixtevik.ixtevik_scommesse.api.model.CashoutTotaleRequestV2
import it.ixtevik.ixtevik_scommesse.data.source.AccountRepository
import it.ixtevik.ixtevik_scommesse.data.source.remote.ApiClientService
import it.ixtevik.ixtevik_scommesse.exception.AuthenticationMinCharsException
import it.ixtevik.ixtevik_scommesse.ui.shared.authentication.AuthenticationViewModel
import it.ixtevik.ixtevik_scommesse.util.FormatterService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.threeten.bp.OffsetDateTime
import retrofit2.HttpException
import org.threeten.bp.ZoneOffset
import java.util.Locale
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun formatterUsesItalianSeparatorsWhateverTheLocale() {
        // With a US default locale, the Italian separators in the "2" variants must come from the
        // formatter itself, while formatCurrency follows the default and gives "1,234.50".
        Locale.setDefault(Locale.US)
        assertEquals("1.234,50", FormatterService.formatCurrency2(1234.5))
        assertEquals("1.234,50 €", FormatterService.formatCurrencyWithSymbol2(1234.5))
        // parse2 reads dot grouping and comma decimals, so "1.234,50" becomes 1234.5, while parse
        // reads "12.50" with a dot decimal.
        assertEquals(1234.5, FormatterService.parse2("1.234,50"), 0.0)
        assertEquals(12.5, FormatterService.parse("12.50"), 0.0)
        assertEquals("1,234.50", FormatterService.formatCurrency(1234.5))
        // formatString decodes the &apos; entity and maps null to an empty string.
        assertEquals("l'Inter", FormatterService.formatString("l&apos;Inter"))
        assertEquals("", FormatterService.formatString(null))
        assertThrows(java.text.ParseException::class.java) { FormatterService.parse2("abc") }
    }

    @Test
    fun oddVariationFlagsAreKeptInThePreferences() {
        // Before anything is saved, the accept flag reads as an empty string.
        val preferences = SharedPreferencesManager(app)
        assertEquals("", preferences.getOddVariationAccept())
        preferences.saveOddVariationAccept("t")
        preferences.saveOddVariationRemove("f")
        // A fresh manager reads the values back, so the saves reach storage rather than an
        // in-memory copy.
        val reopened = SharedPreferencesManager(app)
        assertEquals("t", reopened.getOddVariationAccept())
        assertEquals("f", reopened.getOddVariationRemove())
    }

    @Test
    fun loginNeedsFourCharactersBeforeAnyRequest() {
        // No server runs in this test, so both failures must come from the length check before any
        // request goes out.
        val api = ApiClientService(app)
        val viewModel = AuthenticationViewModel(AccountRepository(api), api)
        assertThrows(AuthenticationMinCharsException::class.java) { viewModel.login("abc", "password") }
        // The rule applies to the password as well as to the username.
        assertThrows(AuthenticationMinCharsException::class.java) { viewModel.login("mario", "abc") }
    }

    @Test
    fun datesAndUuidsTravelAsIsoText() {
        val id = UUID.fromString("123e4567-e89b-12d3-a456-426614174000")
        // The UUID is written in its canonical text form, and fields keep declaration order, as
        // the exact string compare requires.
        val json = ApiClientService.moshi.adapter(CashoutTotaleRequestV2::class.java).toJson(CashoutTotaleRequestV2(id, "T1", "5,00"))
        assertEquals("""{"transactionId":"123e4567-e89b-12d3-a456-426614174000","ticketAAMS":"T1","importoCashout":"5,00"}""", json)
        val bet = ApiClientService.moshi.adapter(AccountBetResponse::class.java).fromJson("""{"date":"2026-12-16T10:15:30+01:00"}""")!!
        // The parsed value keeps the +01:00 offset instead of converting it to UTC.
        assertEquals(OffsetDateTime.of(2026, 12, 16, 10, 15, 30, 0, ZoneOffset.ofHours(1)), bet.date)
    }

    @Test
    fun theTokenGoesWithEveryRequestWhileItIsSet() {
        val server = AppHost.startServer()
        try {
            val api = ApiClientService(app)
            val accounts = api.createService(AccountApi::class.java)
            // Authenticating needs no token, and the returned token is then set on the client by
            // hand.
            val token = accounts.pOSTAuthenticate(AccountAuthenticateRequest("mario", "rossi123")).blockingGet().token
            // Without a token the profile call gets a non-2xx answer, which Retrofit raises as
            // HttpException.
            assertThrows(HttpException::class.java) { accounts.gETProfile().blockingGet() }
            api.setToken(token)
            // The balance of 520.0 comes from the server's data file.
            assertEquals(520.0, accounts.gETProfile().blockingGet().accountBalance!!, 0.001)
            // Clearing the token with null makes the next profile call fail again.
            api.setToken(null)
            assertThrows(HttpException::class.java) { accounts.gETProfile().blockingGet() }
        } finally {
            server.stop()
        }
    }
}
