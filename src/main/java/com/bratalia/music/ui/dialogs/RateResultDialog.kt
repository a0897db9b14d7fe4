/*
 * Shows a read-only list of ratings with a close button. The given items go to RatingAdapter with
 * a click handler that does nothing. The dialog is created with the same setMargins call as
 * RateDialog, using different values.
 */
package com.bratalia.music.ui.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import com.bratalia.music.R
import com.bratalia.music.adapter.rv.RatingAdapter
import com.bratalia.music.model.postItem.ResultsItem

class RateResultDialog(
    var ratings: List<ResultsItem>?,
    var onResult: (Float) -> Unit,
) : DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.rate_post_result_dialog, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Here the close control is an ImageView, while RateDialog looks up a TextView under the
        // same id.
        requireView().findViewById<ImageView>(R.id.close).also {
            it.setOnClickListener {
                dismiss()
            }
        }

        // No drawable is set, so the platform's default divider is used.
        val dividerItemDecoration = DividerItemDecoration(
            context,
            DividerItemDecoration.VERTICAL
        )
        requireView().findViewById<RecyclerView>(R.id.rv_rating).addItemDecoration(
            dividerItemDecoration
        )
        requireView().findViewById<RecyclerView>(R.id.rv_rating).also {
            // A null ratings list gives an empty adapter. The empty lambda means tapping a row
            // does nothing.
            it.adapter = RatingAdapter(ratings?.toMutableList() ?: mutableListOf()
            ) { }
        }
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        return setMargins(dialog, 3, 350, 3, 0)
    }
}
