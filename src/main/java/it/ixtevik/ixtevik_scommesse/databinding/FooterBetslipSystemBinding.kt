/*
 * Shows a SystemResult's stake and wins through the formatter. The rows list, the buttons and the
 * max-win view are exposed for the caller. Nothing is drawn until both result and formatter are
 * set.
 */
package it.ixtevik.ixtevik_scommesse.databinding

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import it.ixtevik.ixtevik_scommesse.R
import it.ixtevik.ixtevik_scommesse.model.SystemResult
import it.ixtevik.ixtevik_scommesse.util.FormatterService

/** Binding of footer_betslip_system.xml: the rows' list, the stake and the wins. */
class FooterBetslipSystemBinding(root: View) : AppViewDataBinding(root) {

    val betButtonLayout: View = root.findViewById(R.id.bet_button_layout)
    val reserveButtonLayout: View = root.findViewById(R.id.reserve_button_layout)
    val systemsRecyclerview: RecyclerView = root.findViewById(R.id.systems_recyclerview)
    val systembetMaxWin: View = root.findViewById(R.id.systembet_max_win)
    private val stake: TextView = root.findViewById(R.id.system_stake)
    private val wins: TextView = root.findViewById(R.id.system_wins)

    var formatter: FormatterService? by variable()
    var result: SystemResult? by variable()

    override fun bindViews() {
        val result = result ?: return
        val formatter = formatter ?: return
        stake.text = root.context.getString(R.string.vstake, formatter.formatCurrencyWithSymbol(result.stake))
        // The system_wins string receives three amounts in this order: minimum, maximum, total.
        wins.text = root.context.getString(R.string.system_wins, formatter.formatCurrencyWithSymbol(result.minPotentialWin),
            formatter.formatCurrencyWithSymbol(result.maxPotentialWin), formatter.formatCurrencyWithSymbol(result.totalPotentialWin))
    }
}
