package it.ixtevik.ixtevik_scommesse.api.model

import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Servizi relativi alle giocate multiple e da sistema.
 */
interface BetslipApiV2 {
    /**
     * Giocata multipla
     * @param betslipMultipleBetRequestV2 Dati di input per richiesta di accettazione della giocata.
     * @return [BetslipMultipleBetResponse]
     */
    @POST("api/v2/betslip/multiple-bet")
    fun postMultipleBet(@Body betslipMultipleBetRequestV2: BetslipMultipleBetRequestV2): Single<BetslipMultipleBetResponse>

    /**
     * Giocata da Sistema
     * @param betslipSystemBetRequestV2 Dati di input per richiesta di accettazione della giocata.
     * @return [BetslipSystemBetResponse]
     */
    @POST("api/v2/betslip/system-bet")
    fun postSystemBet(@Body betslipSystemBetRequestV2: BetslipSystemBetRequestV2): Single<BetslipSystemBetResponse>

}
