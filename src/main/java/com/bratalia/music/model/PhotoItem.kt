/*
 * Holds one photo record with its URLs, owner, album, rating and comment count. Every field but id
 * is nullable with a null default, and items sort by id alone.
 */
package com.bratalia.music.model

data class PhotoItem(
    val profileImages: Any? = null,
    val sequenceNumber: Int? = null,
    val urlRibbon1: String? = null,
    val urlRibbon2: String? = null,
    val entityType: String? = null,
    val rating: Rating? = null,
    val albumId: String? = null,
    val urlAlbum1: String? = null,
    val urlAlbum2: String? = null,
    val userId: String? = null,
    val createdOn: String? = null,
    val url: String? = null,
    val isProfilePicture: Boolean? = null,
    val numComments: Int? = null,
    val urlXSml: String? = null,
    val id: String

):Comparable<PhotoItem>{
    /**
     * Compares id strings character by character, so "10" sorts before "9". The data class equals
     * checks every field, so two items with the same id compare as 0 yet may not be equal.
     */
    override fun compareTo(other: PhotoItem): Int {
              return id.compareTo(other.id)
    }
}
