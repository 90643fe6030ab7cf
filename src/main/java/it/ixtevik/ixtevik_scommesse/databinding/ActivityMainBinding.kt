/*
 * Looks up the main layout's views once, at construction. The included toolbar gets its own
 * binding. There are no variables, so a rebind draws nothing.
 */
package it.ixtevik.ixtevik_scommesse.databinding

import android.view.View
import android.widget.ProgressBar
import it.ixtevik.ixtevik_scommesse.R

/** Binding of activity_main.xml. */
class ActivityMainBinding(root: View) : AppViewDataBinding(root) {

    val toolbar = ToolbarMainBinding(root.findViewById(R.id.toolbar))
    val progresssBar: ProgressBar = root.findViewById(R.id.progresss_bar)
    val splashScreen: View = root.findViewById(R.id.splash_screen)

    override fun bindViews() {}
}
