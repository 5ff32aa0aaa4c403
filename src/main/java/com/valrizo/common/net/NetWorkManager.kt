/*
 * Holds one lazily built OkHttp client and one Retrofit instance for the API under Constant.HOST.
 * Every request goes through an interceptor that adds device, version and UTC timestamp headers,
 * plus a token header when ACache holds a token. getService creates Retrofit service
 * implementations on that shared instance.
 */
package com.valrizo.common.net

import com.valrizo.common.app.App
import com.valrizo.common.app.Constant
import com.valrizo.common.cache.ACache
import com.valrizo.common.util.Utils
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object NetWorkManager {
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder().addInterceptor { chain ->
            val request = chain.request().newBuilder()
                .header("device", "android")
                .header("version", "0.0.1")
                .header("timestamp", Utils.getUTCTime())
            // The token is read from the cache on each request, so a token stored or cleared after
            // login takes effect without rebuilding the client.
            ACache.get(App.get().cacheDir).getAsString("token")?.let { request.header("token", it) }
            chain.proceed(request.build())
        }.build()
    }

    // Scalars first: the calls typed Observable<String> get the raw body.
    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(Constant.HOST + "/api/")
            .client(client)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }

    fun <T> getService(service: Class<T>): T = retrofit.create(service)

    fun getHttpClient(): OkHttpClient = client
}
