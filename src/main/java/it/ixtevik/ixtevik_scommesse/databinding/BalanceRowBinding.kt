/*
 * Shows one UserBalance. Both balance and formatter are variables, so setting either one schedules
 * a rebind.
 */
package it.ixtevik.ixtevik_scommesse.databinding

import android.view.View
import android.widget.TextView
import it.ixtevik.ixtevik_scommesse.R
import it.ixtevik.ixtevik_scommesse.ui.shared.authentication.UserBalance
import it.ixtevik.ixtevik_scommesse.util.FormatterService

/** Binding of balance_row.xml: one balance, its colour, label and amount. */
class BalanceRowBinding(root: View) : AppViewDataBinding(root) {

    val balanceColor: View = root.findViewById(R.id.balance_color)
    val balanceLabel: TextView = root.findViewById(R.id.balance_label)
    val balanceAmount: TextView = root.findViewById(R.id.balance_amount)

    var balance: UserBalance? by variable()
    var formatter: FormatterService? by variable()

    override fun bindViews() {
        // Nothing is drawn until balance is set. Without a formatter, the colour and label are
        // still shown but the amount text becomes null.
        val balance = balance ?: return
        balanceColor.setBackgroundColor(balance.color)
        balanceLabel.text = balance.label
        balanceAmount.text = formatter?.formatCurrencyWithSymbol(balance.amount)
    }
}
