/*
 * Binds an UploadVideoView to BasePresenter and adds no behaviour of its own.
 */
package com.bratalia.music.ui.fragment.upload.videoUpload

import com.bratalia.music.base.mvp.BasePresenter

class UploadVideoPresenter(view: UploadVideoView) :
        BasePresenter<UploadVideoView>(view) {

}
