package it.ixtevik.ixtevik_scommesse.api.model

import com.squareup.moshi.Json
import org.threeten.bp.OffsetDateTime

/**
 * Esito della giocata da sistema: il ticket emesso.
 */
data class BetslipSystemBetResponse(

    @Json(name = "ticketAAMS")
    val ticketAAMS: String? = null,

    @Json(name = "date")
    val date: OffsetDateTime? = null

)
