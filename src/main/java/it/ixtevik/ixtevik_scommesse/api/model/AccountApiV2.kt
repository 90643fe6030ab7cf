package it.ixtevik.ixtevik_scommesse.api.model

import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Same account paths with a "-v2" suffix, returning the same response types as the cashout calls
 * in AccountApi. The bodies are non-null here, so every call must pass a request.
 */
interface AccountApiV2 {
    /**
     * Richiesta di cashout parziale per un transactionId o un ticketAAMS.
     * 
     * @param cashoutParzialeRequest Richiesta di cashout parziale.
     * @return [CashoutParzialeResponse]
     */
    @POST("api/v2/account/cashout-parziale-v2")
    fun postCashoutParzialeV2(@Body cashoutParzialeRequest: CashoutParzialeRequestV2): Single<CashoutParzialeResponse>

    /**
     * Richiesta di cashout totale per un transactionId o un ticketAAMS.
     * @param cashoutTotaleRequest Richiesta di cashout totale.
     * @return [CashoutTotaleResponse]
     */
    @POST("api/v2/account/cashout-totale-v2")
    fun postCashoutTotaleV2(@Body cashoutTotaleRequest: CashoutTotaleRequestV2): Single<CashoutTotaleResponse>
}
