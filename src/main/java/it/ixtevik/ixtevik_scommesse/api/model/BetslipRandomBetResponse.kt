package it.ixtevik.ixtevik_scommesse.api.model

import com.squareup.moshi.Json

/**
 * Schedina casuale estratta dagli avvenimenti.
 */
data class BetslipRandomBetResponse(

    @Json(name = "type")
    val type: BetslipReservationType? = null,

    @Json(name = "stake")
    val stake: Double? = null,

    @Json(name = "games")
    val games: List<BetslipSystemBetGame>? = null

)
