/*
 * Shows a comment-entry dialog whose text field can tag users, and hands the finished comment back
 * through callbacks. Text typed after a tag goes to the presenter's getUsers. Matching users come
 * back through the NewMessageView callback onFindUsersSuccess and are pushed into the TaggedView's
 * adapter. Submitting combines the text with the current tags via makeTagsSpace, passes the result
 * to onResult and then dismisses. Every dismissal, whether by submit, back or close, ends in
 * onDismiss and so calls onClosed.
 */
package com.bratalia.music.ui.dialogs

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.bratalia.music.R
import com.bratalia.music.model.Error
import com.bratalia.music.model.message_list.User
import com.bratalia.music.ui.fragment.new_message.NewMessagePresenter
import com.bratalia.music.ui.fragment.new_message.NewMessageView
import com.bratalia.music.utils.makeTagsSpace
import com.bratalia.music.view.TaggedView
import es.dmoral.toasty.Toasty

class CommentDialog(
    var onResult: (String) -> Unit,
    var onClosed: () -> Unit,
    val isPhoto: Boolean = false
) : DialogFragment(), NewMessageView {
    /**
     * Built when the dialog object is constructed, with this dialog as its view, so its callbacks
     * may arrive at any point after getUsers is called.
     */
    private var presenter = NewMessagePresenter(this)

    override fun onFindUsersSuccess(users: List<User>) {
        // Posts to the UI thread before touching the adapter. If the dialog is no longer attached
        // to an activity, the users are dropped.
        activity?.runOnUiThread {
            requireView().findViewById<TaggedView>(R.id.et_description)
                .addDataToAdapter(users.toMutableList())

        }
    }

    override fun onError(message: Error) {
        showError(message)
    }

    override fun presenterDetach() {}
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with a null parent, so the layout's root layout params are not applied.
        return inflater.inflate(R.layout.activity_leave_comment, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.back).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<Button>(R.id.close).setOnClickListener {
            dismiss()
        }
        if (isPhoto) {
            requireView().findViewById<Button>(R.id.close).setOnClickListener {
                dismiss()
            }
        }
        // Looks up users matching the text typed after a tag
        requireView().findViewById<TaggedView>(R.id.et_description)
            .onLoad = {
                presenter.getUsers(it.trim())
            }
        requireView().findViewById<ImageView>(R.id.back).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<TextView>(R.id.tv_title).text =
            getString(R.string.leave_a_comment)
        requireView().findViewById<Button>(R.id.btn_submit)
            .setOnClickListener {
                // Only zero-length text counts as empty, so a comment made only of spaces still
                // passes.
                if (requireView().findViewById<TaggedView>(R.id.et_description)
                        .findViewById<EditText>(R.id.et_comment).text.isNotEmpty()
                ) {
                    // onResult runs before dismiss, so callers receive the comment before onClosed
                    // fires.
                    onResult(
                        makeTagsSpace(
                            requireView().findViewById<TaggedView>(R.id.et_description)
                                .findViewById<EditText>(R.id.et_comment).text.toString(),
                            requireView().findViewById<TaggedView>(R.id.et_description).tags
                        )
                    )
                    dismiss()
                } else {
                    showError(Error("Comment is empty", 0))
                }
            }

        // Tapping the layout hides the keyboard and clears focus
        requireView().findViewById<LinearLayout>(R.id.llLayout)
            .setOnClickListener {

                // Takes the focused view of the dialog window. When nothing has focus, a null
                // token reaches hideSoftInputFromWindow and clearFocus is skipped.
                val view = dialog?.currentFocus
                val imm =
                    activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm?.hideSoftInputFromWindow(view?.windowToken, 0)

                view?.clearFocus()

            }
        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Enables submit and close together only while the comment has at least one character,
            // and disables both again when the field is cleared.
            override fun afterTextChanged(s: Editable?) {
                requireView().findViewById<Button>(R.id.btn_submit).isEnabled =
                    requireView().findViewById<TaggedView>(R.id.et_description)
                        .findViewById<EditText>(R.id.et_comment).text.toString().isNotEmpty()
                requireView().findViewById<Button>(R.id.close).isEnabled =
                    requireView().findViewById<TaggedView>(R.id.et_description)
                        .findViewById<EditText>(R.id.et_comment).text.toString().isNotEmpty()

            }

        }

        // The listener is attached to the inner EditText inside the TaggedView, the same field
        // that submit reads.
        requireView().findViewById<TaggedView>(R.id.et_description)
            .findViewById<EditText>(R.id.et_comment).addTextChangedListener(textWatcher)

    }

    /**
     * Runs for every way the dialog closes, including after a successful submit, so onClosed must
     * tolerate following onResult.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onClosed()
    }

    /**
     * Shows the error as a toast on the UI thread. Nothing is shown if the dialog is detached from
     * its activity or context.
     */
    fun showError(message: Error) {
        activity?.runOnUiThread {
            context?.let {
                Toasty.error(
                    it,
                    message.message
                ).show()
            }
        }

    }

}
