/*
 * Holds the selections as a list that is replaced as a whole. Each row is inflated from
 * item_betslip_selection and filled by bindSelection, which is internal so other code in the
 * module can reuse it. A tap on a row's remove button reports that row's selection to the listener
 * given at construction.
 */
package it.ixtevik.ixtevik_scommesse.ui.betslip

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import it.ixtevik.ixtevik_scommesse.R
import it.ixtevik.ixtevik_scommesse.api.model.BetslipSystemBetGame
import it.ixtevik.ixtevik_scommesse.util.FormatterService

/** The multiple's selections, a row each. */
class BetslipMultipleAdapter(private val removeListener: BetslipOddRemoveListener) : RecyclerView.Adapter<BetslipHolder>() {

    private var entries = emptyList<BetslipSystemBetGame>()

    fun setEntries(entries: List<BetslipSystemBetGame>) {
        this.entries = entries
        // The list is swapped whole rather than diffed, so every visible row is rebound.
        notifyDataSetChanged()
    }

    override fun getItemCount() = entries.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = BetslipHolder(inflate(parent, R.layout.item_betslip_selection))

    override fun onBindViewHolder(holder: BetslipHolder, position: Int) = bindSelection(holder.itemView, entries[position], removeListener)
}

class BetslipHolder(view: View) : RecyclerView.ViewHolder(view)

/**
 * attachToRoot is false because RecyclerView attaches the row itself.
 */
internal fun inflate(parent: ViewGroup, layout: Int): View = LayoutInflater.from(parent.context).inflate(layout, parent, false)

internal fun bindSelection(view: View, selection: BetslipSystemBetGame, removeListener: BetslipOddRemoveListener) {
    view.findViewById<TextView>(R.id.game_name).text = selection.gameName
    view.findViewById<TextView>(R.id.selection_name).text = "${selection.marketName}: ${selection.selectionName}"
    /**
     * selection.odd must be set, because a null odd throws here while the row is being bound.
     */
    view.findViewById<TextView>(R.id.selection_odd).text = FormatterService.formatCurrency2(selection.odd!!)
    /**
     * The listener captures this row's selection, and rebinding a recycled view replaces it with
     * the new one.
     */
    view.findViewById<View>(R.id.remove_button).setOnClickListener { removeListener.onRemove(selection) }
}
