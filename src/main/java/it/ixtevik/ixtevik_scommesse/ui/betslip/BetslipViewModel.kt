package it.ixtevik.ixtevik_scommesse.ui.betslip

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import it.ixtevik.ixtevik_scommesse.api.model.BetslipSystemBetGame
import it.ixtevik.ixtevik_scommesse.model.MultipleResult
import it.ixtevik.ixtevik_scommesse.model.SystemResult

// TEMPORARY placeholder until the betslip branch lands.
class BetslipViewModel : ViewModel() {
    val bets_2: LiveData<List<BetslipSystemBetGame>> = MutableLiveData(listOf())
    val betsByGame_2: LiveData<List<List<BetslipSystemBetGame>>> = MutableLiveData(listOf())
    var isSystem = false
    val multiple: LiveData<MultipleResult> = MutableLiveData()
    val system: LiveData<Pair<List<Any>, SystemResult>> = MutableLiveData()
}
