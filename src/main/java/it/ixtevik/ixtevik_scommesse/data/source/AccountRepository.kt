/*
 * Wraps the account endpoints as reactive streams: each method builds the interface from
 * ApiClientService, calls one endpoint, runs it on the RxJava io scheduler and delivers results on
 * the Android main thread. Read methods expose Flowable, converting the call's result with
 * toFlowable, while cashout methods return the Single unchanged. The V2 cashout methods go through
 * AccountApiV2 with V2 request types but yield the same response types as the first-version calls.
 * No state is kept between calls apart from the injected service.
 */
package it.ixtevik.ixtevik_scommesse.data.source

import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import it.ixtevik.ixtevik_scommesse.api.AccountApi
import it.ixtevik.ixtevik_scommesse.api.model.AccountApiV2
import it.ixtevik.ixtevik_scommesse.api.model.AccountAuthenticateRequest
import it.ixtevik.ixtevik_scommesse.api.model.AccountAuthenticateResponse
import it.ixtevik.ixtevik_scommesse.api.model.AccountBetResponse
import it.ixtevik.ixtevik_scommesse.api.model.AccountBetsResponse
import it.ixtevik.ixtevik_scommesse.api.model.AccountLinkPrelievoResponse
import it.ixtevik.ixtevik_scommesse.api.model.AccountLinkRicaricaResponse
import it.ixtevik.ixtevik_scommesse.api.model.AccountProfileResponse
import it.ixtevik.ixtevik_scommesse.api.model.CashoutOffertaRequest
import it.ixtevik.ixtevik_scommesse.api.model.CashoutOffertaResponse
import it.ixtevik.ixtevik_scommesse.api.model.CashoutParzialeRequest
import it.ixtevik.ixtevik_scommesse.api.model.CashoutParzialeRequestV2
import it.ixtevik.ixtevik_scommesse.api.model.CashoutParzialeResponse
import it.ixtevik.ixtevik_scommesse.api.model.CashoutTotaleRequest
import it.ixtevik.ixtevik_scommesse.api.model.CashoutTotaleRequestV2
import it.ixtevik.ixtevik_scommesse.api.model.CashoutTotaleResponse
import it.ixtevik.ixtevik_scommesse.data.source.remote.ApiClientService
import javax.inject.Inject

/**
 * Injected with ApiClientService, which is the only source of API interfaces; a new interface
 * instance is requested on every method call.
 */
class AccountRepository @Inject constructor(val apiClientService : ApiClientService) {

    /**
     * The credentials are wrapped in an AccountAuthenticateRequest and sent with pOSTAuthenticate;
     * the result arrives on the main thread as a Flowable.
     */
    fun authenticate(username : String, password : String ) : Flowable<AccountAuthenticateResponse>{
        val api = apiClientService.createService(AccountApi::class.java)
        return api.pOSTAuthenticate(AccountAuthenticateRequest(username, password))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .toFlowable()
    }

    /**
     * The profile call takes no arguments, so the response depends only on the request state that
     * ApiClientService carries.
     */
    fun getProfile() : Flowable<AccountProfileResponse>{
        return apiClientService.createService(AccountApi::class.java)
            .gETProfile()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .toFlowable()
    }

    fun getLinkRicariche() : Flowable<AccountLinkRicaricaResponse>{
        return apiClientService.createService(AccountApi::class.java)
            .gETLinkRicarica()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .toFlowable()
    }

    fun getLinkPrelievi() : Flowable<AccountLinkPrelievoResponse>{
        return apiClientService.createService(AccountApi::class.java)
            .gETLinkPrelievo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .toFlowable()
    }

    /**
     * With a null betId, only the AAMS ticket is passed, leaving the betId parameter of gETBet at
     * its default. For example, getBet(null, "T") calls gETBet(aamsTicket = "T").
     */
    fun getBet(betId : Long?, aamsTicket : String) : Flowable<AccountBetResponse>{
        val api = apiClientService.createService(AccountApi::class.java)
        // The branch is parenthesised so that the scheduler and toFlowable calls apply to
        // whichever gETBet call was chosen.
        return (if (betId != null) api.gETBet(betId, aamsTicket) else api.gETBet(aamsTicket = aamsTicket))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .toFlowable()
    }

    /**
     * The caller supplies the complete URL, which goes straight to gETBetFromUrl with no betId or
     * ticket.
     */
    fun getBetFromUrl(url : String) : Flowable<AccountBetResponse>{
        return apiClientService.createService(AccountApi::class.java)
            .gETBetFromUrl(url)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .toFlowable()
    }

    /**
     * Period, status and page are all nullable and are passed through unchanged, so a null filter
     * is handed to gETBets as null.
     */
    fun getBets(periodId : Int?, statusId : Int?, page : Int? ) : Flowable<AccountBetsResponse>{
        return apiClientService.createService(AccountApi::class.java)
            .gETBets(periodId, statusId, page)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .toFlowable()
    }


    /**
     * The request object is not sent as a body. Its transactionId and ticketAAMS are read out and
     * passed as separate arguments to gETCashoutOfferta.
     */
    fun getCashoutOfferta(cashoutOffertaRequest : CashoutOffertaRequest) : Single<CashoutOffertaResponse>{
        return apiClientService.createService(AccountApi::class.java)
            .gETCashoutOfferta(cashoutOffertaRequest.transactionId, cashoutOffertaRequest.ticketAAMS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun cashoutParziale(cashoutParzialeRequest: CashoutParzialeRequest) : Single<CashoutParzialeResponse>{
        return apiClientService.createService(AccountApi::class.java)
            .pOSTCashoutParziale(cashoutParzialeRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun cashoutTotale(cashoutTotaleRequest: CashoutTotaleRequest) : Single<CashoutTotaleResponse>{
        return apiClientService.createService(AccountApi::class.java)
            .pOSTCashoutTotale(cashoutTotaleRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Same flow as cashoutParziale, but through AccountApiV2 with a CashoutParzialeRequestV2, and
     * still returning CashoutParzialeResponse.
     */
    fun cashoutParzialeV2(cashoutParzialeRequest: CashoutParzialeRequestV2) : Single<CashoutParzialeResponse>{
        return apiClientService.createService(AccountApiV2::class.java)
            .postCashoutParzialeV2(cashoutParzialeRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Same flow as cashoutTotale, but through AccountApiV2 with a CashoutTotaleRequestV2, and
     * still returning CashoutTotaleResponse.
     */
    fun cashoutTotaleV2(cashoutTotaleRequest: CashoutTotaleRequestV2) : Single<CashoutTotaleResponse>{
        return apiClientService.createService(AccountApiV2::class.java)
            .postCashoutTotaleV2(cashoutTotaleRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
