package it.ixtevik.ixtevik_scommesse.api.model

import com.squareup.moshi.Json

/**
 * Prenotazione di una multipla.
 */
data class BetslipMultipleReserveRequest(

    @Json(name = "stake")
    val stake: String? = null,

    @Json(name = "games")
    val games: List<BetslipMultipleBetGame>? = null

)
