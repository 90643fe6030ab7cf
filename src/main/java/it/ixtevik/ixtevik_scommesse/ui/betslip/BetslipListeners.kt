/*
 * Single-method callbacks declared as fun interface, so a Kotlin lambda can stand for each one.
 * The gameId passed to onFixed may be null.
 */
package it.ixtevik.ixtevik_scommesse.ui.betslip

import it.ixtevik.ixtevik_scommesse.api.model.BetslipSystemBetGame

fun interface BetslipOddRemoveListener {
    fun onRemove(selection: BetslipSystemBetGame)
}

fun interface SystemGameFixedListener {
    fun onFixed(gameId: String?)
}

fun interface SystemRowStakeFocusListener {
    fun onFocusChange(hasFocus: Boolean)
}
