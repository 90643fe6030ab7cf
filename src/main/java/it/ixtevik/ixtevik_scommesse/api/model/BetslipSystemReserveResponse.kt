package it.ixtevik.ixtevik_scommesse.api.model

import com.squareup.moshi.Json

/**
 * Codice della prenotazione.
 */
data class BetslipSystemReserveResponse(

    @Json(name = "reservationCode")
    val reservationCode: String? = null

)
