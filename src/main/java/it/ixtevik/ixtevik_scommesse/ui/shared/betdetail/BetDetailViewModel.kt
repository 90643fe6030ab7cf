/*
 * Loads one bet's detail and runs cash-out offer and cash-out requests for it, with every call
 * going through RxJava subjects. Public methods save their input in shared state or a callback
 * field, then push an item into a subject. The subscriptions built in init turn each item into a
 * repository call. A loaded bet goes to the bet LiveData, and a cash-out result goes to the
 * callback stored most recently. loadData must run before update or updateFromUrl so the fetch
 * reads the right ticket or url.
 */
package it.ixtevik.ixtevik_scommesse.ui.shared.betdetail

import android.app.Application
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import dagger.hilt.android.lifecycle.HiltViewModel

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

import it.ixtevik.ixtevik_scommesse.R
import it.ixtevik.ixtevik_scommesse.api.model.AccountBetResponse
import it.ixtevik.ixtevik_scommesse.api.model.CashoutOffertaRequest
import it.ixtevik.ixtevik_scommesse.api.model.CashoutOffertaResponse
import it.ixtevik.ixtevik_scommesse.api.model.CashoutParzialeRequestV2
import it.ixtevik.ixtevik_scommesse.api.model.CashoutParzialeResponse
import it.ixtevik.ixtevik_scommesse.api.model.CashoutTotaleRequestV2
import it.ixtevik.ixtevik_scommesse.api.model.CashoutTotaleResponse
import it.ixtevik.ixtevik_scommesse.data.source.AccountRepository
import it.ixtevik.ixtevik_scommesse.util.AlertService
import it.ixtevik.ixtevik_scommesse.util.ConfigurationManager

import java.io.InterruptedIOException
import java.util.UUID
import java.util.concurrent.TimeUnit
import javax.inject.Inject

import org.threeten.bp.OffsetDateTime

