package it.ixtevik.ixtevik_scommesse.model

/**
 * A row of a system: the fixed games with [size] of the others, as [combinations] combinations of
 * [stake] each; [setStake] takes the stake typed in the footer back to the betslip.
 */
class SystemRow(val size: Int, val combinations: Int, val stake: Double, val setStake: (Double) -> Unit)
