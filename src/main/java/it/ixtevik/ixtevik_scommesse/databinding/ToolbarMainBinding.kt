/*
 * Built by ActivityMainBinding from the toolbar's root view. It exposes the two buttons and both
 * text lines for the activity to set, and binds nothing itself.
 */
package it.ixtevik.ixtevik_scommesse.databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import it.ixtevik.ixtevik_scommesse.R

/** Binding of toolbar_main.xml, included by activity_main.xml. */
class ToolbarMainBinding(root: View) : AppViewDataBinding(root) {

    val accessButton: ImageView = root.findViewById(R.id.access_button)
    val depositButton: ImageView = root.findViewById(R.id.deposit_button)
    val toolbarTopTextview: TextView = root.findViewById(R.id.toolbar_top_textview)
    val toolbarBottomTextview: TextView = root.findViewById(R.id.toolbar_bottom_textview)

    override fun bindViews() {}
}
