package it.ixtevik.ixtevik_scommesse.api.model

import com.squareup.moshi.Json

/**
 * Riga del sistema: combinazioni di una dimensione e importo per combinazione.
 */
data class BetslipSystemBetRow(

    @Json(name = "size")
    val size: Int? = null,

    @Json(name = "combinations")
    val combinations: Int? = null,

    @Json(name = "stake")
    val stake: Double? = null

)
