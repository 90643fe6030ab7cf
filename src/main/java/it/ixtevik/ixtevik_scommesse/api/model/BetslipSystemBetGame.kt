package it.ixtevik.ixtevik_scommesse.api.model

import com.squareup.moshi.Json

/**
 * Esito giocato in un sistema; i fissi entrano in ogni combinazione.
 */
data class BetslipSystemBetGame(

    @Json(name = "gameId")
    val gameId: String? = null,

    @Json(name = "gameName")
    val gameName: String? = null,

    @Json(name = "marketName")
    val marketName: String? = null,

    @Json(name = "selectionId")
    val selectionId: String? = null,

    @Json(name = "selectionName")
    val selectionName: String? = null,

    @Json(name = "odd")
    val odd: Double? = null,

    @Json(name = "fixed")
    val fixed: Boolean? = null

)
