package it.ixtevik.ixtevik_scommesse.api.model

import com.squareup.moshi.Json

/**
 * Percentuale di bonus della multipla.
 */
data class BetslipMultipleBetBonusPercentage(

    @Json(name = "percentage")
    val percentage: Double? = null

)
