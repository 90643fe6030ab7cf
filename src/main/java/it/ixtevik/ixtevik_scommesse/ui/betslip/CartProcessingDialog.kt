/*
 * A bare progress spinner that back and outside touches cannot cancel. placeMultipleBet and
 * placeSystemBet dismiss it when their server call ends.
 */
package it.ixtevik.ixtevik_scommesse.ui.betslip

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.ProgressBar

/** Shown while the server processes a bet or a cash-out; the caller dismisses it. */
class CartProcessingDialog(context: Context) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(false)
        setContentView(ProgressBar(context))
    }
}
