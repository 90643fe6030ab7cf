/*
 * Carries a partial cashout request as a Moshi data class whose @Json names fix the JSON keys, so
 * renaming a property leaves the wire format unchanged.
 */
package it.ixtevik.ixtevik_scommesse.api.model

import com.squareup.moshi.Json
import java.util.UUID

data class CashoutParzialeRequest(

    @Json(name = "transactionId")
    val transactionId: UUID? = null,

    @Json(name = "ticketAAMS")
    val ticketAAMS: String? = null,

    @Json(name = "importoCashout")
    val importoCashout: Double? = null,

    @Json(name = "scommessoCashout")
    val scommessoCashout: Double? = null,

    @Json(name = "potenzialeVincitaNuovo")
    val potenzialeVincitaNuovo: Double? = null,

    @Json(name = "scommessoNuovo")
    val scommessoNuovo: Double? = null

)
