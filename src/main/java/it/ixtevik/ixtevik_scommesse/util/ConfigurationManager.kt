/*
 * Keeps the configuration in a LiveData once the Flowable from loadIfNotSet has delivered it;
 * betslip is null until then. The server request runs on an io thread and delivers on the main
 * thread, where the LiveData is set before the value goes downstream.
 */
package it.ixtevik.ixtevik_scommesse.util

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import it.ixtevik.ixtevik_scommesse.api.ConfigurationApi
import it.ixtevik.ixtevik_scommesse.api.model.Configuration
import it.ixtevik.ixtevik_scommesse.api.model.ConfigurationBetslip
import it.ixtevik.ixtevik_scommesse.data.source.remote.ApiClientService
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The app's configuration, loaded once from the server and kept for the whole process.
 */
@Singleton
class ConfigurationManager @Inject constructor(private val apiClientService: ApiClientService) {

    private val configuration = MutableLiveData<Configuration>()

    val betslip: ConfigurationBetslip?
        get() = configuration.value?.betslip

    fun getConfiguration(): LiveData<Configuration> = configuration

    /** Emits the configuration: the one already loaded, or else the server's, which is then kept. */
    fun loadIfNotSet(): Flowable<Configuration> {
        configuration.value?.let { return Flowable.just(it) }
        return apiClientService.createService(ConfigurationApi::class.java)
            .gETConfiguration()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { configuration.value = it }
    }
}
