/*
 * Shows the betslip's selections grouped by game, one item per game: a header with the game's
 * name, a fixed toggle coloured by the game's state, and one selection row for each of its
 * selections. Removing a selection and fixing a game are reported through the two listeners. New
 * data arrives only through setBetsByGame, which redraws every item.
 */
package it.ixtevik.ixtevik_scommesse.ui.betslip

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import it.ixtevik.ixtevik_scommesse.R
import it.ixtevik.ixtevik_scommesse.api.model.BetslipSystemBetGame

/** The system's games, a row each with its selections and the button that fixes it. */
class BetslipSystemAdapter(
    private val removeListener: BetslipOddRemoveListener,
    private val fixedListener: SystemGameFixedListener
) : RecyclerView.Adapter<BetslipHolder>() {

    /**
     * Binding reads the first element of each inner list for the game's name and id, so every
     * inner list must be non-empty.
     */
    private var games = emptyList<List<BetslipSystemBetGame>>()

    fun setBetsByGame(games: List<List<BetslipSystemBetGame>>) {
        this.games = games
        notifyDataSetChanged()
    }

    override fun getItemCount() = games.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = BetslipHolder(inflate(parent, R.layout.item_betslip_game))

    override fun onBindViewHolder(holder: BetslipHolder, position: Int) {
        val game = games[position]
        holder.itemView.findViewById<TextView>(R.id.game_name).text = game[0].gameName
        holder.itemView.findViewById<View>(R.id.fixed_button).apply {
            // A game counts as fixed when any one of its selections is fixed.
            setBackgroundColor(if (game.any { it.fixed == true }) Color.parseColor("#689f38") else Color.LTGRAY)
            setOnClickListener { fixedListener.onFixed(game[0].gameId) }
        }
        val selections = holder.itemView.findViewById<LinearLayout>(R.id.game_selections)
        // Holders are recycled, so the rows of the game bound here before must be cleared before
        // this game's rows are added.
        selections.removeAllViews()
        for (selection in game) {
            val row = inflate(selections, R.layout.item_betslip_selection)
            bindSelection(row, selection, removeListener)
            // The header above already shows the game's name once, so each selection row hides its
            // own copy.
            row.findViewById<View>(R.id.game_name).visibility = View.GONE
            selections.addView(row)
        }
    }
}
