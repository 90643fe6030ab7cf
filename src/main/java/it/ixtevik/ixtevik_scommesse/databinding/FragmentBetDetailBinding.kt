/*
 * Wraps the nav bar and the footer in their own child bindings, found by id inside this root. It
 * has no variables, so the bet's summary reaches the screen through footerBetDetail.setAccountBet.
 */
package it.ixtevik.ixtevik_scommesse.databinding

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import it.ixtevik.ixtevik_scommesse.R

/** Binding of fragment_bet_detail.xml: the bet's games and summary, its cash-out and the nav bar. */
class FragmentBetDetailBinding(root: View) : AppViewDataBinding(root) {

    val navBar = NavBarBinding(root.findViewById(R.id.nav_bar))
    val footerBetDetail = FooterBetDetailBinding(root.findViewById(R.id.footer_bet_detail))
    val myBetDetailSwiperefresh: SwipeRefreshLayout = root.findViewById(R.id.my_bet_detail_swiperefresh)
    val betDetailRecyclerview: RecyclerView = root.findViewById(R.id.bet_detail_recyclerview)
    val fragmentBetDetailContainer: LinearLayout = root.findViewById(R.id.fragment_bet_detail_container)
    val elementCashoutDetail: LinearLayout = root.findViewById(R.id.element_cashout_detail)

    override fun bindViews() {}
}
