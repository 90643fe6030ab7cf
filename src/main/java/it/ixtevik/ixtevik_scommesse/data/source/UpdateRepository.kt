/*
 * Fetches the client update metadata through AndroidClientApiV2, with the work on the io scheduler
 * and results on the main thread.
 */
package it.ixtevik.ixtevik_scommesse.data.source

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import it.ixtevik.ixtevik_scommesse.api.model.AndroidClientApiV2
import it.ixtevik.ixtevik_scommesse.api.model.AndroidClientMetadataResponseV2
import it.ixtevik.ixtevik_scommesse.data.source.remote.ApiClientService
import javax.inject.Inject

class UpdateRepository @Inject constructor(val apiClientService : ApiClientService) {

    /**
     * The interface is created once, when the repository is built, and reused for every later call
     * instead of being created per call.
     */
    private val apiService : AndroidClientApiV2 = apiClientService.createService(AndroidClientApiV2::class.java)

    fun getUpdateVersion() : Flowable<AndroidClientMetadataResponseV2>{
        return apiService.gETUpdateVersionV2()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
