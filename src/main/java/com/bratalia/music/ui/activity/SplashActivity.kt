/*
 * Decides where to send the user when the app launches. If a data URI opened it, a stored user
 * whose id matches the link's userId goes straight to MainActivity; any other case fetches the
 * link and then opens login. On a normal launch it first asks Google Play for an immediate update,
 * and continues only when no update runs, the check fails, or the update flow returns a non-OK
 * result. Continuing means a 200 ms timer, then a server token check of the stored user that leads
 * to MainActivity or InitialActivity. Separately, an empty stored FCM key starts a token fetch
 * that saves the key.
 */
package com.bratalia.music.ui.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.bratalia.music.PaperIO
import com.bratalia.music.R
import com.bratalia.music.base.BaseActivity
import com.bratalia.music.firebase.PushNotificationDO
import com.bratalia.music.model.User
import com.bratalia.music.ui.activity.login.LoginActivity
import com.bratalia.music.ui.activity.main.MainActivity
import com.bratalia.music.utils.AppPreferences
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import org.kodein.di.generic.instance
import java.io.IOException
import java.util.concurrent.TimeUnit

class SplashActivity : BaseActivity() {

    private val preferences by instance<AppPreferences>()

    val crashlytics: FirebaseCrashlytics = FirebaseCrashlytics.getInstance()

    override fun layout(): Int = R.layout.activity_splash

    override fun initialization() {

        val fcmKey = preferences.fcmKey
        // The token fetch runs alongside the routing below and does not delay it.
        if (fcmKey.isEmpty()) {
            checkForFirebaseToken()
        }

        val data = intent.dataString
        if (data != null) {
            val user = PaperIO.getAuthCred()
            if (user != null) {
                val uri = Uri.parse(data)
                val userId = uri.getQueryParameter("userId")
                // Only an exact match between the stored user's id and the link's userId query
                // parameter skips the URL request.
                if (user.id == userId) {
                    MainActivity.start(this, false)
                }else{
                    requestURL(data)
                }
            } else {
                requestURL(data)
            }
        } else {
            // The transparent status bar is set only on the normal launch path, not for deep
            // links.
            setTransparentStatusBar(isTransparent = true, isDarkTexts = false)
            // Creates instance of the manager.
            val appUpdateManager = AppUpdateManagerFactory.create(this)

            // Returns a task that resolves to the current update info.
            val appUpdateInfoTask = appUpdateManager.appUpdateInfo

            // Checks that the platform will allow the specified type of update.
            appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
                if (appUpdateInfo.updateAvailability()
                    == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
                ) {
                    // Request the update.
                    appUpdateManager.startUpdateFlowForResult(
                        // Pass the info that is returned by 'getAppUpdateInfo()'.
                        appUpdateInfo,
                        AppUpdateType.IMMEDIATE,
                        // The current activity making the update request.
                        this,
                        // Include a request code to later monitor this update request.
                        666
                    )
                } else {
                    // With no update available, or an immediate update not allowed, launch goes on
                    // after the short delay.
                    startWaitTimer()
                }
            }
            // A failed update-info query still lets launch continue, so a Play Store error never
            // blocks the app.
            appUpdateInfoTask.addOnFailureListener { e ->
                startWaitTimer()
                crashlytics.log(e.localizedMessage)
            }
        }
    }

    /**
     * On result for updating google play app
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 666 is the same request code passed to startUpdateFlowForResult above, so this branch
        // handles only that flow.
        if (requestCode == 666) {
            // A cancelled or failed update resumes normal launch, while RESULT_OK leaves control
            // with the update flow.
            if (resultCode != Activity.RESULT_OK) {
                crashlytics.log("Update flow failed! Result code: $resultCode")
                startWaitTimer()
            }
        }
    }

    /**
     * The timer emits once and completes, and navigation happens in onComplete on the main thread.
     * The subscription is kept in requests.
     */
    private fun startWaitTimer() {
        requests.add(
            Observable.timer(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { },
                    { },
                    {
                        openActivity()
                    }
                )
        )
    }

    /**
     * Stored credentials still need a server check, and a missing user goes straight to the
     * initial screen.
     */
    private fun openActivity() {
        val user = PaperIO.getAuthCred()
        if (user != null) {
            tokenUser(user)
        } else {
            openInitial()
        }
    }

    private fun openInitial() {
        // finish() removes the splash from the back stack, so Back from the next screen does not
        // return here.
        finish()
        InitialActivity.start(this)
    }

    private fun openLogin() {
        finish()
        LoginActivity.start(this)
    }

    /**
     * A valid token opens MainActivity and forwards a push payload if the launching intent carries
     * one. Any error sends the user to InitialActivity, not to login.
     */
    private fun tokenUser(user: User) {
        scope.launch {
            api.tokenProfile(user.username, user.loginToken, user.uuid,
                onSuccess = {
                    if (intent.hasExtra("PushNotificationDO")) {
                        Log.d(TAG, "SplashScreen")
                        val actionDO = intent.getSerializableExtra("PushNotificationDO") as PushNotificationDO
                        MainActivity.startForNotification(this@SplashActivity, false, actionDO)
                    } else {
                        MainActivity.start(this@SplashActivity, false)
                    }

                    Log.d("updateUser", "$it")
                },
                onError = {
                    onError()
                }
            )
        }
    }

    /**
     * Also called from requestURL when the request throws an IOException.
     */
    fun onError() {
        openInitial()
    }

    /**
     * Runs a blocking OkHttp call inside GlobalScope, off the main thread. Any response, whatever
     * its status code, opens login, and only an IOException falls back to the initial screen.
     */
    private fun requestURL(url: String) {
        GlobalScope.launch {
            val client = OkHttpClient()
            val request = Request.Builder()
                .url(url)
                .build()
            try {
                client.newCall(request).execute().use { response ->
                    openLogin()
                    // The body is read only for logging, and a missing body logs the fixed
                    // placeholder text instead.
                    val answer: String = response.body()?.string() ?: "Error null answer"
                    Log.e("Answer", answer)
                }
            } catch (e: IOException) {
                onError()
            }
        }

    }

    companion object {
        /**
         * TAG is used only for the splash log line in tokenUser.
         */
        private const val TAG = "MyFirebaseMsgService"
    }

    private fun checkForFirebaseToken() {
        FirebaseMessaging.getInstance().token.addOnCompleteListener(OnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.e("Splash", "Fetching FCM registration token failed", task.exception)
                return@OnCompleteListener
            }

            // Get new FCM registration token
            val token = task.result
            token?.let {
                preferences.saveFCMKey(it)
            }

            // The message is formatted even when the token is null, but only a non-null token is
            // saved.
            val msg = getString(R.string.msg_token_fmt, token)
            Log.d("Splash", msg)
        })
    }
}
