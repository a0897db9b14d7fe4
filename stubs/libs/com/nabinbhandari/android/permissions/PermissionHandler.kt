// Stand-in for the nabinbhandari Android-Permissions library, which no registry serves: the handler the app extends.
package com.nabinbhandari.android.permissions

import android.content.Context

abstract class PermissionHandler {
    abstract fun onGranted()

    open fun onDenied(context: Context?, deniedPermissions: ArrayList<String>) {}
}
