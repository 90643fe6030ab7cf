package it.ixtevik.ixtevik_scommesse.api.model

import com.squareup.moshi.Json

/**
 * Schedina prenotata, ritrovata dal suo codice.
 */
data class BetslipReservationResponse(

    @Json(name = "reservationCode")
    val reservationCode: String? = null,

    @Json(name = "type")
    val type: BetslipReservationType? = null,

    @Json(name = "stake")
    val stake: Double? = null,

    @Json(name = "rows")
    val rows: List<BetslipSystemBetRow>? = null,

    @Json(name = "games")
    val games: List<BetslipSystemBetGame>? = null

)
