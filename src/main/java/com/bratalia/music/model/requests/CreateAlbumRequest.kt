/*
 * Carries mutable album-creation fields; processType defaults to "ADD", and images is a flat
 * string list.
 */
package com.bratalia.music.model.requests

data class CreateAlbumRequest(
    var albumId: String?=null,
    var albumName: String?=null,
    var processType: String?="ADD",
    var uuid: String?=null,
    var username: String?=null,
    var token: String?=null,
    var images: List<String>?=null,
)
