/*
 * Notification kinds that Gson maps from their JSON names. Each constant also carries the same
 * string in value for use outside Gson, so when a name changes the annotation and the constructor
 * argument must be changed together.
 */
package com.bratalia.music.enums

import com.google.gson.annotations.SerializedName

enum class NotificationTypes(val value : String) {
    @SerializedName("follow")
    FOLLOW("follow"),
    @SerializedName("commentOnPicture")
    COMMENT_ON_PICTURE("commentOnPicture"),
    @SerializedName("commentOnPost")
    COMMENT_ON_POST("commentOnPost"),
    @SerializedName("ratePicture")
    RATE_PICTURE("ratePicture"),
    @SerializedName("ratePost")
    RATE_POST("ratePost"),
    @SerializedName("userTaggedComment")
    TAGGED("userTaggedComment"),
    @SerializedName("commentOnCommentedPicture")
    COMMENT_ON_COMMENTED_PICTURE("commentOnCommentedPicture"),
    @SerializedName("commentOnCommentedPost")
    COMMENT_ON_COMMENTED_POST("commentOnCommentedPost");
}
