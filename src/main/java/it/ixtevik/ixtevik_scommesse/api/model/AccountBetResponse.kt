package it.ixtevik.ixtevik_scommesse.api.model

import com.squareup.moshi.Json
import org.threeten.bp.OffsetDateTime

/**
 * Giocata del cliente: riepilogo, avvenimenti e righe del sistema.
 */
data class AccountBetResponse(

    @Json(name = "id")
    val id: Long? = null,

    @Json(name = "ticketAAMS")
    val ticketAAMS: String? = null,

    @Json(name = "date")
    val date: OffsetDateTime? = null,

    @Json(name = "status")
    val status: String? = null,

    @Json(name = "type")
    val type: String? = null,

    @Json(name = "stake")
    val stake: Double? = null,

    @Json(name = "odds")
    val odds: Double? = null,

    @Json(name = "potentialWin")
    val potentialWin: Double? = null,

    @Json(name = "potentialMinWin")
    val potentialMinWin: Double? = null,

    @Json(name = "potentialMaxWin")
    val potentialMaxWin: Double? = null,

    @Json(name = "games")
    val games: List<BetslipSystemBetGame>? = null,

    @Json(name = "systemRows")
    val systemRows: List<BetslipSystemBetRow>? = null

)
