package it.ixtevik.ixtevik_scommesse.api.model

import com.squareup.moshi.Json
import java.util.UUID

/**
 * Dati richiesta offerta cashout.
 * 
 * @param transactionId UUID della giocata.
 * @param ticketAAMS Ticket AAMS.
 */
data class CashoutOffertaRequest(
    /* UUID della giocata. */
    @Json(name = "transactionId")
    val transactionId: UUID? = null,
    /* Ticket AAMS. */
    @Json(name = "ticketAAMS")
    val ticketAAMS: kotlin.String? = null
) {

}
