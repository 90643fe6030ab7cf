package it.ixtevik.ixtevik_scommesse.ui.shared.authentication

/** One row of the account dialog: a balance with its colour and label. */
data class UserBalance(val color: Int, val label: String, val amount: Double)
