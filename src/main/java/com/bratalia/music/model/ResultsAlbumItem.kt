package com.bratalia.music.model

data class ResultsAlbumItem(
    val albums: Any? = null,
    val createdOnAgo: String? = null,
    val topPictures: List<TopPicturesItem?>? = null,
    val album: AlbumItem,
    val user: User? = null
) : Comparable<ResultsAlbumItem> {

    override operator fun compareTo(other: ResultsAlbumItem): Int {
        return album.id.compareTo(other.album.id)
    }
}
