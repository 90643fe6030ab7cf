/*
 * Builds the arguments from a Bundle by key. A missing betId reads as -1, and a missing or null
 * string reads as empty.
 */
package it.ixtevik.ixtevik_scommesse.ui.shared.betdetail

import android.os.Bundle
import androidx.navigation.NavArgs

/** The bet detail's navigation arguments, in the form Safe Args generates from the graphs. */
data class BetDetailFragmentArgs(val betId: Long = -1L, val aamsTicket: String? = "", val url: String? = "") : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) =
            BetDetailFragmentArgs(bundle.getLong("betId", -1L), bundle.getString("aamsTicket", ""), bundle.getString("url", ""))
    }
}
