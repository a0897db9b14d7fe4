/*
 * Lets a user rate a post, and lists everyone who has rated it. The rating bar value is doubled
 * before it goes to onResult, and userRating is halved for display, so the callback and the stored
 * value share one scale. When isRated or isMy is set, submit is hidden and the bar becomes
 * read-only, showing the user's earlier rating. Rows in the rater list forward a user id to
 * onOpenUser. onClosed runs on every dismissal.
 */
package com.bratalia.music.ui.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RatingBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import com.bratalia.music.R
import com.bratalia.music.adapter.rv.RatingAdapter
import com.bratalia.music.model.postItem.PostResponse

class RateDialog(
    private var isMy: Boolean,
    private val isRated: Boolean,
    var titleText: String,
    private var ratings: PostResponse,
    var onResult: (Float) -> Unit,
    var onOpenUser: (String) -> Unit,
    var onClosed: () -> Unit,
) : DialogFragment() {

    /**
     * The window exists by onStart, so the dialog animation is applied here rather than in
     * onCreateView.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.run {
            setWindowAnimations(R.style.DialogAnimation)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.rate_dialog, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.close).also {
            it.setOnClickListener {
                dismiss()
            }
        }

        requireView().findViewById<TextView>(R.id.title).also {
            it.text = titleText
        }
        requireView().findViewById<RatingBar>(R.id.rating).also {
            it.onRatingBarChangeListener =
                RatingBar.OnRatingBarChangeListener { ratingBar: RatingBar, rating: Float, fromUser: Boolean ->
                    if (rating < 1f) {
                        ratingBar.rating = 1f
                    }
                    // Any change enables submit, including changes made in code further down. In
                    // those cases submit is already hidden.
                    requireView().findViewById<Button>(R.id.submit).also {
                        it.isEnabled = true
                    }
                }
        }
        //Show number of marks so far
        requireView().findViewById<TextView>(R.id.rating_so_far).also {
            it.text =
                ratings.ratings?.results?.size.toString() + " " + getString(R.string.rate_so_far)
        }

        //submit mark
        requireView().findViewById<Button>(R.id.submit).also {
            it.setOnClickListener {
                // The bar value is doubled before it is sent; 3.5 on the bar is sent as 7.0.
                onResult.invoke(requireView().findViewById<RatingBar>(R.id.rating).rating * 2)
                dismiss()
            }
        }

        // Both flags are checked in turn. If both are true, the isMy block runs last, so the
        // cant_rate text replaces thanks_rate.
        if (isRated)
        {
            requireView().findViewById<Button>(R.id.submit).also { button ->
                button.visibility = View.GONE
            }
            requireView().findViewById<TextView>(R.id.info).also {
                it.text = getString(R.string.thanks_rate)
            }
            requireView().findViewById<RatingBar>(R.id.rating).also { ratingbar ->
                ratingbar.setIsIndicator(true)
                // The stored rating is halved back to the bar's scale, so 8 shows as 4. A null
                // userRating shows as 0.
                ratingbar.rating = ratings.userRating?.toFloat()?.div(2) ?: 0.0f
            }
        }

        if (isMy) {
            requireView().findViewById<TextView>(R.id.info).also {
                it.text = getString(R.string.cant_rate)
            }
            requireView().findViewById<Button>(R.id.submit).also { button ->
                button.visibility = View.GONE
            }
            requireView().findViewById<RatingBar>(R.id.rating).also { ratingbar ->
                ratingbar.setIsIndicator(true)
                ratingbar.rating = ratings.userRating?.toFloat()?.div(2) ?: 0.0f
            }
        }


        // The default divider is kept unless an activity is attached, in which case line_divider
        // replaces it.
        val dividerItemDecoration = DividerItemDecoration(
            context,
            DividerItemDecoration.VERTICAL
        )
        activity?.let {
            ContextCompat.getDrawable(
                it,
                R.drawable.line_divider
            )
        }
            ?.let {
                dividerItemDecoration.setDrawable(
                    it
                )
            }
        requireView().findViewById<RecyclerView>(R.id.rv_rating).addItemDecoration(
            dividerItemDecoration
        )
        requireView().findViewById<RecyclerView>(R.id.rv_rating).also {
            // A null results list gives an empty adapter. Tapping a row passes that row's user id to
            // onOpenUser.
            it.adapter = RatingAdapter(ratings.ratings?.results?.toMutableList() ?: mutableListOf()
            ) { userId -> onOpenUser.invoke(userId) }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // onClosed runs on every dismissal, including right after submit, back and an outside tap.
        super.onDismiss(dialog)
        onClosed.invoke()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // setMargins is given the created dialog and four values, and whatever it returns is used
        // as the dialog.
        return setMargins(dialog, 3, 54, 3, 0)
    }
}
