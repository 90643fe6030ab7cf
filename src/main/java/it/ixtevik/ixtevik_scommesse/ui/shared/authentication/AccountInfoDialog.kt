/*
 * Shows the signed-in account's profile and balances in a dialog that shares its
 * AuthenticationViewModel with the host activity. onCreateView inflates the binding, then
 * initProfile observes the profile, wires the buttons and requests a fresh profile. Each emitted
 * profile rebuilds the balance rows and stops the refresh spin. So a spin started by the refresh
 * button runs until the next profile arrives, the button is tapped again or the view is destroyed.
 */
package it.ixtevik.ixtevik_scommesse.ui.shared.authentication

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.RotateAnimation
import androidx.core.content.res.ResourcesCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import it.ixtevik.ixtevik_scommesse.R
import it.ixtevik.ixtevik_scommesse.databinding.BalanceRowBinding
import it.ixtevik.ixtevik_scommesse.databinding.DialogAccountInfoBinding
import it.ixtevik.ixtevik_scommesse.util.FormatterService

class AccountInfoDialog : DialogFragment() {

    /**
     * Scoped to the activity, so profile and login state outlive this dialog and are seen by other
     * screens using the same activity.
     */
    private val authenticationViewModel: AuthenticationViewModel by activityViewModels()

    private lateinit var binding: DialogAccountInfoBinding

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        // A transparent window background leaves only the layout's own shape visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

        binding = DataBindingUtil.inflate(inflater,
                R.layout.dialog_account_info,
                container,
                false)

        // Must follow the binding assignment, because initProfile dereferences binding at once.
        initProfile()
        return binding.root
    }

    private fun initProfile(){
        authenticationViewModel.profile.observe(viewLifecycleOwner, Observer { response ->
            binding.profile = response
            // A null profile, as set by logout, yields three rows of 0.0. Cash and bonus rows
            // share the second colour.
            listOf(UserBalance(ResourcesCompat.getColor(resources, R.color.balance_color_1, null), getString(R.string.account_balance), response?.accountBalance ?: 0.0),
                    UserBalance(ResourcesCompat.getColor(resources, R.color.balance_color_2, null), getString(R.string.cash_balance), response?.cashBalance ?: 0.0),
                    UserBalance(ResourcesCompat.getColor(resources, R.color.balance_color_2, null), getString(R.string.bonus_balance), response?.bonusBalance ?: 0.0))
                    .apply {
                        // Clearing first keeps exactly three rows per emission; without it every
                        // refresh would append three more.
                        binding.balanceInfoContainer.removeAllViews()
                        forEach {
                                    setBalance(it)
                                }
                    }
            // Runs on every emission, null included, so any profile update ends the refresh spin.
            binding.refreshBalance.clearAnimation()
        })

        binding.depositButton.setOnClickListener {
            // Only triggers the request; the link is delivered through linkRicariche, not returned
            // here.
            authenticationViewModel.getDepositUrl()
        }

        binding.logoutButton.setOnClickListener {
            // Logout nulls the profile before dismiss, so the observer briefly renders zero
            // balances.
            authenticationViewModel.logout()
            dismiss()
        }

        binding.closeButton.setOnClickListener {
            dismiss()
        }

        binding.refreshBalance.setOnClickListener {
            // Acts as a toggle: a tap while spinning stops the spin, yet a new request is still
            // sent.
            rotateRefreshIcon()
            authenticationViewModel.updateProfile()
        }

        // Trigger profile update
        authenticationViewModel.updateProfile()
    }

    private fun rotateRefreshIcon() {
        binding.refreshBalance.run {
            // With repeatCount -1 the animation never ends on its own, so hasEnded stays false
            // while it spins.
            if (animation != null && !animation.hasEnded()) {
                clearAnimation()
            } else {
                val rotateAnimation = RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF,
                        0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f).apply {
                    // 300 ms per full turn, repeated without limit until cleared.
                    duration = 300
                    repeatCount = -1
                }
                binding.refreshBalance.startAnimation(rotateAnimation)
            }
        }
    }

    private fun setBalance(balance : UserBalance){
        val viewBalance : BalanceRowBinding = DataBindingUtil.inflate(
                LayoutInflater.from(context),
                R.layout.balance_row,
                null,
                false)
        // The row layout binds a UserBalance and FormatterService for its own formatting
        // expressions.
        viewBalance.apply {
            this.balance = balance
            formatter = FormatterService
        }
        binding.balanceInfoContainer.addView(viewBalance.root)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the endless spin when the view is torn down.
        binding.refreshBalance.clearAnimation()
    }
}
