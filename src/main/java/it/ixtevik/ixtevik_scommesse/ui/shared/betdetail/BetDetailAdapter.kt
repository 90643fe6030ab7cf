/*
 * Lists the games of one account bet, a row each, passing the names through formatString and the
 * odd through formatCurrency2. setAccountBet replaces the whole list and redraws every row; a null
 * bet, or one without games, shows no rows.
 */
package it.ixtevik.ixtevik_scommesse.ui.shared.betdetail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import it.ixtevik.ixtevik_scommesse.R
import it.ixtevik.ixtevik_scommesse.api.model.AccountBetResponse
import it.ixtevik.ixtevik_scommesse.api.model.BetslipSystemBetGame
import it.ixtevik.ixtevik_scommesse.util.FormatterService

/** The games of a bet: event, market, selection and odd; fixed games of a system are marked. */
class BetDetailAdapter : RecyclerView.Adapter<BetDetailAdapter.ViewHolder>() {

    private var games: List<BetslipSystemBetGame> = listOf()

    fun setAccountBet(bet: AccountBetResponse?) {
        games = bet?.games ?: listOf()
        notifyDataSetChanged()
    }

    override fun getItemCount() = games.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_bet_detail, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val game = games[position]
        holder.gameName.text = FormatterService.formatString(game.gameName)
        holder.marketName.text = FormatterService.formatString(game.marketName)
        holder.selectionName.text = FormatterService.formatString(game.selectionName)
        // A null odd sets null, which leaves the text empty.
        holder.odd.text = game.odd?.let { FormatterService.formatCurrency2(it) }
        // A null fixed flag counts as not fixed.
        holder.fixed.visibility = if (game.fixed == true) View.VISIBLE else View.GONE
    }

    /**
     * Finds the row's views once, when the holder is created, so binding does no lookups.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val gameName: TextView = view.findViewById(R.id.game_name)
        val marketName: TextView = view.findViewById(R.id.market_name)
        val selectionName: TextView = view.findViewById(R.id.selection_name)
        val odd: TextView = view.findViewById(R.id.odd)
        val fixed: TextView = view.findViewById(R.id.fixed)
    }
}
