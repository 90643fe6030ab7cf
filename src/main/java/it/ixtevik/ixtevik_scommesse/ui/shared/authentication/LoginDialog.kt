/*
 * Sends the typed username and password to the activity-scoped AuthenticationViewModel on each
 * button press. The result comes back as LiveData, observed for the view's lifetime: true
 * dismisses the dialog and false shows the failure text. Input that is too short is reported by an
 * exception thrown from login itself, which is caught here to show the minimum-length text.
 */
package it.ixtevik.ixtevik_scommesse.ui.shared.authentication

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import it.ixtevik.ixtevik_scommesse.R
import it.ixtevik.ixtevik_scommesse.exception.AuthenticationMinCharsException

/** Username and password; a good login closes the dialog, anything else shows why not. */
class LoginDialog : DialogFragment() {

    private val authenticationViewModel: AuthenticationViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_login, container, false)
        val error = view.findViewById<TextView>(R.id.login_error)
        view.findViewById<Button>(R.id.login_button).setOnClickListener {
            // The previous error is hidden before each attempt, so only this attempt's outcome is
            // shown.
            error.visibility = View.GONE
            try {
                authenticationViewModel.login(
                    view.findViewById<EditText>(R.id.login_username).text.toString(),
                    view.findViewById<EditText>(R.id.login_password).text.toString()
                ).observe(viewLifecycleOwner) { authenticated ->
                    if (authenticated) dismiss() else showError(error, R.string.login_failed)
                }
            } catch (e: AuthenticationMinCharsException) {
                // Thrown by login before it returns any LiveData, so nothing is observed for this
                // attempt.
                showError(error, R.string.login_min_chars)
            }
        }
        return view
    }

    private fun showError(error: TextView, message: Int) {
        error.setText(message)
        error.visibility = View.VISIBLE
    }
}
