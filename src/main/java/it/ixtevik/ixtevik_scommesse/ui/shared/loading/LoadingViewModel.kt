/*
 * Counts started loadings and keeps the bar shown while the count is above zero. For example, two
 * starts and one stop keep it shown. Extra stops never take the count below zero.
 */
package it.ixtevik.ixtevik_scommesse.ui.shared.loading

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** The activity's loading bar: shown while any started loading has not been stopped. */
class LoadingViewModel : ViewModel() {

    private var pending = 0
    private val _loading = MutableLiveData(false)
    val loading: LiveData<Boolean> = _loading

    fun startLoading() {
        pending++
        _loading.value = true
    }

    fun stopLoading() {
        if (pending > 0) pending--
        _loading.value = pending > 0
    }
}
