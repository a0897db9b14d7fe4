/*
 * View contract receiving category lists, combined with the shared presenter-detach and base view
 * interfaces.
 */
package com.bratalia.music.ui.activity.categoryListActivity

import com.bratalia.music.base.mvp.BasePresenterView
import com.bratalia.music.base.mvp.PresenterDetachInterface
import com.bratalia.music.model.Category

interface CategoryView: PresenterDetachInterface, BasePresenterView {

    fun onGetList(category: List<Category>)
}
