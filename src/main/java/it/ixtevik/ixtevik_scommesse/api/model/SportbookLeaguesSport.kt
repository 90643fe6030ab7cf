/*
 * Moshi model of one sport entry with its nested leagues list, where each property binds to its
 * JSON key by @Json and stays null when that key is absent.
 */
package it.ixtevik.ixtevik_scommesse.api.model

import com.squareup.moshi.Json

data class SportbookLeaguesSport (

    @Json(name = "id")
    val id: String? = null,

    @Json(name = "name")
    val name: String? = null,

    @Json(name = "color")
    val color: String? = null,

    @Json(name = "icon")
    val icon: String? = null,

    @Json(name = "banner")
    val banner: String? = null,

    @Json(name = "sortIndex")
    val sortIndex: Int? = null,

    @Json(name = "gamesNumber")
    val gamesNumber: Int? = null,

    @Json(name = "leagues")
    val leagues: List<SportbookLeaguesLeague>? = null

)
