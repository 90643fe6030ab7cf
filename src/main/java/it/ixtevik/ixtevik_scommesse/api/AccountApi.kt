package it.ixtevik.ixtevik_scommesse.api

import io.reactivex.Single
import it.ixtevik.ixtevik_scommesse.api.model.AccountAuthenticateRequest
import it.ixtevik.ixtevik_scommesse.api.model.AccountAuthenticateResponse
import it.ixtevik.ixtevik_scommesse.api.model.AccountBetResponse
import it.ixtevik.ixtevik_scommesse.api.model.AccountBetsResponse
import it.ixtevik.ixtevik_scommesse.api.model.AccountLinkPrelievoResponse
import it.ixtevik.ixtevik_scommesse.api.model.AccountLinkRicaricaResponse
import it.ixtevik.ixtevik_scommesse.api.model.AccountProfileResponse
import it.ixtevik.ixtevik_scommesse.api.model.CashoutOffertaResponse
import it.ixtevik.ixtevik_scommesse.api.model.CashoutParzialeRequest
import it.ixtevik.ixtevik_scommesse.api.model.CashoutParzialeResponse
import it.ixtevik.ixtevik_scommesse.api.model.CashoutTotaleRequest
import it.ixtevik.ixtevik_scommesse.api.model.CashoutTotaleResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import java.util.UUID

/**
 * Retrofit endpoints for the account and cashout operations, with paths relative to the client's
 * base URL. Each call returns an RxJava Single: the request is made on subscription, and the
 * Single emits one parsed response or an error. Query parameters default to null, and Retrofit
 * leaves a null query value out of the URL, so gETBet() with no arguments sends neither betId nor
 * aamsTicket. The service then decides which key applies. The cashout-offerta query keys are
 * capitalized ("TransactionId", "TicketAAMS") while the other calls use camelCase; each must match
 * the server's name exactly. The UUID is sent as its string form. Paging in gETBets goes through
 * the page parameter, one request per page.
 */
interface AccountApi {
    /**
     * Ottieni giocata
     * @param betId Identificativo della giocata. (optional)
     * @param aamsTicket Ticket AAMS (optional)
     * @return [AccountBetResponse]
     */
    @GET("api/v2/account/bet")
    fun gETBet(@Query("betId") betId: Long? = null, @Query("aamsTicket") aamsTicket: String? = null): Single<AccountBetResponse>

    /**
     * Restituisce la Giocata relativa all&#39;url di una schedina.
     * @param urlBet Url della schedina. (optional)
     * @return [AccountBetResponse]
     */
    @GET("api/v2/account/bet-from-url")
    fun gETBetFromUrl(@Query("urlBet") urlBet: String? = null): Single<AccountBetResponse>

    /**
     * Ottieni le giocate
     * Ritorna la lista delle scommesse del cliente autenticato
     * @param periodId Identificativo periodo. (optional)
     * @param statusId Identificativo stato. (optional)
     * @param page Numero pagina risultati. (optional)
     * @return [AccountBetsResponse]
     */
    @GET("api/v2/account/bets")
    fun gETBets(@Query("periodId") periodId: Int? = null, @Query("statusId") statusId: Int? = null, @Query("page") page: Int? = null): Single<AccountBetsResponse>

    /**
     * Ottieni l&#39;offerta di cashout per un transactionId o un ticketAAMS.
     * @param transactionId UUID della giocata. (optional)
     * @param ticketAAMS Ticket AAMS. (optional)
     * @return [CashoutOffertaResponse]
     */
    @GET("api/v2/account/cashout-offerta")
    fun gETCashoutOfferta(@Query("TransactionId") transactionId: UUID? = null, @Query("TicketAAMS") ticketAAMS: String? = null): Single<CashoutOffertaResponse>

    /**
     * Ottieni link Prelievo
     * Ritorna il link per effettuare il Prelievo.
     * @return [AccountLinkPrelievoResponse]
     */
    @GET("api/v2/account/link-prelievo")
    fun gETLinkPrelievo(): Single<AccountLinkPrelievoResponse>

    /**
     * Ottieni link Ricarica
     * Ritorna il link per effettuare la Ricarica.
     * @return [AccountLinkRicaricaResponse]
     */
    @GET("api/v2/account/link-ricarica")
    fun gETLinkRicarica(): Single<AccountLinkRicaricaResponse>

    /**
     * Ottieni profilo utente
     * Ritorna il profilo utente del cliente autenticato.
     * @return [AccountProfileResponse]
     */
    @GET("api/v2/account/profile")
    fun gETProfile(): Single<AccountProfileResponse>

    /**
     * Autenticazione.
     * @param accountAuthenticateRequest  (optional)
     * @return [AccountAuthenticateResponse]
     */
    @POST("api/v2/account/authenticate")
    fun pOSTAuthenticate(@Body accountAuthenticateRequest: AccountAuthenticateRequest? = null): Single<AccountAuthenticateResponse>

    /**
     * Richiesta di cashout parziale per un transactionId o un ticketAAMS.
     * @param cashoutParzialeRequest  (optional)
     * @return [CashoutParzialeResponse]
     */
    @POST("api/v2/account/cashout-parziale")
    fun pOSTCashoutParziale(@Body cashoutParzialeRequest: CashoutParzialeRequest? = null): Single<CashoutParzialeResponse>

    /**
     * Richiesta di cashout totale per un transactionId o un ticketAAMS.
     * @param cashoutTotaleRequest  (optional)
     * @return [CashoutTotaleResponse]
     */
    @POST("api/v2/account/cashout-totale")
    fun pOSTCashoutTotale(@Body cashoutTotaleRequest: CashoutTotaleRequest? = null): Single<CashoutTotaleResponse>

}
