// Stand-in for the Toasty library (es.dmoral.toasty), which no registry serves: the calls the app makes, as plain
// Android Toasts.
package es.dmoral.toasty

import android.content.Context
import android.widget.Toast

/**
 * Both calls build plain platform Toasts, whereas Toasty's success and error toasts are coloured
 * and carry an icon.
 */
object Toasty {
    @JvmStatic
    fun success(context: Context, message: CharSequence): Toast = Toast.makeText(context, message, Toast.LENGTH_SHORT)

    @JvmStatic
    fun error(context: Context, message: CharSequence): Toast = Toast.makeText(context, message, Toast.LENGTH_LONG)
}
