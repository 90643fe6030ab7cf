package it.ixtevik.ixtevik_scommesse.api.model

import com.squareup.moshi.Json

/**
 * Fascia di bonus della multipla.
 */
data class BetslipMultipleBetBonusBands(

    @Json(name = "minGames")
    val minGames: Int? = null,

    @Json(name = "percentage")
    val percentage: Double? = null

)
