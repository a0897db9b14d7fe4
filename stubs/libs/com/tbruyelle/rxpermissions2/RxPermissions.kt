// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2), which no registry serves: asks Android for the
// permissions through a headless fragment of the activity and emits whether all were granted.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable

class RxPermissions(private val activity: FragmentActivity) {

    fun isGranted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    fun request(vararg permissions: String): Observable<Boolean> = Observable.create { emitter ->
        ask(activity, arrayOf(*permissions)) { denied -> emitter.onNext(denied.isEmpty()); emitter.onComplete() }
    }

    class PermissionFragment() : Fragment() {
        internal var permissions: Array<String> = emptyArray()
        internal var onResult: (denied: List<String>) -> Unit = {}

        override fun onCreate(savedInstanceState: android.os.Bundle?) {
            super.onCreate(savedInstanceState)
            requestPermissions(permissions, 42)
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            // The stub removes its fragment once answered, so every request that has to ask adds a
            // new one; the library keeps one headless fragment attached to the activity and reuses
            // it.
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            onResult(permissions.filterIndexed { i, _ -> grantResults.getOrNull(i) != PackageManager.PERMISSION_GRANTED })
        }
    }

    companion object {
        /** Calls [onResult] on the main thread with the permissions that are still denied after asking. */
        fun ask(activity: FragmentActivity, permissions: Array<String>, onResult: (denied: List<String>) -> Unit) {
            Handler(Looper.getMainLooper()).post {
                val denied = permissions.filter {
                    ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
                }
                if (denied.isEmpty()) onResult(denied)
                else activity.supportFragmentManager.beginTransaction().add(PermissionFragment().also {
                    it.permissions = denied.toTypedArray(); it.onResult = onResult
                }, "permissions").commitAllowingStateLoss()
            }
        }
    }
}
