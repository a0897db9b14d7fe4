/*
 * Contract for the video upload screen, with only base presenter-view and detach behaviour.
 */
package com.bratalia.music.ui.fragment.upload.videoUpload

import com.bratalia.music.base.mvp.BasePresenterView
import com.bratalia.music.base.mvp.PresenterDetachInterface

interface UploadVideoView : PresenterDetachInterface, BasePresenterView {
}
