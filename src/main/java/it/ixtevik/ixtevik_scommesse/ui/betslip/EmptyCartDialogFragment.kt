/*
 * A yes/no confirmation. On yes it empties the BetslipViewModel that is shared at activity scope,
 * so every observer sees the empty betslip; no does nothing. clearAll keeps the old selections for
 * recallLast.
 */
package it.ixtevik.ixtevik_scommesse.ui.betslip

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import it.ixtevik.ixtevik_scommesse.R

/** Asks before emptying the betslip. */
class EmptyCartDialogFragment : DialogFragment() {

    private val betslipViewModel: BetslipViewModel by activityViewModels()

    override fun onCreateDialog(savedInstanceState: Bundle?) = AlertDialog.Builder(requireContext())
        .setMessage(R.string.empty_cart_confirm)
        .setPositiveButton(R.string.yes) { _, _ -> betslipViewModel.clearAll() }
        .setNegativeButton(R.string.no, null)
        .create()
}
