/*
 * Carries two nullable flags read from JSON keys hasOgg and hasMp3.
 */
package com.bratalia.music.model.chatThread

import com.google.gson.annotations.SerializedName

data class AudioInfo(
    @SerializedName("hasOgg")
    val hasOgg: Boolean? = null,
    @SerializedName("hasMp3")
    val hasMp3: Boolean? = null)
