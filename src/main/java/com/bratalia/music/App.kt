/*
 * Application entry point. On create it publishes itself and its context through the companion for
 * static access, then initializes Paper storage. The Kodein container is built lazily on first
 * use, importing the AndroidX bindings and the app modules.
 */
package com.bratalia.music

import android.app.Application
import android.content.Context
import com.bratalia.music.kodein.registerAppModules
import io.paperdb.Paper
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.x.androidXModule

class App : Application(), KodeinAware {

    override val kodein = Kodein.lazy {
        import(androidXModule(this@App))
        registerAppModules(this)
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        appContext = applicationContext
        Paper.init(this)
    }

    companion object {
        lateinit var instance: App
        lateinit var appContext: Context
    }
}
