package it.ixtevik.ixtevik_scommesse.api.model

import com.squareup.moshi.Json

/**
 * Configurazione dell'app.
 */
data class Configuration(

    @Json(name = "betslip")
    val betslip: ConfigurationBetslip? = null,

    @Json(name = "live")
    val live: ConfigurationLive? = null,

    @Json(name = "accountLinks")
    val accountLinks: ConfigurationAccountLinks? = null

)
