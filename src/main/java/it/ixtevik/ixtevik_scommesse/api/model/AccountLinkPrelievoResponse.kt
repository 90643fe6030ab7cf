package it.ixtevik.ixtevik_scommesse.api.model

import com.squareup.moshi.Json

/**
 * Ritorna il link di prelievo dal conto.
 * 
 * @param linkPrelievo 
 */
data class AccountLinkPrelievoResponse(
    @Json(name = "linkPrelievo")
    val linkPrelievo: kotlin.String? = null
) {

}
