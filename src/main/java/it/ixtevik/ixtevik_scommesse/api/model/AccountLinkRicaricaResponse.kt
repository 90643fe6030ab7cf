package it.ixtevik.ixtevik_scommesse.api.model

import com.squareup.moshi.Json

/**
 * Ritorna il link di ricarica del conto.
 * 
 * @param linkRicarica 
 */
data class AccountLinkRicaricaResponse(
    @Json(name = "linkRicarica")
    val linkRicarica: kotlin.String? = null
) {

}
