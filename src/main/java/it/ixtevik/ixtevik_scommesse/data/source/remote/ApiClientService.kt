/*
 * Builds one Retrofit instance over OkHttp, with Moshi converting bodies and RxJava2 wrapping
 * calls. createService hands out interface implementations that all share this instance and its
 * interceptor. The interceptor reads the token on every request, so setToken affects later
 * requests even from services that were created earlier. Moshi lives in the companion so that it
 * already exists when the retrofit property is initialised.
 */
package it.ixtevik.ixtevik_scommesse.data.source.remote

import android.content.Context
import com.squareup.moshi.FromJson
import com.squareup.moshi.Moshi
import com.squareup.moshi.ToJson
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import dagger.hilt.android.qualifiers.ApplicationContext
import it.ixtevik.ixtevik_scommesse.R
import okhttp3.OkHttpClient
import org.threeten.bp.OffsetDateTime
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The one client of the betting service. Its base URL is the api_base_url setting; while a token
 * is set, every request carries it as a bearer token.
 */
@Singleton
class ApiClientService @Inject constructor(@ApplicationContext context: Context) {

    /**
     * Volatile so that a token set on one thread is seen by the interceptor on OkHttp's threads.
     * While it is null, requests go out unchanged.
     */
    @Volatile
    private var token: String? = null

    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(context.getString(R.string.api_base_url))
        .client(OkHttpClient.Builder()
            .addInterceptor { chain ->
                val request = chain.request()
                // With the token "abc", the request carries the header "Authorization: Bearer
                // abc". header() replaces any Authorization value already on the request.
                chain.proceed(token?.let { request.newBuilder().header("Authorization", "Bearer $it").build() } ?: request)
            }
            .build())
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()

    fun setToken(token: String?) {
        this.token = token
    }

    fun <T> createService(service: Class<T>): T = retrofit.create(service)

    /** Dates travel as ISO-8601 with their offset, UUIDs in their string form. */
    object Adapters {
        @ToJson fun toJson(value: OffsetDateTime): String = value.toString()
        // Malformed text makes parse throw, so the whole response fails to decode.
        @FromJson fun offsetDateTime(value: String): OffsetDateTime = OffsetDateTime.parse(value)
        @ToJson fun toJson(value: UUID): String = value.toString()
        @FromJson fun uuid(value: String): UUID = UUID.fromString(value)
    }

    companion object {
        /**
         * Adapters is added before KotlinJsonAdapterFactory, so it is consulted first for
         * OffsetDateTime and UUID.
         */
        val moshi: Moshi = Moshi.Builder()
            .add(Adapters)
            .add(KotlinJsonAdapterFactory())
            .build()
    }
}
