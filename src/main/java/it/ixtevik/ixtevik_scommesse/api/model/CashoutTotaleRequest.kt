/*
 * Carries a total cashout request: a transaction UUID, the ticket and one Double amount, each
 * nullable with a null default.
 */
package it.ixtevik.ixtevik_scommesse.api.model

import com.squareup.moshi.Json
import java.util.UUID

data class CashoutTotaleRequest(

    @Json(name = "transactionId")
    val transactionId: UUID? = null,

    @Json(name = "ticketAAMS")
    val ticketAAMS: String? = null,

    @Json(name = "importoCashout")
    val importoCashout: Double? = null

)
