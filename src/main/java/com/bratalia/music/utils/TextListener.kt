/*
 * Lets a caller implement only the TextWatcher callback it needs, for example an object that
 * overrides afterTextChanged alone.
 */
package com.bratalia.music.utils

import android.text.Editable
import android.text.TextWatcher

/**
 * A TextWatcher whose methods do nothing unless overridden.
 */
interface TextListener : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {}
}
