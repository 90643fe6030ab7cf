/*
 * Extensions for stake fields: reading a decimal written with a point or a comma, reporting only
 * what the user types, and writing values in Italian two-decimal form. The flag is file-wide, so
 * it is shared by every field.
 */
package it.ixtevik.ixtevik_scommesse.ui.betslip

import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import java.util.Locale

/** Set while [showStake] writes, so that what the app writes is not read back as typed. */
private var showing = false

/** The stake typed in the field, with a point or a comma; 0 when there is none. */
internal fun EditText.stake() = text.toString().replace(',', '.').toDoubleOrNull() ?: 0.0

/** Hands [typed] each stake that the user types in the field. */
internal fun EditText.doAfterStakeTyped(typed: (Double) -> Unit) = doAfterTextChanged { if (!showing) typed(stake()) }

/** Writes the stake unless the field already reads it, so that typing is not disturbed. */
internal fun EditText.showStake(stake: Double) {
    // For example, if the field reads "2,5" and the stake is 2.5, the text stays as typed instead
    // of becoming "2,50".
    if (stake() == stake) return
    showing = true
    setText(String.format(Locale.ITALIAN, "%.2f", stake))
    showing = false
}
