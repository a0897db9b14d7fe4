/*
 * Dialog fragment for editing a post. onViewCreated fills two fields from post. On save, it hands
 * a new UpdatePostRequest to onResult and then dismisses itself.
 */
package com.bratalia.music.ui.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText

import androidx.fragment.app.DialogFragment

import com.bratalia.music.R
import com.bratalia.music.model.postItem.Post
import com.bratalia.music.model.requests.UpdatePostRequest

/**
 * Edits the title and description of post. Save passes them to onResult as an UpdatePostRequest,
 * which the caller completes with credentials and the post id.
 */
class UpdatePostDialog(
    var post: Post?,
    var onResult: (UpdatePostRequest) -> Unit
) : DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without a parent, so the layout root's own layout params are not applied.
        return inflater.inflate(R.layout.dialog_update_post, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val title = requireView().findViewById<EditText>(R.id.et_title)
        val description = requireView().findViewById<EditText>(R.id.et_description)
        // A null post, or a null field on it, leaves the input empty.
        title.setText(post?.title)
        description.setText(post?.description)
        requireView().findViewById<Button>(R.id.btn_save).setOnClickListener {
            onResult(UpdatePostRequest().also {
                // Text is sent as typed, without trimming; a cleared field sends an empty string,
                // not null.
                it.title = title.text.toString()
                it.description = description.text.toString()
            })
            // Dismissed only after onResult returns, so the callback runs while the dialog is
            // still showing.
            dismiss()
        }
    }
}
