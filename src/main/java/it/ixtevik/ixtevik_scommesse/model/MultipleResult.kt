package it.ixtevik.ixtevik_scommesse.model

// TEMPORARY placeholder until the betslip branch lands.
class MultipleResult(var stake: Double, val odds: Double) {
    val potentialWin: Double get() = stake * odds
}
