/*
 * Request body posted by BetslipApiV2.postMultipleBet; games is the only field that cannot be
 * null.
 */
package it.ixtevik.ixtevik_scommesse.api.model

import java.util.UUID

/**
 * Stake and potentialWin are strings, not numbers.
 */
class BetslipMultipleBetRequestV2 (
    val transactionId: UUID?,
    val stake: kotlin.String?,
    val potentialWin: kotlin.String?,
    val bonusPercentage: BetslipMultipleBetBonusPercentage?,
    val bonusBands: BetslipMultipleBetBonusBands?,
    val games: List<BetslipMultipleBetGame>,
    val accettaQuoteVariate: Boolean?,
    val rimuoviQuoteChiuse: Boolean?
)
