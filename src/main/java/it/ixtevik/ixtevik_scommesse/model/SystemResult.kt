package it.ixtevik.ixtevik_scommesse.model

/**
 * A system's totals: the stake of all its combinations, the least and the most a single winning
 * combination pays, and what all of them pay together (each game at its best selection).
 */
class SystemResult(val stake: Double, val minPotentialWin: Double, val maxPotentialWin: Double, val totalPotentialWin: Double)
