/*
 * Builds the app's Kodein dependency graph. One OkHttp client feeds one Retrofit instance, which
 * generates the AuthAPI and ContentAPI services, and both are wrapped in a single API object. The
 * socket client and audio player are app-wide singletons, while preferences and analytics are kept
 * per Activity. registerAppModules imports all five modules into a builder, and each module passes
 * true for allowSilentOverride.
 */
package com.bratalia.music.kodein

import android.app.Activity
import android.app.Application
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.GsonBuilder
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.bratalia.music.App
import com.bratalia.music.network.API
import com.bratalia.music.network.AuthAPI
import com.bratalia.music.network.ContentAPI
import com.bratalia.music.network.sockets.SocketApi
import com.bratalia.music.utils.AppPreferences
import com.bratalia.music.utils.audio_player.ExoAudioPlayer
import com.bratalia.music.utils.audio_player.ExoAudioPlayerImpl
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.kodein.di.Kodein
import org.kodein.di.bindings.WeakContextScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

const val NETWORK = "network"

const val SOCKET = "socket"

const val PREFERENCE = "preference"

const val ANALYTICS = "analytics"

val networkModule = Kodein.Module(NETWORK, true) {
    // provideOkhttpClient runs inside this singleton, so the client is built once, on the first
    // Retrofit lookup, and is never bound on its own.
    bind<Retrofit>() with singleton { provideRetrofit(provideOkhttpClient()) }
    // create generates the service from the interface's annotations; both services share this
    // Retrofit and so one client and connection pool.
    bind<AuthAPI>() with singleton { instance<Retrofit>().create(AuthAPI::class.java) }
    bind<ContentAPI>() with singleton { instance<Retrofit>().create(ContentAPI::class.java) }
    bind<API>() with singleton {
        API(
            authApi = instance(),
            contentAPI = instance()
        )
    }

}


val audioPlayerModule = Kodein.Module("AUDIO_PLAYER", true){
    // App.appContext is read on the first player request, so it must already be set by then.
    bind<ExoAudioPlayer>() with singleton{ ExoAudioPlayerImpl(App.appContext) }
}

// One analytics instance per Android component, held weakly
val analyticsModule = Kodein.Module(ANALYTICS, true){
    bind<FirebaseAnalytics>() with scoped<Activity>(WeakContextScope.of()).singleton{
        FirebaseAnalytics.getInstance(context)
    }
}



val socketModule = Kodein.Module(SOCKET, true){
    bind<SocketApi>() with singleton{ SocketApi() }
}

val preferenceModule = Kodein.Module(PREFERENCE, true){
    // Uses the same weak Activity scope as analytics, so each Activity gets its own AppPreferences
    // built with that Activity as context.
    bind<AppPreferences>() with scoped<Activity>(WeakContextScope.of()).singleton{ AppPreferences(context) }
}


fun registerAppModules(kodeinBuilder: Kodein.Builder){
    kodeinBuilder.apply {
        import(networkModule)
        import(socketModule)
        import(preferenceModule)
        import(analyticsModule)
        import(audioPlayerModule)
    }
}


internal fun provideOkhttpClient(): OkHttpClient {

    return OkHttpClient.Builder().apply {
        // Only the connect timeout changes; read and write timeouts keep OkHttp's defaults.
        connectTimeout(10, TimeUnit.SECONDS)

        addInterceptor(
            HttpLoggingInterceptor().apply {
                // BASIC logs request lines and response codes, sizes and times, but no headers or
                // bodies.
                level = HttpLoggingInterceptor.Level.BASIC
            }
        )
    }.build()
}

private fun provideHttpCache(application: Application): Cache {
    val cacheSize = 10 * 1024 * 1024
    return Cache(application.cacheDir, cacheSize.toLong())
}


internal fun provideRetrofit(okHttpClient: OkHttpClient): Retrofit{
    // Lenient mode lets Gson accept loosely formed JSON, such as unquoted names, instead of
    // throwing.
    val gson = GsonBuilder()
        .setLenient()
        .create()

    // The base URL comes from the music.api.url system property, with a fallback if unset.
    // Retrofit rejects a base URL without a trailing "/".
    return Retrofit.Builder()
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .addCallAdapterFactory(CoroutineCallAdapterFactory())
        .baseUrl(System.getProperty("music.api.url", "https://backend.example/"))
        .build()
}
