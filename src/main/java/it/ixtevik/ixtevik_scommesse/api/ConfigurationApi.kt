package it.ixtevik.ixtevik_scommesse.api

import io.reactivex.Flowable
import it.ixtevik.ixtevik_scommesse.api.model.Configuration
import retrofit2.http.GET

/**
 * Configurazione dell'app: regole della schedina, aggiornamento live e link del conto.
 */
interface ConfigurationApi {
    /**
     * Configurazione
     * @return [Configuration]
     */
    @GET("api/v2/configuration")
    fun gETConfiguration(): Flowable<Configuration>
}
