package it.ixtevik.ixtevik_scommesse.model

// TEMPORARY placeholder until the betslip branch lands.
class SystemResult(val minPotentialWin: Double, val maxPotentialWin: Double, val totalPotentialWin: Double)
