/*
 * Turns AlertService's subject into LiveData for the screen. Each alert is moved to the main
 * thread, buffered as a Flowable and exposed as onAlert. Since the subject keeps no past alerts,
 * only those emitted while the LiveData is active arrive.
 */
package it.ixtevik.ixtevik_scommesse.ui.shared.alert

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.toLiveData
import dagger.hilt.android.lifecycle.HiltViewModel
import io.reactivex.BackpressureStrategy
import io.reactivex.android.schedulers.AndroidSchedulers
import it.ixtevik.ixtevik_scommesse.util.AlertService
import javax.inject.Inject

/** The alerts that AlertService receives, as (title, message), on the main thread. */
@HiltViewModel
class AlertViewModel @Inject constructor(alertService: AlertService) : ViewModel() {

    val onAlert: LiveData<Pair<String, String>> = alertService.alerts
        .observeOn(AndroidSchedulers.mainThread())
        .toFlowable(BackpressureStrategy.BUFFER)
        .toLiveData()
}
