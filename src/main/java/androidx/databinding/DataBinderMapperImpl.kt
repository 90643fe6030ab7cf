/*
 * Maps layout resource ids to binding constructors, so that DataBindingUtil can build a binding
 * for an inflated layout. A lookup by layout id finds the constructor and calls it on the root
 * view, and unknown ids give null. The array overload accepts exactly one root view and hands it
 * to the single-view lookup. Tag lookups always answer 0, and BR ids always convert to null.
 */
package androidx.databinding

import android.view.View
import it.ixtevik.ixtevik_scommesse.R
import it.ixtevik.ixtevik_scommesse.databinding.ActivityMainBinding
import it.ixtevik.ixtevik_scommesse.databinding.BalanceRowBinding
import it.ixtevik.ixtevik_scommesse.databinding.DialogAccountInfoBinding
import it.ixtevik.ixtevik_scommesse.databinding.FooterBetslipMultipleBinding
import it.ixtevik.ixtevik_scommesse.databinding.FooterBetslipSystemBinding
import it.ixtevik.ixtevik_scommesse.databinding.FragmentBetDetailBinding
import it.ixtevik.ixtevik_scommesse.databinding.FragmentBetslipBinding

/**
 * The mapper the data-binding compiler would generate: which binding class serves each layout
 * that the app inflates through DataBindingUtil.
 */
class DataBinderMapperImpl : DataBinderMapper() {

    /**
     * Keyed by R.layout id, and each value is a constructor reference taking the root view. A
     * layout that is not listed here never gets a binding from this mapper.
     */
    private val binders: Map<Int, (View) -> ViewDataBinding> = mapOf(
        R.layout.activity_main to ::ActivityMainBinding,
        R.layout.balance_row to ::BalanceRowBinding,
        R.layout.dialog_account_info to ::DialogAccountInfoBinding,
        R.layout.fragment_betslip to ::FragmentBetslipBinding,
        R.layout.footer_betslip_multiple to ::FooterBetslipMultipleBinding,
        R.layout.footer_betslip_system to ::FooterBetslipSystemBinding,
        R.layout.fragment_bet_detail to ::FragmentBetDetailBinding
    )

    /**
     * bindingComponent is ignored, and an id missing from binders yields null.
     */
    override fun getDataBinder(bindingComponent: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? =
        binders[layoutId]?.invoke(view)

    /**
     * singleOrNull gives null for an empty array and for two or more views, so only single-root
     * layouts can be bound.
     */
    override fun getDataBinder(bindingComponent: DataBindingComponent?, views: Array<out View>, layoutId: Int): ViewDataBinding? =
        views.singleOrNull()?.let { getDataBinder(bindingComponent, it, layoutId) }

    override fun getLayoutId(tag: String?): Int = 0

    override fun convertBrIdToString(localId: Int): String? = null
}
