/*
 * Loads category lists from the API into PaperIO storage and passes the stored genre or speciality
 * list to the view.
 */
package com.bratalia.music.ui.activity.categoryListActivity

import com.bratalia.music.PaperIO
import com.bratalia.music.base.mvp.BasePresenter
import kotlinx.coroutines.launch

class CategoryActivityPresenter(view: CategoryView) : BasePresenter<CategoryView>(view) {



    fun getList(type: Int) {
        // Type 0 selects genre; any other value selects speciality.
        view?.onGetList(if (type == 0) PaperIO.genre else PaperIO.speciality)
    }


    fun getCategories(type: Int){
        scope.launch {
            api.getList({ list ->
                for (response in list) {
                    PaperIO.save(response.name, response.values)
                }
                getList(type)
            }, {
                view?.onError(it)
            })
        }
    }
}
