/*
 * Wraps the total cashout reply, which exposes only a nullable OffsetDateTime.
 */
package it.ixtevik.ixtevik_scommesse.api.model

import com.squareup.moshi.Json
import org.threeten.bp.OffsetDateTime

data class CashoutTotaleResponse(

    @Json(name = "dataOperazione")
    val dataOperazione: OffsetDateTime? = null

)
