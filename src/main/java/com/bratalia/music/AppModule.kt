/*
 * Wires networking and socket objects into a Kodein container. networkModule builds one Retrofit
 * from provideOkhttpClient and provideRetrofit, creates AuthAPI and ContentAPI from it, and
 * combines both in API; socketModule supplies one SocketApi. registerAppModules must run on the
 * builder before the container is built.
 */
package com.bratalia.music

import android.app.Application
import com.google.gson.GsonBuilder
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.bratalia.music.network.API
import com.bratalia.music.network.AuthAPI
import com.bratalia.music.network.ContentAPI
import com.bratalia.music.network.sockets.SocketApi
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.eagerSingleton
import org.kodein.di.generic.instance
import org.kodein.di.generic.singleton
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

const val NETWORK = "network"
const val SOCKET = "socket"

/**
 * allowSilentOverride lets a later import bind the same type again without declaring an override.
 */
val networkModule = Kodein.Module(NETWORK, allowSilentOverride = true) {

    bind<Retrofit>() with singleton {
        provideRetrofit(provideOkhttpClient())
    }
    // Eager singletons are created when the container is built, which also forces the lazy
    // Retrofit singleton to be built at that point.
    bind<AuthAPI>() with eagerSingleton {
        instance<Retrofit>().create(AuthAPI::class.java)
    }
    bind<ContentAPI>() with eagerSingleton {
        instance<Retrofit>().create(ContentAPI::class.java)
    }
    // Built on first request, reusing the container's single AuthAPI and ContentAPI instances.
    bind<API>() with singleton {
        API(
                authApi = instance(),
                contentAPI = instance()
        )
    }
}

val socketModule = Kodein.Module(SOCKET, allowSilentOverride = true) {
    bind<SocketApi>() with singleton {
        SocketApi()
    }
}

fun registerAppModules(kodeinBuilder: Kodein.Builder) {
    kodeinBuilder.apply {
        import(networkModule)
        import(socketModule)
    }
}

internal fun provideOkhttpClient(): OkHttpClient {
    val okHttpClientBuilder = OkHttpClient.Builder()
    // Only the connect timeout is set; read and write timeouts keep OkHttp's defaults.
    okHttpClientBuilder.connectTimeout(10, TimeUnit.SECONDS)
    // Request lines only; bodies and headers may carry credentials and tokens
    okHttpClientBuilder.addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))

    return okHttpClientBuilder.build()
}

private fun provideHttpCache(application: Application): Cache {
    // 10 * 1024 * 1024 = 10,485,760 bytes.
    val cacheSize = 10 * 1024 * 1024 //maximum 10 megabytes
    return Cache(application.cacheDir, cacheSize.toLong())
}

internal fun provideRetrofit(okHttpClient: OkHttpClient): Retrofit {
    val gson = GsonBuilder()
            .setLenient()
            .create()
    // Retrofit requires the base URL to end with a slash; the coroutine adapter lets service
    // methods return Deferred results.
    return Retrofit.Builder()
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .baseUrl("https://api.example/")
            .build()
}
