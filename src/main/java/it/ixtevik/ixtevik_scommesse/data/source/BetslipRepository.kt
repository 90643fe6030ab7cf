/*
 * Sends betslip operations to the server and returns each reply as a Single, subscribed on the io
 * scheduler and observed on the Android main thread. Placing a multiple or system bet uses the V2
 * interface with V2 request types. Reservations, the random bet and reservation lookup use the
 * first-version BetslipApi. Every method creates its interface through ApiClientService when it is
 * called, and nothing is cached between calls.
 */
package it.ixtevik.ixtevik_scommesse.data.source

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import it.ixtevik.ixtevik_scommesse.api.BetslipApi
import it.ixtevik.ixtevik_scommesse.api.model.BetslipApiV2
import it.ixtevik.ixtevik_scommesse.api.model.BetslipMultipleBetRequestV2
import it.ixtevik.ixtevik_scommesse.api.model.BetslipMultipleBetResponse
import it.ixtevik.ixtevik_scommesse.api.model.BetslipMultipleReserveRequest
import it.ixtevik.ixtevik_scommesse.api.model.BetslipMultipleReserveResponse
import it.ixtevik.ixtevik_scommesse.api.model.BetslipRandomBetResponse
import it.ixtevik.ixtevik_scommesse.api.model.BetslipReservationResponse
import it.ixtevik.ixtevik_scommesse.api.model.BetslipSystemBetRequestV2
import it.ixtevik.ixtevik_scommesse.api.model.BetslipSystemBetResponse
import it.ixtevik.ixtevik_scommesse.api.model.BetslipSystemReserveRequest
import it.ixtevik.ixtevik_scommesse.api.model.BetslipSystemReserveResponse
import it.ixtevik.ixtevik_scommesse.data.source.remote.ApiClientService
import javax.inject.Inject

class BetslipRepository @Inject constructor(val apiClientService : ApiClientService) {

    /**
     * Placing a multiple bet goes through BetslipApiV2, while reserving one (multipleReserve)
     * stays on BetslipApi.
     */
    fun multipleBet(bet: BetslipMultipleBetRequestV2): Single<BetslipMultipleBetResponse> {
        return apiClientService.createService(BetslipApiV2::class.java).postMultipleBet(bet)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun multipleReserve(bet: BetslipMultipleReserveRequest): Single<BetslipMultipleReserveResponse> {
        return apiClientService.createService(BetslipApi::class.java).pOSTMultipleReserve(bet)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * A system bet follows the same split: the bet itself is placed through BetslipApiV2 and the
     * reservation through BetslipApi.
     */
    fun systemBet(bet: BetslipSystemBetRequestV2): Single<BetslipSystemBetResponse> {
        return apiClientService.createService(BetslipApiV2::class.java).postSystemBet(bet)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Takes no input and returns whatever bet the server sends back from gETRandomBet.
     */
    fun randomBet() : Single<BetslipRandomBetResponse>{
        return apiClientService.createService(BetslipApi::class.java)
            .gETRandomBet()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun systemReserve(bet: BetslipSystemReserveRequest): Single<BetslipSystemReserveResponse> {
        return apiClientService.createService(BetslipApi::class.java).pOSTSystemReserve(bet)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The reservation code is sent to gETReservation unchanged, and the reservation details come
     * back as a Single.
     */
    fun callReservation(reservationCode : String) : Single<BetslipReservationResponse>{
        return apiClientService.createService(BetslipApi::class.java).gETReservation(reservationCode)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

}
