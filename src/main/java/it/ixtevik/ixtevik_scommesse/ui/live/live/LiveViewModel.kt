/*
 * Fetches the live sports and publishes the sum of their game counts, or null when no sport
 * reports one. Each update cancels the request still in flight, so only the latest answer is
 * published. Failures are logged and, once setContext has been called, shown as a short toast.
 * Clearing the view model also cancels the request.
 */
package it.ixtevik.ixtevik_scommesse.ui.live.live

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import it.ixtevik.ixtevik_scommesse.R
import it.ixtevik.ixtevik_scommesse.api.SportbookApi
import it.ixtevik.ixtevik_scommesse.data.source.remote.ApiClientService
import javax.inject.Inject

/** The live games: how many there are, summed over the sports, refreshed by update(). */
@HiltViewModel
class LiveViewModel @Inject constructor(private val apiClientService: ApiClientService) : ViewModel() {

    private val TAG = "LiveViewModel"

    /**
     * Holds only the application context, never the caller's own context.
     */
    private var context: Context? = null
    private var request: Disposable? = null

    private val _gamesNumber = MutableLiveData<Int?>()
    val gamesNumber: LiveData<Int?> = _gamesNumber

    /** The context shows a failed refresh; LiveTimer starts the refreshes. */
    fun setContext(context: Context) {
        this.context = context.applicationContext
    }

    fun update() {
        // Disposing the previous request keeps an older answer from arriving after a newer one.
        request?.dispose()
        request = apiClientService.createService(SportbookApi::class.java)
            .gETLiveSports()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ sports ->
                _gamesNumber.value = sports.mapNotNull { it.gamesNumber }.takeIf { it.isNotEmpty() }?.sum()
            }, {
                Log.d(TAG, it.message ?: "Unknown error")
                context?.let { c -> Toast.makeText(c, R.string.SERVER_CONNECTION_PROBLEMS, Toast.LENGTH_SHORT).show() }
            })
    }

    override fun onCleared() {
        request?.dispose()
    }
}
