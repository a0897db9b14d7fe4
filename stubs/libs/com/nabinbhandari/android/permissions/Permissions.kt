// Stand-in for the nabinbhandari Android-Permissions library, which no registry serves: asks Android for the
// permissions (through the activity) and calls the handler's onGranted or onDenied.
package com.nabinbhandari.android.permissions

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.tbruyelle.rxpermissions2.RxPermissions

object Permissions {
    class Options

    @JvmStatic
    fun check(context: Context?, permission: String, rationale: String?, handler: PermissionHandler) =
        check(context, arrayOf(permission), rationale, null, handler)

    @JvmStatic
    fun check(context: Context?, permissions: Array<String>, rationale: String?, options: Options?, handler: PermissionHandler) {
        // Unlike the library, a context that is not a FragmentActivity gets no handler call, and
        // no rationale is ever shown.
        val activity = context as? FragmentActivity ?: return
        RxPermissions.ask(activity, permissions) { denied ->
            if (denied.isEmpty()) handler.onGranted() else handler.onDenied(context, ArrayList(denied))
        }
    }
}
