/*
 * Gives access to the nav bar's back button, title and right button. Callers set the text and
 * click handlers, since nothing is bound.
 */
package it.ixtevik.ixtevik_scommesse.databinding

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import it.ixtevik.ixtevik_scommesse.R

/** Binding of nav_bar.xml: back button, title and an optional action on the right. */
class NavBarBinding(root: View) : AppViewDataBinding(root) {

    val backButton: ImageButton = root.findViewById(R.id.back_button)
    val manifLabel: TextView = root.findViewById(R.id.manif_label)
    val rightButton: ImageButton = root.findViewById(R.id.right_button)

    override fun bindViews() {}
}
