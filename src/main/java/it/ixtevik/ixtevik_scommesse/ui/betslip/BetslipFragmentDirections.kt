/*
 * Builds NavDirections that carry the bet detail action id and its three arguments.
 */
package it.ixtevik.ixtevik_scommesse.ui.betslip

import android.os.Bundle
import androidx.navigation.NavDirections
import it.ixtevik.ixtevik_scommesse.R

/** What Safe Args would generate for the betslip graph's action. */
object BetslipFragmentDirections {
    fun actionNavigationBetslipFragmentToBetDetailFragment(betId: Long, aamsTicket: String?, url: String?): NavDirections =
        object : NavDirections {
            override fun getActionId() = R.id.action_navigation_betslip_fragment_to_bet_detail_fragment
            // A fresh Bundle is built on every call. aamsTicket and url may be null.
            override fun getArguments() = Bundle().apply {
                putLong("betId", betId)
                putString("aamsTicket", aamsTicket)
                putString("url", url)
            }
        }
}
