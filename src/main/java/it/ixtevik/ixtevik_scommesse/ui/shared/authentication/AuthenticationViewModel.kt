/*
 * Holds login state, the account profile and the deposit and withdrawal links for screens sharing
 * this view model. Each refresh method pushes Unit into a PublishSubject. In init, each subject is
 * switchMapped to a repository call, so a newer request cancels an older pending one. Errors are
 * logged and swallowed so the trigger stream stays alive, and results land in MutableLiveData
 * exposed as LiveData. login returns its own LiveData and hands the token to apiClientService.
 * logout clears all of this, and onCleared disposes the subscriptions.
 */
package it.ixtevik.ixtevik_scommesse.ui.shared.authentication

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.toLiveData
import dagger.hilt.android.lifecycle.HiltViewModel
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import it.ixtevik.ixtevik_scommesse.api.model.AccountLinkPrelievoResponse
import it.ixtevik.ixtevik_scommesse.api.model.AccountLinkRicaricaResponse
import it.ixtevik.ixtevik_scommesse.api.model.AccountProfileResponse
import it.ixtevik.ixtevik_scommesse.data.source.AccountRepository
import it.ixtevik.ixtevik_scommesse.data.source.remote.ApiClientService
import it.ixtevik.ixtevik_scommesse.exception.AuthenticationMinCharsException
import javax.inject.Inject

@HiltViewModel
class AuthenticationViewModel @Inject constructor(val repository: AccountRepository,
                                          val apiClientService: ApiClientService) : ViewModel() {
    private val TAG = "AuthenticationViewModel"

    private val _isAuthenticated = MutableLiveData<Boolean>()
    /**
     * PublishSubject replays nothing, so the trigger only works because init subscribes before any
     * public method can run.
     */
    private val _updateProfile = PublishSubject.create<Unit>()
    private val _updateLinkRicariche = PublishSubject.create<Unit>()
    private val _updateLinkPrelievi = PublishSubject.create<Unit>()
    private val disposables = CompositeDisposable()

    var isAuthenticated: LiveData<Boolean> = _isAuthenticated
    private var _profile = MutableLiveData<AccountProfileResponse>()
    var profile: LiveData<AccountProfileResponse> = _profile
    private var _linkRicariche = MutableLiveData<AccountLinkRicaricaResponse>()
    var linkRicariche: LiveData<AccountLinkRicaricaResponse> = _linkRicariche
    private var _linkPrelievi = MutableLiveData<AccountLinkPrelievoResponse>()
    var linkPrelievi: LiveData<AccountLinkPrelievoResponse> = _linkPrelievi

    init {
        // Observers start from logged-out until a login succeeds.
        _isAuthenticated.value = false

        // onErrorResumeNext turns a failed request into an empty completion of the inner stream,
        // so the outer chain never terminates on a network error.
        disposables.add(_updateProfile.switchMap {
            repository.getProfile().toObservable()
                    .doOnError { Log.d(TAG, it.message ?: "Unknown error") }
                    .onErrorResumeNext(Observable.empty())
        }
                .subscribe({
                    // Only non-null results replace the stored value. A failed request is just
                    // logged and leaves the stream open for the next one.
                    if (it != null) {
                        _profile.value = it
                    }
                }, {
                    // Inner request errors never reach this handler because they are swallowed
                    // above.
                    Log.d(TAG, it.message ?: "Unknown error")
                }))

        // Same pattern for the deposit link, fed by getDepositUrl.
        disposables.add(_updateLinkRicariche.switchMap {
            repository.getLinkRicariche().toObservable()
                    .doOnError { Log.d(TAG, it.message ?: "Unknown error") }
                    .onErrorResumeNext(Observable.empty())
        }
                .subscribe({
                    if (it != null) {
                        _linkRicariche.value = it
                    }
                }, {
                    Log.d(TAG, it.message ?: "Unknown error")
                }))

        // Same pattern for the withdrawal link, fed by getWithdrawUrl.
        disposables.add(_updateLinkPrelievi.switchMap {
            repository.getLinkPrelievi().toObservable()
                    .doOnError { Log.d(TAG, it.message ?: "Unknown error") }
                    .onErrorResumeNext(Observable.empty())
        }
                .subscribe({
                    if (it != null) {
                        _linkPrelievi.value = it
                    }
                }, {
                    Log.d(TAG, it.message ?: "Unknown error")
                }))
    }

    fun login(username: String, password: String) : LiveData<Boolean> {
        // For example, username "abc" (3 chars) throws before any request, so callers must catch
        // it. Both fields need at least 4 characters.
        if (username.length < 4 || password.length < 4) {
            throw AuthenticationMinCharsException("")
        }

        // doAfterNext runs after the mapped true has been passed downstream, then records the
        // login and stores the token. Through toLiveData the request only starts once the returned
        // LiveData is observed.
        return repository.authenticate(username, password)
                .doAfterNext {
                    _isAuthenticated.value = true
                    apiClientService.setToken(it.token)
                }
                .map { true }
                .onErrorReturn { false }
                .toLiveData()
    }

    fun updateProfile(){
        // Fire-and-forget; the result, if any, appears through profile.
        _updateProfile.onNext(Unit)
    }

    fun getDepositUrl() = _updateLinkRicariche.onNext(Unit)

    fun getWithdrawUrl() = _updateLinkPrelievi.onNext(Unit)

    fun logout(){
        _isAuthenticated.value = false
        // Observers receive null here rather than keeping the old account's data.
        _profile.value = null
        _linkRicariche.value = null
        _linkPrelievi.value = null
        apiClientService.setToken(null)
    }

    override fun onCleared() {
        // Completes only the profile subject; dispose below cancels all three subscriptions,
        // including requests still in flight.
        _updateProfile.onComplete()
        disposables.dispose()
    }
}
