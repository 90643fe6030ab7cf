/*
 * Fills the summary of one bet. The bet is private and is set only through setAccountBet, whose
 * assignment schedules a rebind. Formatting uses the FormatterService object directly rather than
 * a variable, so the bet alone is enough to bind. The system rows list and the max-win view are
 * exposed for the caller to fill and show.
 */
package it.ixtevik.ixtevik_scommesse.databinding

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import it.ixtevik.ixtevik_scommesse.R
import it.ixtevik.ixtevik_scommesse.api.model.AccountBetResponse
import it.ixtevik.ixtevik_scommesse.util.FormatterService

/** Binding of footer_bet_detail.xml: the bet's summary and the rows of a system. */
class FooterBetDetailBinding(root: View) : AppViewDataBinding(root) {

    val aamsTicket: TextView = root.findViewById(R.id.aams_ticket)
    val betDate: TextView = root.findViewById(R.id.bet_date)
    val betType: TextView = root.findViewById(R.id.bet_type)
    val betStatus: TextView = root.findViewById(R.id.bet_status)
    val betStake: TextView = root.findViewById(R.id.bet_stake)
    val betWin: TextView = root.findViewById(R.id.bet_win)
    val systemBetMaxWin: View = root.findViewById(R.id.system_bet_max_win)
    val systemDetailRecyclerview: RecyclerView = root.findViewById(R.id.system_detail_recyclerview)

    private var bet: AccountBetResponse? by variable()

    fun setAccountBet(accountBet: AccountBetResponse?) {
        bet = accountBet
    }

    override fun bindViews() {
        // Until setAccountBet has been called with a bet, no text is touched.
        val bet = bet ?: return
        val res = root.resources
        val f = FormatterService
        aamsTicket.text = bet.ticketAAMS
        betDate.text = bet.date?.let { f.formatDate(it) }
        betType.text = bet.type
        betStatus.text = bet.status
        // A missing stake is shown as a formatted 0.0.
        betStake.text = res.getString(R.string.vstake, f.formatCurrencyWithSymbol2(bet.stake ?: 0.0))
        // When systemRows is null or empty, a single potential win is shown. Otherwise min and max
        // appear on two lines joined by a newline, each missing amount shown as 0.0.
        betWin.text = if (bet.systemRows.isNullOrEmpty()) res.getString(R.string.vp, f.formatCurrencyWithSymbol2(bet.potentialWin ?: 0.0))
            else res.getString(R.string.vmin, f.formatCurrencyWithSymbol2(bet.potentialMinWin ?: 0.0)) + "\n" +
                res.getString(R.string.vmax, f.formatCurrencyWithSymbol2(bet.potentialMaxWin ?: 0.0))
    }
}
