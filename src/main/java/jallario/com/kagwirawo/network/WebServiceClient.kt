/*
 * Builds the Retrofit instance that backend calls go through. It sets up an OkHttp client with
 * full request logging, modern TLS only, connection retries, 20-second timeouts and no response
 * cache, plus a Gson converter for bodies. getClient creates the Retrofit on its first call and
 * hands it back afterwards, and callers create API interfaces such as BackEndApi from it.
 */
package jallario.com.kagwirawo.network

import java.util.concurrent.TimeUnit

import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object WebServiceClient {

    private lateinit var interceptor: HttpLoggingInterceptor
    private lateinit var okHttpClient: OkHttpClient
    private var retrofit: Retrofit? = null

    fun getClient(): Retrofit {
        interceptor = HttpLoggingInterceptor()
        interceptor.level = HttpLoggingInterceptor.Level.HEADERS
        // This BODY setting replaces the HEADERS level set just above, so request and response
        // lines, headers and bodies are all logged.
        interceptor.level = HttpLoggingInterceptor.Level.BODY

        okHttpClient = OkHttpClient.Builder()
            .addInterceptor(interceptor)
            .connectionSpecs(
                listOf(
                    ConnectionSpec.MODERN_TLS
                )
            )
            .followRedirects(true)
            .followSslRedirects(true)
            .retryOnConnectionFailure(true)
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .cache(null)
            .build()

        // The first call builds and caches the Retrofit instance, and later calls return that same
        // instance. The system property api.url points it at another backend.
        if (retrofit == null) {
            retrofit = Retrofit.Builder()
                .baseUrl(System.getProperty("api.url", "https://alerts-api.example"))
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build()
        }
        // Cannot throw here, because the branch above has just assigned retrofit whenever it was
        // null.
        return retrofit!!
    }
}