@HiltViewModel
class BetDetailViewModel @Inject constructor(val app: Application,
                         val alertService: AlertService,
                         repository: AccountRepository,
                         val configurationManager: ConfigurationManager
) : ViewModel() {

    internal val TAG = "BetDetailViewModel"

    /**
     * A cash-out request is sent only after 500 ms pass with no newer request on the same subject,
     * so two taps 200 ms apart send only the second.
     */
    private val BET_DEBOUNCE_TIME = 500L // millisec

    /**
     * These subjects keep no past items, so only items pushed after init has subscribed are seen;
     * construction finishes init before any public method can be called.
     */
    private val _update = PublishSubject.create<Unit>()
    private val _updateFromUrl = PublishSubject.create<Unit>()
    private val _cashoutOffer = PublishSubject.create<CashoutOffertaRequest>()
    private val _cashoutPartial = PublishSubject.create<CashoutParzialeRequestV2>()
    private val _cashoutTotal = PublishSubject.create<CashoutTotaleRequestV2>()
    private val disposables = CompositeDisposable()

    /**
     * Set by getCashoutOffer before it emits and replaced on every call, so a debounced or
     * switched request reports to whichever callback was stored last.
     */
    private lateinit var onOfferCallback: (Int?, CashoutOffertaResponse?) -> Unit
    private lateinit var onCompleteCallback: (Int?, String?, OffsetDateTime?) -> Unit // Used by cashoutPartial and Total

    /**
     * Holds the inputs for the bet fetches; the switchMap lambdas in init read them each time a
     * trigger arrives.
     */
    class BetDetailViewModelState {
        var betId: Long? = null
            set(value) {
                // Negative ids are stored as null: setting -3 leaves null, and setting 42 stores
                // 42.
                field = value?.run { takeIf { it >= 0 } }
            }

        var aamsTicket: String? = ""
        var url: String? = ""
    }

    private val _state = BetDetailViewModelState()

    private val _bet = MutableLiveData<AccountBetResponse?>()
    val bet: LiveData<AccountBetResponse?> = _bet

    /**
     * Copied into each offer and cash-out request and kept until renewTransactionId runs, so a
     * request retried after an InterruptedIOException carries the id of the one that failed.
     */
    private var transactionId = UUID.randomUUID()

    /**
     * Stores both keys, then triggers the ticket fetch; cash-out requests also read the stored
     * ticket.
     */
    fun loadData(betId: Long, aamsTicket: String) {
        _state.betId = betId
        _state.aamsTicket = aamsTicket
        update()
    }

    /**
     * Sets only the url, so betId and aamsTicket keep any earlier values, and cash-out requests
     * still read those.
     */
    fun loadData(url: String) {
        _state.url = url
        updateFromUrl()
    }

    fun update() {
        _update.onNext(Unit)
    }

    fun updateFromUrl() {
        _updateFromUrl.onNext(Unit)
    }

    init {

        // switchMap drops a pending fetch when update() is called again, so the last call's result
        // wins. A failed fetch is logged and dropped, so the next update() fetches again.
        disposables.add(_update
                .switchMap {
                    repository.getBet(_state.betId, _state.aamsTicket!!).toObservable()
                            .doOnError { Log.d(TAG, it.message ?: "Unknown error") }
                            .onErrorResumeNext(Observable.empty())
                }
                .subscribe(
                        {
                            _bet.value = it
                        },
                        {
                            Log.d(TAG, it.message ?: "Unknown error")
                        }
                ))

        // Both fetch streams write into the same bet LiveData, so observers see whichever answer
        // arrived last from either source.
        disposables.add(_updateFromUrl
                .switchMap {
                    repository.getBetFromUrl(_state.url!!).toObservable()
                            .doOnError { Log.d(TAG, it.message ?: "Unknown error") }
                            .onErrorResumeNext(Observable.empty())
                }
                .subscribe(
                        {
                            _bet.value = it
                        },
                        {
                            Log.d(TAG, it.message ?: "Unknown error")
                        }
                ))

        // switchMapSingle disposes a still-running offer call when a newer debounced request
        // arrives, so only the newest call reaches the callback.
        disposables.add(_cashoutOffer
                .debounce(BET_DEBOUNCE_TIME, TimeUnit.MILLISECONDS)
                .switchMapSingle {
                    repository.getCashoutOfferta(it)
                            .doOnSuccess {
                                // On success the callback gets 1024 with the response, and then
                                // the id is replaced, so the next request carries a new one.
                                onOfferCallback.invoke(1024, it)
                                renewTransactionId()
                            }
                            .doOnError {
                                Log.d(TAG, it.toString())
                                // An InterruptedIOException, which includes socket timeouts, shows
                                // an alert and keeps the transaction id, while any other failure
                                // renews it; in both cases the callback gets -1 and null.
                                if (it is InterruptedIOException) {
                                    alertService.alert(app.resources.getString(R.string.SERVER_CONNECTION_PROBLEMS))
                                } else renewTransactionId()
                                onOfferCallback.invoke(-1, null)
                            }
                            .onErrorReturn {
                                // Turning the error into an empty response keeps the outer stream
                                // alive, so one failed offer doesn't stop later ones; doOnError
                                // has already reported the failure.
                                CashoutOffertaResponse()
                            }
                }
                .subscribe(
                        {
                            Log.d(TAG, it.toString())
                        },
                        {
                            Log.d(TAG, it.toString())
                        }
                ))

        // Uses the same debounce, switching and error handling as the offer stream, but reports to
        // onCompleteCallback.
        disposables.add(_cashoutPartial
                .debounce(BET_DEBOUNCE_TIME, TimeUnit.MILLISECONDS)
                .switchMapSingle {
                    repository.cashoutParzialeV2(it)
                            .doOnSuccess {
                                // Passes on the ticket and the operation time from the partial
                                // response.
                                onCompleteCallback.invoke(1024, it.ticketAAMS, it.dataOperazione)
                                renewTransactionId()
                            }
                            .doOnError {
                                if (it is InterruptedIOException) {
                                    alertService.alert(app.resources.getString(R.string.SERVER_CONNECTION_PROBLEMS))
                                } else renewTransactionId()
                                onCompleteCallback.invoke(-1, null, null)
                            }
                            .onErrorReturn {
                                CashoutParzialeResponse()
                            }
                }
                .subscribe(
                        {
                            Log.d(TAG, it.toString())
                        },
                        {
                            Log.d(TAG, it.toString())
                        }
                ))

        // Total cash-out shares onCompleteCallback with the partial one, and only the partial
        // response supplies a ticket to it, so the total path passes null for it.
        disposables.add(_cashoutTotal
                .debounce(BET_DEBOUNCE_TIME, TimeUnit.MILLISECONDS)
                .switchMapSingle {
                    repository.cashoutTotaleV2(it)
                            .doOnSuccess {
                                onCompleteCallback.invoke(1024, null, it.dataOperazione)
                                renewTransactionId()
                            }
                            .doOnError {
                                if (it is InterruptedIOException) {
                                    alertService.alert(app.resources.getString(R.string.SERVER_CONNECTION_PROBLEMS))
                                } else renewTransactionId()
                                onCompleteCallback.invoke(-1, null, null)
                            }
                            .onErrorReturn {
                                CashoutTotaleResponse()
                            }
                }
                .subscribe(
                        {
                            Log.d(TAG, it.toString())
                        },
                        {
                            Log.d(TAG, it.toString())
                        }
                ))
    }

    /**
     * Disposing the composite ends all five subscriptions, which drops any pending debounce and
     * in-flight call, so no callback fires after the ViewModel is cleared.
     */
    override fun onCleared() {
        _update.onComplete()
        disposables.dispose()
    }

    /**
     * The callback is stored before the emit, so doOnSuccess or doOnError in the stream finds it
     * set.
     */
    fun getCashoutOffer(onOfferCallback: (Int?, CashoutOffertaResponse?) -> Unit) {
        this.onOfferCallback = onOfferCallback
        // The request takes the transaction id and ticket at this moment, not when the debounced
        // call is sent.
        _cashoutOffer.onNext(CashoutOffertaRequest(transactionId, _state.aamsTicket))
    }

    /**
     * The amount strings are passed on unparsed; a total cash-out uses only vincitaCashout, and a
     * partial one uses all four.
     */
    fun cashoutRequest(cashoutIsTotale: Boolean,
                       vincitaCashout: String,
                       scommessoCashout: String,
                       potenzialeVincitaNuovo: String,
                       scommessoNuovo: String,
                       onCompleteCallback: (Int?, String?, OffsetDateTime?) -> Unit) {
        this.onCompleteCallback = onCompleteCallback
        if (cashoutIsTotale)
            _cashoutTotal.onNext(CashoutTotaleRequestV2(transactionId = transactionId,
                                                 ticketAAMS = _state.aamsTicket,
                                                 importoCashout = vincitaCashout))
        else
            _cashoutPartial.onNext(CashoutParzialeRequestV2(transactionId = transactionId,
                                                   ticketAAMS = _state.aamsTicket,
                                                   scommessoCashout = scommessoCashout,
                                                   scommessoNuovo = scommessoNuovo,
                                                   importoCashout = vincitaCashout,
                                                   potenzialeVincitaNuovo = potenzialeVincitaNuovo))
    }

    /**
     * Called by the cash-out streams after a success or after a failure other than
     * InterruptedIOException; being internal, it can also be called from elsewhere in the module.
     */
    internal fun renewTransactionId() {
        transactionId = UUID.randomUUID()
    }

}
