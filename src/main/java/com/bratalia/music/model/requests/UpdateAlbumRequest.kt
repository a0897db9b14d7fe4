/*
 * Holds mutable album-update fields; processType defaults to "ADD", and images is a list of string
 * lists.
 */
package com.bratalia.music.model.requests

 data class UpdateAlbumRequest(
    var albumName: String?=null,
    var processType: String?="ADD",
    var uuid: String?=null,
    var albumId: String?=null,
    var username: String?=null,
    var token: String?=null,
    var images: List<List<String>>?=null,
)
