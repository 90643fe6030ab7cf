/*
 * Models the partial cashout reply with a ThreeTenBP OffsetDateTime, an Int and the ticket string,
 * each nullable and defaulting to null.
 */
package it.ixtevik.ixtevik_scommesse.api.model

import com.squareup.moshi.Json
import org.threeten.bp.OffsetDateTime

data class CashoutParzialeResponse(

    @Json(name = "dataOperazione")
    val dataOperazione: OffsetDateTime? = null,

    @Json(name = "progressivoOperazione")
    val progressivoOperazione: Int? = null,

    @Json(name = "ticketAAMS")
    val ticketAAMS: String? = null

)
