package it.ixtevik.ixtevik_scommesse.api.model

import com.squareup.moshi.Json

/**
 * Campionato di uno sport.
 */
data class SportbookLeaguesLeague(

    @Json(name = "id")
    val id: String? = null,

    @Json(name = "name")
    val name: String? = null,

    @Json(name = "gamesNumber")
    val gamesNumber: Int? = null

)
