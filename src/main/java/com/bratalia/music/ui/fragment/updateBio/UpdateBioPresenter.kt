/*
 * Presenter for the bio screen, adding nothing beyond BasePresenter.
 */
package com.bratalia.music.ui.fragment.updateBio

import com.bratalia.music.base.mvp.BasePresenter

class UpdateBioPresenter (view: UpdateBioView) : BasePresenter<UpdateBioView>(view)
