/*
 * Shows a no-connection message with a retry button, and calls onResult whenever the dialog
 * closes. Because the callback sits in onDismiss, it runs after the button tap and after any other
 * dismissal, such as back or an outside tap.
 */
package com.bratalia.music.ui.dialogs

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.DialogFragment

import com.bratalia.music.R

class NoInternetConnectionDialog(
    var onResult: () -> Unit
) : DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.no_internet_layout, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<Button>(R.id.bt_again).also {
            it.setOnClickListener {
                // Unlike dismiss(), this does not throw if the host's state has already been
                // saved.
                this@NoInternetConnectionDialog.dismissAllowingStateLoss()
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onResult()
    }
}
