package it.ixtevik.ixtevik_scommesse.ui.betslip

import android.widget.EditText
import java.util.Locale

/** The stake typed in the field, with a point or a comma; 0 when there is none. */
internal fun EditText.stake() = text.toString().replace(',', '.').toDoubleOrNull() ?: 0.0

/** Writes the stake unless the field already reads it, so that typing is not disturbed. */
internal fun EditText.showStake(stake: Double) {
    if (stake() != stake) setText(String.format(Locale.ITALIAN, "%.2f", stake))
}
