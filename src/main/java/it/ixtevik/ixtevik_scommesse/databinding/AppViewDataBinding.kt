/*
 * A setter made by variable() calls invalidateAll, which marks the binding dirty and requests a
 * rebind. executeBindings then clears the flag and calls the subclass's bindViews. setVariable and
 * onFieldChange always answer false.
 */
package it.ixtevik.ixtevik_scommesse.databinding

import android.view.View
import androidx.databinding.ViewDataBinding
import kotlin.properties.Delegates
import kotlin.properties.ReadWriteProperty

/**
 * What the data-binding compiler writes into every binding of this app: a variable that is set
 * marks the binding dirty and asks for a rebind, which then runs executeBindings.
 */
abstract class AppViewDataBinding(root: View) : ViewDataBinding(null as Any?, root, 0) {

    private var dirty = false

    init {
        setRootTag(root)
    }

    /**
     * Delegates.observable fires on every assignment, so assigning the same value again still
     * triggers a rebind.
     */
    protected fun <T> variable(): ReadWriteProperty<Any?, T?> =
        Delegates.observable(null) { _, _, _ -> invalidateAll() }

    protected abstract fun bindViews()

    final override fun executeBindings() {
        // The flag is cleared before bindViews, so a variable set during binding marks the binding
        // dirty again.
        dirty = false
        bindViews()
    }

    override fun invalidateAll() {
        dirty = true
        requestRebind()
    }

    override fun hasPendingBindings() = dirty
    override fun setVariable(variableId: Int, value: Any?) = false
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false
}
