/*
 * Base for MVP presenters that holds a nullable view, an API resolved from the App's Kodein
 * container on first use, an RxJava CompositeDisposable for requests, and a coroutine scope on
 * Dispatchers.Default. presenterDetach simply forwards to detachView.
 */
package com.bratalia.music.base.mvp

import com.bratalia.music.App
import com.bratalia.music.network.API
import io.reactivex.disposables.CompositeDisposable
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import org.kodein.di.Instance
import org.kodein.di.TT
import org.kodein.di.TypeReference

abstract class BasePresenter<V>(view: V?) : PresenterDetachInterface {
    var view: V? = view
        protected set

    val api: API by App.instance.Instance(TT(object : TypeReference<API>() {}))

    var requests = CompositeDisposable()

    private val parentJob: CompletableJob = Job()
    private val coroutineContext: CoroutineContext
        get() = parentJob + Dispatchers.Default
    /**
     * The scope is built once at construction, so it keeps the parentJob and dispatcher captured
     * then.
     */
    val scope = CoroutineScope(coroutineContext)

    /**
     * Clears the requests rather than disposing the container, so the same CompositeDisposable
     * stays usable after detaching; the view is then nulled.
     */
    fun detachView() {
        requests.clear()
        view = null
    }

    override fun presenterDetach() {
        detachView()
    }
}
