/*
 * A comment field where typing '@' starts a mention of another user. Each edit runs three checks
 * in order: drop tags whose text is gone, auto-complete a mention when a space follows a matching
 * name, then show the suggestion list and pass the partial name to onLoad. Results come back
 * through addDataToAdapter, and tapping a suggestion goes to addTag. The tags list holds each
 * inserted "@name", and getTagsString rebuilds the field's text from it.
 */
package com.bratalia.music.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import com.bratalia.music.R
import com.bratalia.music.adapter.rv.UserTagsAdapter
import com.bratalia.music.model.message_list.User
import com.bratalia.music.utils.getTagsString
import kotlinx.android.synthetic.main.tagged_view.view.*
import org.apache.commons.lang3.StringUtils

class TaggedView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    private lateinit var adapter: UserTagsAdapter
    var tags = arrayListOf<String>()
    /**
     * Receives the partial name typed after the nearest '@' before the cursor.
     */
    var onLoad: (String) -> Unit = { }
    lateinit var view: View

    init {
        view = LayoutInflater.from(context).inflate(R.layout.tagged_view, this, true)
        initAdapter()

        findViewById<EditText>(R.id.et_comment).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                checkForRemoveTag()
                checkForAutoComplete()
                checkForSearchUsers(s.toString())
            }
        })
    }

    // Shows the user list and requests matches while an '@' has no tag yet.
    private fun checkForSearchUsers(text: String) {
        // Example: "hi @ann @b" with one tag has 2 '@' against 1 tag, so suggestions stay open for
        // the second mention.
        if (text.contains("@") && et_comment.text.count { it == '@' } > tags.size) {
            rv_users.visibility = View.VISIBLE
            findAtSignPosition()?.let { pos ->
                val userText = text.substring(pos + 1, et_comment.selectionStart)
                userText?.let {
                    onLoad(userText)
                }
            }
        } else {
            rv_users.visibility = View.INVISIBLE
            adapter.clear()
        }
    }

    private fun checkForAutoComplete() {
        // Index of the character just before the cursor, i.e. the one just typed.
        val index = et_comment.selectionStart - 1
        // A single suggestion is accepted whatever its name; otherwise the name between '@' and
        // the space must equal a username exactly.
        if (index > 1 && et_comment.text.toString()[index] == ' ') {
            if (adapter.list.size == 1) addTag(adapter.list.last())
            else {
                val list = adapter.list.filter {
                    it.username == et_comment.text.subSequence(
                        (findAtSignPosition() ?: return) + 1,
                        et_comment.selectionStart - 1
                    ).toString()
                }
                if (list.isNotEmpty()) {
                    addTag(list.first())
                }
            }
        }
    }

    // Drops tags that are no longer in the text and re-highlights the rest.
    private fun checkForRemoveTag() {
        var text = et_comment.text.toString()
        if (text.isEmpty()) {
            rv_users.visibility = View.INVISIBLE
            tags.clear()
        }
        // Each tag still found is removed once from a copy of the text, so a duplicated tag needs
        // two occurrences to survive.
        var tagsNum = tags.size
        tags.iterator().also {
            while (it.hasNext()) {
                val tag = it.next()
                if (text.contains(tag)) {
                    text = StringUtils.removeFirst(text, tag)
                    tagsNum--
                } else {
                    it.remove()
                }
            }
        }

        // tagsNum ends equal to the number of dropped tags, so the text is re-rendered only when a
        // tag disappeared.
        if (tagsNum != 0) {
            // setText resets the cursor, so its position is saved and restored.
            val selection = et_comment.selectionStart
            et_comment.setText(if (context != null) getTagsString(
                et_comment.text.toString(),
                context, ArrayList(tags)
            ) else null)
            et_comment.setSelection(selection)
        }
    }

    // Index of the nearest '@' before the cursor, or null.
    private fun findAtSignPosition(): Int? {
        // Scans backwards from the character before the cursor; with the cursor at 0 the loop is
        // empty and null is returned.
        for (i in (et_comment.selectionStart - 1) downTo 0) {
            if (et_comment.text[i] == '@') {
                return i
            }
        }
        return null
    }

    fun addDataToAdapter(users: List<User>) {
        rv_users.visibility =
            if (users.isEmpty()) View.INVISIBLE else View.VISIBLE
        // Each result set replaces the previous one.
        adapter.clear()
        adapter.addAll(users)
    }

    private fun initAdapter() {
        // Tapping a suggestion row inserts that user as a tag.
        adapter = UserTagsAdapter(list = mutableListOf()) {
            addTag(it)
        }
        val itemDecoration =
            DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        ContextCompat.getDrawable(context, R.drawable.line_divider_one)?.let {
            itemDecoration.setDrawable(it)
        }
        rv_users.adapter = adapter
        rv_users.addItemDecoration(itemDecoration)
    }

    // Replaces the text after the last '@' with the chosen user's name.
    private fun addTag(user: User) {
        val pos = findAtSignPosition() ?: return
        // Keeps the text before '@', adds "@username", then the text after the cursor, dropping
        // the partial name. Example: "hi @jo| there" with "john" becomes "hi @john there".
        val et = StringBuilder().append(et_comment.text.subSequence(0, pos).toString())
            .append('@')
            .append(user.username)
            .append(
                et_comment.text.subSequence(
                    et_comment.selectionStart,
                    et_comment.text.length
                ).toString()
            ).toString()
        tags.add("@${user.username}")
        et_comment.setText(if (context != null) getTagsString(
            et,
            context, tags
        ) else null)
        rv_users.visibility = View.INVISIBLE
        // The cursor goes after the last occurrence of the name in the new text.
        user.username?.let { username ->
            et_comment.setSelection(et_comment.text.lastIndexOf(username).plus(username.length))
        }
    }
}
