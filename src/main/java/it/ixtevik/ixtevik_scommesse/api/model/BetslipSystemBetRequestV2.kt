/*
 * Request body posted by BetslipApiV2.postSystemBet; rows and games are its only non-nullable
 * fields.
 */
package it.ixtevik.ixtevik_scommesse.api.model

import java.util.UUID

/**
 * maxWin and minWin are strings, like stake.
 */
class BetslipSystemBetRequestV2 (
    val transactionId: UUID?,
    val stake: kotlin.String?,
    val maxWin: kotlin.String?,
    val minWin: kotlin.String?,
    val rows: List<BetslipSystemBetRow>,
    val games: List<BetslipSystemBetGame>,
    val accettaQuoteVariate: Boolean?,
    val rimuoviQuoteChiuse: Boolean?
)
