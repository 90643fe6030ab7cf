package it.ixtevik.ixtevik_scommesse.api.model

import com.squareup.moshi.Json
import org.threeten.bp.OffsetDateTime

/**
 * Dati offerta cashout.
 * 
 * @param dataAcquisto Data di acquisizione della giocata.
 * @param importoGiocato L&#x27;importo originariamente giocato.
 * @param offertaCashout L&#x27;offerta di cashout.
 * @param ticketAAMS Ticket AAMS della giocata.
 * @param vincitaPotenziale Vincita potenziale della giocata.
 */
data class CashoutOffertaResponse(
    /* Data di acquisizione della giocata. */
    @Json(name = "dataAcquisto")
    val dataAcquisto: OffsetDateTime? = null,
    /* L&#x27;importo originariamente giocato. */
    @Json(name = "importoGiocato")
    val importoGiocato: kotlin.Double? = null,
    /* L&#x27;offerta di cashout. */
    @Json(name = "offertaCashout")
    val offertaCashout: kotlin.Double? = null,
    /* Ticket AAMS della giocata. */
    @Json(name = "ticketAAMS")
    val ticketAAMS: kotlin.String? = null,
    /* Vincita potenziale della giocata. */
    @Json(name = "vincitaPotenziale")
    val vincitaPotenziale: kotlin.Double? = null
) {

}
