/*
 * Holds eight nullable link strings that Moshi maps by their @Json keys; any key missing from the
 * JSON leaves its property at the null default, so each link needs a null check before use.
 */
package it.ixtevik.ixtevik_scommesse.api.model

import com.squareup.moshi.Json

data class ConfigurationAccountLinks(

    @Json(name = "aboutUs")
    val aboutUs: String? = null,

    @Json(name = "contacts")
    val contacts: String? = null,

    @Json(name = "responsibleGaming")
    val responsibleGaming: String? = null,

    @Json(name = "ricaricaConto")
    val ricaricaConto: String? = null,

    @Json(name = "prelevaConto")
    val prelevaConto: String? = null,

    @Json(name = "promotions")
    val promotions: String? = null,

    @Json(name = "polls")
    val polls: String? = null,

    @Json(name = "rankings")
    val rankings: String? = null

)
