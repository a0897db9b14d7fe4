/*
 * Bundles username, token, uuid and a Filter into one serializable request.
 */
package com.bratalia.music.model.requests

import com.google.gson.annotations.SerializedName
import com.bratalia.music.model.Filter

/**
 * Only username omits the field: target, but its serialized name matches the property name either
 * way.
 */
data class FilterRequest(
    @SerializedName("username")
    val username: String ?= null,

    @field:SerializedName("token")
    val token: String ?= null,

    @field:SerializedName("uuid")
    val uuid: String ?= null,

    @field:SerializedName("filter")
    val filter: Filter ?= null

)
