/*
 * Request model whose post id and credentials are private and can be written only through setters,
 * while title and description stay public.
 */
package com.bratalia.music.model.requests

/**
 * Body of a post update. The caller sets the credentials and post id through the four setters.
 */
data class UpdatePostRequest(
    var title: String? = null,
    var description: String? = null,
    private var postId: String? = null,
    private var username: String? = null,
    private var token: String? = null,
    private var uuid: String? = null
) {
    /**
     * Because they are constructor properties, the private fields still take part in equals,
     * hashCode, toString and copy.
     */
    fun setPostId(postId: String?) { this.postId = postId }
    fun setUsername(username: String?) { this.username = username }
    fun setToken(token: String?) { this.token = token }
    fun setUuid(uuid: String?) { this.uuid = uuid }
}
