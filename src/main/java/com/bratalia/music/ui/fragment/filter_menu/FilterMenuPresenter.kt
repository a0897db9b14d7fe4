/*
 * Binds a FilterMenuView to BasePresenter and adds no behaviour of its own.
 */
package com.bratalia.music.ui.fragment.filter_menu

import com.bratalia.music.base.mvp.BasePresenter

class FilterMenuPresenter(view: FilterMenuView) : BasePresenter<FilterMenuView>(view) {
}
