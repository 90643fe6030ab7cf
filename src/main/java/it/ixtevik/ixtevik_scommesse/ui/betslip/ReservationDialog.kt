/*
 * A plain alert titled with the reservation-code string that shows the given code. Its empty
 * button handler relies on AlertDialog dismissing itself when a button is pressed.
 */
package it.ixtevik.ixtevik_scommesse.ui.betslip

import android.content.Context
import androidx.appcompat.app.AlertDialog
import it.ixtevik.ixtevik_scommesse.R

/** Shows the code under which the server keeps a reserved betslip. */
class ReservationDialog(context: Context, reservation: String) : AlertDialog(context) {
    init {
        setTitle(R.string.reservation_code)
        setMessage(reservation)
        setButton(BUTTON_POSITIVE, context.getString(R.string.close)) { _, _ -> }
    }
}
