/*
 * Shows the rows of a placed system bet, one item each. Size and combination count are formatted
 * with string resources, and the stake with the currency symbol. setRows replaces the list and
 * redraws every item.
 */
package it.ixtevik.ixtevik_scommesse.ui.shared.betdetail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import it.ixtevik.ixtevik_scommesse.R
import it.ixtevik.ixtevik_scommesse.api.model.BetslipSystemBetRow
import it.ixtevik.ixtevik_scommesse.util.FormatterService

/** The rows of a system bet: size, number of combinations and stake of each combination. */
class BetDetailSystemFooterAdapter : RecyclerView.Adapter<BetDetailSystemFooterAdapter.ViewHolder>() {

    private var rows: List<BetslipSystemBetRow> = listOf()

    fun setRows(rows: List<BetslipSystemBetRow>) {
        this.rows = rows
        notifyDataSetChanged()
    }

    override fun getItemCount() = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_bet_detail_system_row, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val row = rows[position]
        val res = holder.itemView.resources
        // A null size or count shows as 0, so a recycled holder never keeps the text of the row it
        // showed before.
        holder.size.text = res.getString(R.string.system_row_size, row.size ?: 0)
        holder.combinations.text = res.getString(R.string.system_row_combinations, row.combinations ?: 0)
        // A null stake is formatted as 0.0.
        holder.stake.text = FormatterService.formatCurrencyWithSymbol2(row.stake ?: 0.0)
    }

    /**
     * Finds the row's views once, when the holder is created, so binding does no lookups.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val size: TextView = view.findViewById(R.id.row_size)
        val combinations: TextView = view.findViewById(R.id.row_combinations)
        val stake: TextView = view.findViewById(R.id.row_stake)
    }
}
