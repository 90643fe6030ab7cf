package it.ixtevik.ixtevik_scommesse.api

import io.reactivex.Single
import it.ixtevik.ixtevik_scommesse.api.model.SportbookLeaguesSport
import retrofit2.http.GET

/**
 * Avvenimenti del palinsesto.
 */
interface SportbookApi {
    /**
     * Sport con avvenimenti live, ciascuno con il numero dei suoi avvenimenti.
     * @return [SportbookLeaguesSport]
     */
    @GET("api/v2/sportbook/live")
    fun gETLiveSports(): Single<List<SportbookLeaguesSport>>
}
