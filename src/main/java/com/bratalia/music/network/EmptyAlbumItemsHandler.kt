package com.bratalia.music.network

import com.bratalia.music.model.album_item.AlbumItemsResponse

// Success callback that ignores the response
private object EmptyAlbumItemsHandler : (AlbumItemsResponse) -> Unit {
    /**
     * Holds no state, so one shared instance can serve every call.
     */
    override fun invoke(it: AlbumItemsResponse) { }
}
