package it.ixtevik.ixtevik_scommesse.api.model

import com.squareup.moshi.Json

/**
 * Token da inviare con le richieste autenticate.
 */
data class AccountAuthenticateResponse(

    @Json(name = "token")
    val token: String? = null

)
