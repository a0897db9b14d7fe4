/*
 * Audio permission callback with an empty onGranted, so granting the permission starts nothing
 * further here.
 */
package com.bratalia.music.ui.fragment.chatRoom

import com.nabinbhandari.android.permissions.PermissionHandler

/**
 * Callback handed to the permissions library for the audio permission request.
 */
internal class AudioPermissionHandler() : PermissionHandler() {

    override fun onGranted() {
    }
}
