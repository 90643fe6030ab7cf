package it.ixtevik.ixtevik_scommesse.api.model

import com.squareup.moshi.Json

/**
 * Prenotazione di un sistema.
 */
data class BetslipSystemReserveRequest(

    @Json(name = "rows")
    val rows: List<BetslipSystemBetRow>? = null,

    @Json(name = "games")
    val games: List<BetslipSystemBetGame>? = null

)
