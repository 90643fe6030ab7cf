package it.ixtevik.ixtevik_scommesse.api.model

import com.squareup.moshi.Json

/**
 * Regole di importo della schedina.
 */
data class ConfigurationBetslipMultiple(

    @Json(name = "minStake")
    val minStake: Double? = null,

    @Json(name = "maxStake")
    val maxStake: Double? = null,

    @Json(name = "stakeStep")
    val stakeStep: Double? = null

)
