/*
 * Collects a music genre, a speciality and terms acceptance during registration, then passes them
 * to the parent's onClick callback. Tapping either field opens CategoryActivity for a result.
 * onActivityResult stores the chosen index, shows its name from PaperIO and calls checkAll.
 * checkAll keeps the next button disabled until all three inputs are set.
 */
package com.bratalia.music.ui.fragment.registrationMusic

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox

import com.bratalia.music.PaperIO
import com.bratalia.music.R
import com.bratalia.music.model.Error
import com.bratalia.music.ui.activity.WebViewActivity
import com.bratalia.music.ui.activity.categoryListActivity.CategoryActivity
import com.bratalia.music.ui.fragment.RegistrationFragment
import com.bratalia.music.utils.setBlockingClickListener

class RegistrationMusicFragment(
    val onClick: (HashMap<String, Any>) -> Unit = {}
) : RegistrationFragment(onClick), RegistrationMusicView {

    // Tracks the terms checkbox by flipping on each click rather than reading the box, so it
    // starts false to match an unticked box.
    var checked = false
    override var isCorrect: Boolean = false
    private var presenter: RegistrationMusicPresenter = RegistrationMusicPresenter(this)
    // Minus one means nothing is picked yet; checkAll needs both genre and speciality at zero or
    // above.
    var genre = -1
    var speciality = -1


    override fun layout(): Int {
        setHasOptionsMenu(true)
        return R.layout.registration_music_fragment
    }

    override fun presenterDetach() {
        presenterDetachInterface = presenter
    }

    override fun onError(message: Error) {
        showError(message)
    }

    override fun initialization(view: View, isFirstInit: Boolean) {
        requireView().findViewById<Button>(R.id.bt_next).setOnClickListener {
            // Example: genre 3 and speciality 5 give {primaryCategoryValues: {Genre: 3,
            // Speciality: 5}}. The indices are not rechecked here; only the button's enabled state
            // guards them.
            isCorrect = true
            val map = HashMap<String, Any>()
            val spec = HashMap<String, Any>()
            spec["Genre"] = genre
            spec["Speciality"] = speciality
            map["primaryCategoryValues"] = spec
            onClick(map)
        }
        val agreementView = requireView().findViewById<TextView>(R.id.tv_agreement)
        agreementView.setBlockingClickListener {
            context?.let {
                val url = getString(R.string.agreement)
                val title = getString(R.string.agreement_title)
                WebViewActivity.start(it, url, title)
            }
        }
        requireView().findViewById<EditText>(R.id.speciality).setOnClickListener {
            // Request code 92 with type 1 asks for a speciality, and onActivityResult routes code
            // 92 back to speciality.
            startActivityForResult(
                Intent(this@RegistrationMusicFragment.context, CategoryActivity::class.java)
                    .putExtra("type", 1)
                    .putExtra("from", "Registration"),
                92
            )
        }
        requireView().findViewById<EditText>(R.id.genre).setOnClickListener {
            // Request code 91, with no type extra, asks for a genre.
            startActivityForResult(
                Intent(this@RegistrationMusicFragment.context, CategoryActivity::class.java)
                    .putExtra("from", "Registration"), 91
            )
        }
        requireView().findViewById<AppCompatCheckBox>(R.id.cbTerms).setOnClickListener {
            checked = !checked
            requireView().findViewById<Button>(R.id.bt_next).isEnabled = checked
            // checkAll overrides the state just set, so both selections are also required.
            checkAll()
        }
    }

    private fun checkAll() {
        requireView().findViewById<Button>(R.id.bt_next).isEnabled =
            checked && genre >= 0 && speciality >= 0
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                91 -> {
                    // Only the first element of the returned res array is kept, and it is used
                    // directly as an index into PaperIO.genre.
                    genre = data?.getIntArrayExtra("res")!![0]
                    requireView().findViewById<EditText>(R.id.genre).setText(
                        PaperIO.genre[genre].name
                    )
                }
                92 -> {
                    speciality = data?.getIntArrayExtra("res")!![0]
                    requireView().findViewById<EditText>(R.id.speciality).setText(
                        PaperIO.speciality[speciality].name
                    )
                }
            }
            // Runs only for RESULT_OK, so a cancelled picker leaves the button state unchanged.
            checkAll()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }


}
