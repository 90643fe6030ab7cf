/*
 * Keeps the stake in step both ways. Typing into currentStake passes the value to result's
 * setStake callback, and bindViews writes result.stake back through showStake. Both formatter and
 * result are variables, so setting either one schedules a rebind.
 */
package it.ixtevik.ixtevik_scommesse.databinding

import android.view.View
import android.widget.EditText
import android.widget.TextView
import it.ixtevik.ixtevik_scommesse.R
import it.ixtevik.ixtevik_scommesse.model.MultipleResult
import it.ixtevik.ixtevik_scommesse.ui.betslip.doAfterStakeTyped
import it.ixtevik.ixtevik_scommesse.ui.betslip.showStake
import it.ixtevik.ixtevik_scommesse.util.FormatterService

/** Binding of footer_betslip_multiple.xml: the stake, two-way, the odds and the potential win. */
class FooterBetslipMultipleBinding(root: View) : AppViewDataBinding(root) {

    val currentStake: EditText = root.findViewById(R.id.current_stake)
    val betButtonLayout: View = root.findViewById(R.id.bet_button_layout)
    val reserveButtonLayout: View = root.findViewById(R.id.reserve_button_layout)
    private val odds: TextView = root.findViewById(R.id.multiple_odds)
    private val potentialWin: TextView = root.findViewById(R.id.multiple_potential_win)

    var formatter: FormatterService? by variable()
    var result: MultipleResult? by variable()

    init {
        // result is read when the user types, so the latest MultipleResult's callback is used.
        // While result is null, typed stakes go nowhere.
        currentStake.doAfterStakeTyped { result?.setStake?.invoke(it) }
    }

    override fun bindViews() {
        val result = result ?: return
        // Both variables must be set before anything is drawn, including the stake.
        val formatter = formatter ?: return
        currentStake.showStake(result.stake)
        odds.text = root.context.getString(R.string.odds, formatter.formatCurrency2(result.odds))
        potentialWin.text = root.context.getString(R.string.vp, formatter.formatCurrencyWithSymbol(result.potentialWin))
    }
}
