/*
 * Builds one shared Retrofit ApiService that parses JSON bodies with Gson over a single OkHttp
 * client with fixed timeouts and logging. The client is built when the object initializes, and the
 * service is built on first use of instance.
 */
package com.norreria.withlogin

import android.util.Log
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {
    private const val BASE_URL = "https://backend.example/android/mkt2/absen_face/"

    private val logging = HttpLoggingInterceptor().apply {
        // BASIC logs only the request and response lines, not headers or bodies.
        level = HttpLoggingInterceptor.Level.BASIC
    }

    private val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .addInterceptor(logging)
        .build()

    /**
     * Built on first access and shared, so every call uses the 30-second timeouts and request-line
     * logging above.
     */
    val instance: ApiService by lazy {
        // Sits inside the lazy block, so the base URL is logged once, on first access.
        Log.d("BASEURLABSEN",BASE_URL)
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build()
            .create(ApiService::class.java)
    }
}
