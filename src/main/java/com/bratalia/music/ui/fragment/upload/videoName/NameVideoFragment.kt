/*
 * Builds the screen where the user names a video before upload, with a back arrow, a title field
 * and a description field that each show a live character counter. The next button is enabled only
 * while the title holds 2 to 82 characters. Tapping next reads both fields at that moment and
 * passes them as navigation arguments to the upload destination. Presenter errors go to the base
 * fragment's error display.
 */
package com.bratalia.music.ui.fragment.upload.videoName

import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import com.bratalia.music.R
import com.bratalia.music.base.BaseFragment
import com.bratalia.music.model.Error
import com.bratalia.music.model.message_list.User
import com.bratalia.music.utils.KeyboardUtil
import com.bratalia.music.utils.TextListener

class NameVideoFragment : BaseFragment(), NameVideoView {
    private val presenter: NameVideoPresenter = NameVideoPresenter(this)

    /**
     * Assigns the presenter to the inherited presenterDetachInterface field, so the base fragment
     * holds a reference it can use to detach it.
     */
    override fun presenterDetach() {
        presenterDetachInterface = presenter
    }

    override fun layout(): Int {
        return R.layout.fragment_name_video
    }

    override fun onError(message: Error) {
        showError(message)
    }

    /**
     * Search results from the presenter are dropped here, since the body is empty.
     */
    override fun onFindUsersSuccess(users: List<User>) {}

    /**
     * Every lookup goes through requireView(), which throws if the fragment has no view yet, so
     * this must run after the view is created.
     */
    override fun initialization(view: View, isFirstInit: Boolean) {

        val tvTitle = requireView().findViewById<TextView>(R.id.tv_title)
        tvTitle.text = "Upload Video"

        val descEdittext = requireView().findViewById<EditText>(R.id.et_description)
        // Returning false leaves the editor action unconsumed, so the default action handling
        // still runs after the keyboard is hidden.
        descEdittext.setOnEditorActionListener(TextView.OnEditorActionListener { textView, actionId, keyEvent ->
            KeyboardUtil.hideKeyboard(activity)
            return@OnEditorActionListener false
        })


        val backArrow = requireView().findViewById<ImageView>(R.id.back)
        backArrow.setOnClickListener {
            activity?.onBackPressed()
        }

        object : TextListener {
            override fun afterTextChanged(editable: Editable?) {
                super.afterTextChanged(editable)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                super.beforeTextChanged(s, start, count, after)
            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {

                val nextButton = requireView().findViewById<Button>(R.id.bt_next)
                val et_title = requireView().findViewById<EditText>(R.id.et_title)
                val enabled = et_title.text.length in 2..82
                nextButton.isEnabled = enabled
            }
        }

        val edittext = requireView().findViewById<EditText>(R.id.et_description)
        // A Done action plus a plain-text raw input type makes the keyboard offer Done, which
        // fires the listener above that hides the keyboard.
        edittext.imeOptions = EditorInfo.IME_ACTION_DONE
        edittext.setRawInputType(InputType.TYPE_CLASS_TEXT)
        requireView().findViewById<TextView>(R.id.et_description).let {
            it.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(editable: Editable?) {
                    // Shows the current length against 320, for example "25/320" after 25
                    // characters.
                    requireView().findViewById<TextView>(R.id.tv_description_count).text =
                        "${editable.toString().length}/320"

                }

            })

        }
        // The hint is set in code from a string resource.
        requireView().findViewById<TextView>(R.id.et_description).hint =
            getString(R.string.video_description)



        val editText = requireView().findViewById<EditText>(R.id.et_title)

        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Runs on every edit, so the button follows the length live: 1 character disables it,
            // 2 enables it, and 83 disables it again.
            override fun afterTextChanged(editable: Editable?) {
                val nextButton = requireView().findViewById<Button>(R.id.bt_next)
                val et_title = requireView().findViewById<EditText>(R.id.et_title)
                val enabled = et_title.text.isNotEmpty() && et_title.text.length in 2..82
                nextButton.isEnabled = enabled


                // Shows the title length against 47, for example "10/47" after 10 characters; this
                // figure is separate from the 2..82 range that gates the button.
                requireView().findViewById<TextView>(R.id.tv_title_count).text =
                    "${editable.toString().length}/47"
            }
        })

        val next: Button = requireView().findViewById(R.id.bt_next)

        next.setOnClickListener {
            val editText = requireView().findViewById<EditText>(R.id.et_title)

            val desc = requireView().findViewById<EditText>(R.id.et_description)

            // "title" and "description" are the bundle keys under which the upload destination
            // receives the text.
            findNavController().navigate(
                R.id.action_nameVideoFragment_to_uploadVideoFragment, bundleOf(
                    "title" to editText.text.toString(), "description" to desc.text.toString()
                )
            )
        }
    }

}
