package it.ixtevik.ixtevik_scommesse.api.model

import com.squareup.moshi.Json

/**
 * Una pagina delle giocate del cliente.
 */
data class AccountBetsResponse(

    @Json(name = "bets")
    val bets: List<AccountBetResponse>? = null,

    @Json(name = "page")
    val page: Int? = null,

    @Json(name = "totalPages")
    val totalPages: Int? = null

)
