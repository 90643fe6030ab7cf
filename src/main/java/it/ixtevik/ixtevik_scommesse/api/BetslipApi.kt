package it.ixtevik.ixtevik_scommesse.api

import io.reactivex.Single
import it.ixtevik.ixtevik_scommesse.api.model.BetslipMultipleReserveRequest
import it.ixtevik.ixtevik_scommesse.api.model.BetslipMultipleReserveResponse
import it.ixtevik.ixtevik_scommesse.api.model.BetslipRandomBetResponse
import it.ixtevik.ixtevik_scommesse.api.model.BetslipReservationResponse
import it.ixtevik.ixtevik_scommesse.api.model.BetslipSystemReserveRequest
import it.ixtevik.ixtevik_scommesse.api.model.BetslipSystemReserveResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit endpoints for reservations and the random bet, with paths relative to the client's base
 * URL. Each call returns a Single that emits one parsed response or an error.
 */
interface BetslipApi {
    /**
     * Prenotazione multipla
     * @param betslipMultipleReserveRequest Dati della schedina da prenotare.
     * @return [BetslipMultipleReserveResponse]
     */
    @POST("api/v2/betslip/multiple-reserve")
    fun pOSTMultipleReserve(@Body betslipMultipleReserveRequest: BetslipMultipleReserveRequest): Single<BetslipMultipleReserveResponse>

    /**
     * Prenotazione da sistema
     * @param betslipSystemReserveRequest Dati della schedina da prenotare.
     * @return [BetslipSystemReserveResponse]
     */
    @POST("api/v2/betslip/system-reserve")
    fun pOSTSystemReserve(@Body betslipSystemReserveRequest: BetslipSystemReserveRequest): Single<BetslipSystemReserveResponse>

    /**
     * Schedina casuale
     * @return [BetslipRandomBetResponse]
     */
    @GET("api/v2/betslip/random-bet")
    fun gETRandomBet(): Single<BetslipRandomBetResponse>

    /**
     * Schedina prenotata
     * @param reservationCode Codice della prenotazione.
     * @return [BetslipReservationResponse]
     */
    @GET("api/v2/betslip/reservation")
    fun gETReservation(@Query("reservationCode") reservationCode: String): Single<BetslipReservationResponse>
}
