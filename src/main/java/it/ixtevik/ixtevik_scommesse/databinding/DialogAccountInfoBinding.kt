/*
 * Exposes the dialog's buttons, refresh icon and balance container so the caller can wire them and
 * fill the container. The only bound value is profile, whose username goes in the header text.
 */
package it.ixtevik.ixtevik_scommesse.databinding

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import it.ixtevik.ixtevik_scommesse.R
import it.ixtevik.ixtevik_scommesse.api.model.AccountProfileResponse

/** Binding of dialog_account_info.xml: the profile's username above its balances. */
class DialogAccountInfoBinding(root: View) : AppViewDataBinding(root) {

    val accountUsername: TextView = root.findViewById(R.id.account_username)
    val balanceInfoContainer: LinearLayout = root.findViewById(R.id.balance_info_container)
    val refreshBalance: ImageView = root.findViewById(R.id.refresh_balance)
    val depositButton: Button = root.findViewById(R.id.deposit_button)
    val logoutButton: Button = root.findViewById(R.id.logout_button)
    val closeButton: ImageView = root.findViewById(R.id.close_button)

    var profile: AccountProfileResponse? by variable()

    override fun bindViews() {
        // A null profile, or a profile without a username, clears the text.
        accountUsername.text = profile?.username
    }
}
