/*
 * Looks up the betslip screen's tabs, clear button, list, footer container and empty-cart panel
 * for the caller to wire and toggle. It has no variables, so a rebind does nothing.
 */
package it.ixtevik.ixtevik_scommesse.databinding

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import it.ixtevik.ixtevik_scommesse.R

/** Binding of fragment_betslip.xml: the tabs, the list, the footer's place and the empty-cart panel. */
class FragmentBetslipBinding(root: View) : AppViewDataBinding(root) {

    val multipleButton: View = root.findViewById(R.id.multiple_button)
    val systemButton: View = root.findViewById(R.id.system_button)
    val cleanCartButton: View = root.findViewById(R.id.clean_cart_button)
    val emptyCart: View = root.findViewById(R.id.empty_cart)
    val fragmentBetslipLinearLayout: LinearLayout = root.findViewById(R.id.fragment_betslip_linear_layout)
    val betslipRecyclerview: RecyclerView = root.findViewById(R.id.betslip_recyclerview)

    override fun bindViews() {}
}
