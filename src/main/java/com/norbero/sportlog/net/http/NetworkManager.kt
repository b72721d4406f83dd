package com.norbero.sportlog.net.http

import android.content.Context
import android.util.Log
import androidx.core.content.ContextCompat
import com.norbero.sportlog.config.AppConfig
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** One OkHttp client and one Retrofit for the app; callbacks arrive on the main thread. */
object NetworkManager {
    lateinit var client: OkHttpClient
        private set
    private lateinit var retrofit: Retrofit

    /** The base URL is [AppConfig.FITNESS_API_BASE_URL] unless the system property [AppConfig.FITNESS_API_BASE_URL_PROPERTY] replaces it. */
    fun init(context: Context, debug: Boolean = true) {
        client = OkHttpClient.Builder().apply {
            if (debug) addInterceptor { chain ->
                Log.d("NetworkManager", "${chain.request().method} ${chain.request().url}")
                chain.proceed(chain.request())
            }
        }.build()
        retrofit = Retrofit.Builder()
            .baseUrl(System.getProperty(AppConfig.FITNESS_API_BASE_URL_PROPERTY) ?: AppConfig.FITNESS_API_BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor(ContextCompat.getMainExecutor(context))
            .build()
    }

    fun <T> createService(service: Class<T>): T = retrofit.create(service)
}
