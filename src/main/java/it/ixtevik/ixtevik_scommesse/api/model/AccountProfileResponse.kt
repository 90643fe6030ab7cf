package it.ixtevik.ixtevik_scommesse.api.model

import com.squareup.moshi.Json

/**
 * Profilo del cliente autenticato con i suoi saldi.
 */
data class AccountProfileResponse(

    @Json(name = "username")
    val username: String? = null,

    @Json(name = "accountBalance")
    val accountBalance: Double? = null,

    @Json(name = "cashBalance")
    val cashBalance: Double? = null,

    @Json(name = "bonusBalance")
    val bonusBalance: Double? = null

)
