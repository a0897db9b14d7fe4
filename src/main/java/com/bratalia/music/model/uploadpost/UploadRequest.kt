package com.bratalia.music.model.uploadpost

import com.bratalia.music.model.CategoryUpload

/**
 * Body of a video post. categories[0] is the genre and categories[1] the speciality; API.postVideo
 * stamps the stored credentials on it before sending.
 */
data class UploadRequest(
    var token: String? = null,
    var username: String? = null,
    var uuid: String? = null,
    var title: String? = null,
    var description: String? = null,
    var categories: List<CategoryUpload> = listOf(CategoryUpload(), CategoryUpload())
)
