/*
 * Loads the category lists and submits registration data through the inherited api, inside the
 * inherited coroutine scope, and reports results back to the RegistrationView. Callbacks are
 * skipped when view is null.
 */
package com.bratalia.music.ui.activity.registration

import android.util.Log
import com.bratalia.music.PaperIO
import com.bratalia.music.base.mvp.BasePresenter
import java.util.HashMap
import kotlinx.coroutines.launch

class RegistrationPresenter(view: RegistrationView) :BasePresenter<RegistrationView>(view){
    // Caches every category's values locally under the category name
    fun getList(){
        scope.launch {
            api.getList({
                it.forEach{ listCategoryResponse ->
                    PaperIO.save(listCategoryResponse.name,listCategoryResponse.values)
                }
            },{
               // Failures are only passed to the view, with no retry.
               view?.onError(it)
            })
        }
    }
    fun register(map:HashMap<String,Any>){
        scope.launch {
            api.register(map,{
                // The created user goes to the view first and is then logged.
                view?.onSuccessRegister(it)
                Log.d("create",it.toString())
            },{
                view?.onError(it)
            })
        }

    }
}
