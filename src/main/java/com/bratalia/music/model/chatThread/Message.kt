/*
 * Holds one chat message as Gson reads it from the server's JSON, plus client-only state (loading,
 * direction, audio playback, local file) that has no serialized name. The secondary constructor
 * maps the chat screen's names onto the primary one. Sorting compares ids, not createdOn.
 * sendFromMe reads the stored credential each time it is accessed.
 */
package com.bratalia.music.model.chatThread

import com.google.gson.annotations.SerializedName
import com.bratalia.music.PaperIO
import com.bratalia.music.network.sockets.MessageType
import java.io.File

data class Message (

    @SerializedName("threadIdRecipient") val threadIdRecipient : String?= null,
    @SerializedName("isDeletedSender") val isDeletedSender : Boolean?= false,
    @SerializedName("threadIdSender") val threadIdSender : String?= null,
    @SerializedName("attachment") val attachment : AttachmentItem?= null,
    @SerializedName("entityType") val entityType : String?= null,
    @SerializedName("userFromId") val userFromId : String?= null,
    @SerializedName("id") val id : String,
    @SerializedName("text") val text : String?= null,
    @SerializedName("userToId") val userToId : String?= null,
    @SerializedName("createdOn") val createdOn : String? = null,
    @SerializedName("isDeletedRecipient") val isDeletedRecipient : Boolean?= false,
    @SerializedName("isInUnreadQueue") var inUnreadQueue : Boolean?= null,
    var isLoading: Boolean = true,
    var messageType: MessageType = MessageType.Income(),
    var selectedAudioDuration : Int = 0,
    var isPlaying : Boolean = false,
    var isLarger : Boolean = false,
    var file : File?= null
):Comparable<Message>{

    // The chat screen builds its own messages under these names; uuid is the id that the receipt echoes
    constructor(uuid: String, messageContent: String? = null, timestamp: String? = null, messageType: MessageType = MessageType.Income(),
                userFromId: String? = null, userToId: String? = null, attachment: AttachmentItem? = null) : this(id = uuid,
        text = messageContent, createdOn = timestamp, messageType = messageType, userFromId = userFromId, userToId = userToId, attachment = attachment)

    /**
     * Read-only view of inUnreadQueue; null means the value was never set, which is distinct from
     * false.
     */
    val isInUnreadQueue get() = inUnreadQueue

    /**
     * When no credential is stored, the right side is null, so this is true for a message whose
     * userFromId is also null.
     */
    val sendFromMe get() = userFromId == PaperIO.getAuthCred()?.id

    // Kept out of the constructor, so it is not part of equals, hashCode, toString or copy
    var audioFileDuration : Int = 0

    /**
     * Lexicographic string order, so "10" sorts before "9"; this can disagree with equals, which
     * compares every constructor field.
     */
    override fun compareTo(other: Message) = id.compareTo(other.id)

}
