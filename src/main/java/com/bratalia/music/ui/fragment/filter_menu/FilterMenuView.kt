/*
 * Combines the detach and base presenter-view contracts and declares no methods of its own.
 */
package com.bratalia.music.ui.fragment.filter_menu

import com.bratalia.music.base.mvp.BasePresenterView
import com.bratalia.music.base.mvp.PresenterDetachInterface

interface FilterMenuView : PresenterDetachInterface, BasePresenterView {
}
