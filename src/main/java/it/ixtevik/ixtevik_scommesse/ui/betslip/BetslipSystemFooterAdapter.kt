/*
 * Lists the system's rows, one per size, each with a label giving its size and number of
 * combinations, and an editable stake. Typed stakes go back through each row's setStake callback,
 * and focus changes go to the listener. setCombinations skips the redraw when only the stakes have
 * changed.
 */
package it.ixtevik.ixtevik_scommesse.ui.betslip

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import it.ixtevik.ixtevik_scommesse.R
import it.ixtevik.ixtevik_scommesse.model.SystemRow

/** The system's rows, each with the stake of its combinations. */
class BetslipSystemFooterAdapter(private val focusListener: SystemRowStakeFocusListener) :
    RecyclerView.Adapter<BetslipSystemFooterAdapter.Holder>() {

    private var rows = emptyList<SystemRow>()

    /** Rows of the same sizes keep their views, so that a stake being typed keeps its field. */
    fun setCombinations(rows: List<SystemRow>) {
        // Only sizes and combination counts are compared. For example, rows (1, 3) and (2, 3)
        // replaced by the same sizes with new stakes count as the same, so nothing is notified.
        val same = rows.map { it.size to it.combinations } == this.rows.map { it.size to it.combinations }
        this.rows = rows
        if (!same) notifyDataSetChanged()
    }

    override fun getItemCount() = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(inflate(parent, R.layout.item_betslip_system_row))

    override fun onBindViewHolder(holder: Holder, position: Int) = holder.bind(rows[position])

    inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
        private val label = view.findViewById<TextView>(R.id.system_row_label)
        private val stake = view.findViewById<EditText>(R.id.system_row_stake)
        // The row bound last. Typed stakes go to its setStake, and nothing is sent before the
        // first bind.
        private var row: SystemRow? = null

        // The listeners are set once per holder, not on each bind, and they reach the current row
        // through the row field.
        init {
            stake.setOnFocusChangeListener { _, hasFocus -> focusListener.onFocusChange(hasFocus) }
            stake.doAfterStakeTyped { row?.setStake?.invoke(it) }
        }

        fun bind(row: SystemRow) {
            this.row = row
            label.text = label.context.getString(R.string.system_row, row.size, row.combinations)
            stake.showStake(row.stake)
        }
    }
}
