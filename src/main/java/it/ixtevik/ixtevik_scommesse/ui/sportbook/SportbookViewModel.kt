package it.ixtevik.ixtevik_scommesse.ui.sportbook

import androidx.lifecycle.ViewModel

/** The sportbook's state, shared by its screens, which are not part of this code. */
class SportbookViewModel : ViewModel()
