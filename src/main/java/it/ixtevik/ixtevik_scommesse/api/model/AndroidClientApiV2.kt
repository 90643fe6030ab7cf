package it.ixtevik.ixtevik_scommesse.api.model

import io.reactivex.Flowable
import retrofit2.http.GET

/**
 * Servizi relativi alle operazioni di &#x27;UpdateVersioning&#x27;
 */
interface AndroidClientApiV2 {
    /**
     * Dati informativi di UpdateVersioning
     * @return [AndroidClientMetadataResponseV2]
     */
    @GET("api/v2/androidclient/update")
    fun gETUpdateVersionV2(): Flowable<AndroidClientMetadataResponseV2>

}
