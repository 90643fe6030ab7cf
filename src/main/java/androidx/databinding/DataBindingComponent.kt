package androidx.databinding

/** What the data-binding compiler generates for apps without binding adapters: an empty component. */
interface DataBindingComponent
