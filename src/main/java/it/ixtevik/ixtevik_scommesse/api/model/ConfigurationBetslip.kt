package it.ixtevik.ixtevik_scommesse.api.model

import com.squareup.moshi.Json

/**
 * Regole della schedina.
 */
data class ConfigurationBetslip(

    @Json(name = "multiple")
    val multiple: ConfigurationBetslipMultiple? = null

)
