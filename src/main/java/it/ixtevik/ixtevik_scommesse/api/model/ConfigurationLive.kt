package it.ixtevik.ixtevik_scommesse.api.model

import com.squareup.moshi.Json

/**
 * Regole della sezione live.
 */
data class ConfigurationLive(

    @Json(name = "updateListTime")
    val updateListTime: Int? = null

)
