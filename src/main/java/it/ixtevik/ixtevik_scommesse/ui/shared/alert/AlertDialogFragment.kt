/*
 * A dialog fragment that shows the title and message passed to its constructor, with an OK button
 * that only closes it.
 */
package it.ixtevik.ixtevik_scommesse.ui.shared.alert

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/** A message with its title and an OK button. */
class AlertDialogFragment(private val title: String, private val message: String) : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .create()
}
