package it.ixtevik.ixtevik_scommesse.model

/** A multiple's totals; [setStake] takes the stake typed in the footer back to the betslip. */
class MultipleResult(val stake: Double, val odds: Double, val potentialWin: Double, val setStake: (Double) -> Unit)
