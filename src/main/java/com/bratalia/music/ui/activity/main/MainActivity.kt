/*
 * Hosts the app's main screen, where a bottom navigation bar switches tabs that TabManager keeps,
 * each with its own navigation controller. During initialization it loads the saved user, fetches
 * lookup lists if needed, sends the FCM token, starts the socket when the network is up, may show
 * a welcome dialog, and opens a deep link or push notification target. Presenter callbacks arrive
 * off the UI thread and are posted to the main thread into replay subjects and LiveData for
 * fragments to observe. The tab controller must be set before any navigation happens.
 */
package com.bratalia.music.ui.activity.main

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.MenuItem

import androidx.core.app.NotificationCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.MutableLiveData

import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.bratalia.music.PaperIO
import com.bratalia.music.R
import com.bratalia.music.base.BaseActivity
import com.bratalia.music.enums.NotificationTypes
import com.bratalia.music.firebase.PushNotificationDO
import com.bratalia.music.model.Error
import com.bratalia.music.model.User
import com.bratalia.music.model.message_list.MessageListResponse
import com.bratalia.music.model.notification.NotificationResponse
import com.bratalia.music.model.user_info.UserResponse
import com.bratalia.music.navigation.TabManager
import com.bratalia.music.network.sockets.SocketApi
import com.bratalia.music.ui.activity.fullPhotoActivity.FullPhotoActivity
import com.bratalia.music.ui.dialogs.WelcomeDialog
import com.bratalia.music.utils.AppPreferences

import es.dmoral.toasty.Toasty

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.coroutines.launch

import org.json.JSONObject
import org.kodein.di.generic.instance

import rx.subjects.ReplaySubject

/**
 * The presenter reports results through the MainActivityView callbacks, and the bottom bar reports
 * tab taps through onNavigationItemSelected.
 */
class MainActivity : BaseActivity(), MainActivityView,
                     BottomNavigationView.OnNavigationItemSelectedListener {

    private val socketApi: SocketApi by instance()

    /**
     * ReplaySubjects replay every past item to late subscribers, so a fragment that subscribes
     * after a list has loaded still receives it.
     */
    var replaySubjectNotification: ReplaySubject<NotificationResponse> = ReplaySubject.create()
    var replaySubjectMessages: ReplaySubject<MessageListResponse> = ReplaySubject.create()
    /**
     * Seeded from stored credentials in initialization and replaced on each onSuccessUser.
     */
    val userLiveData= MutableLiveData<User>()
    /**
     * Lazy, so the TabManager is built on first use rather than during construction.
     */
    private val tabManager: TabManager by lazy { TabManager(this) }


    val currentTabId: Int
        get() = tabManager.currentTabId

    /**
     * Posted to the UI thread so subscribers of the replay subject run on the main thread.
     */
    override fun onGetMessageList(messageList: MessageListResponse) {
        runOnUiThread { replaySubjectMessages.onNext(messageList) }
    }

    /**
     * Only persists the user when present; unlike onSuccessUser, it does not touch userLiveData.
     */
    override fun onGetUser(response: UserResponse) {
        response.user?.let { user -> PaperIO.saveAuthCred(user) }
    }

    override fun onGetNotificationsList(notifications: NotificationResponse) {
        runOnUiThread { replaySubjectNotification.onNext(notifications) }
    }

    companion object {

        private const val IS_AFTER_LOGIN = "isAfterLogin"
        private const val PUSH_NOTIFICATION_DO = "PushNotificationDO"

        /**
         * NEW_TASK together with CLEAR_TASK removes the existing task's activities, so this screen
         * starts alone in a fresh task.
         */
        fun start(context: Context, isAfterLogin: Boolean) {
            context.startActivity(Intent(context, MainActivity::class.java)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK).apply {
                putExtra(IS_AFTER_LOGIN, isAfterLogin)
            })
        }

        /**
         * Same launch as start, plus a push payload that initialization handles after a short
         * delay.
         */
        fun startForNotification(context: Context, isAfterLogin: Boolean, pushNotificationDO: PushNotificationDO) {
            context.startActivity(Intent(context, MainActivity::class.java)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK).apply {
                putExtra(IS_AFTER_LOGIN, isAfterLogin)
                putExtra(PUSH_NOTIFICATION_DO, pushNotificationDO)
            })
        }
    }

    /**
     * Publishes the user, shows a toast only for updates, then stores the user as the current
     * credentials.
     */
    override fun onSuccessUser(user: User, update: Boolean) {
        runOnUiThread {
            userLiveData.value = user
        if(update) {
            Toasty.success(this,"Updated successfully").show()
        }
            PaperIO.saveAuthCred(user)
        }
    }

    /**
     * Hands the presenter to the base activity's presenterDetachInterface field.
     */
    override fun presenterDetach() {
        presenterDetachInterface = presenter
    }

    override fun onError(message: Error) {
        showError(message)
    }

    override fun layout() = R.layout.activity_main_new
    internal val preferences: AppPreferences by instance()
    var presenter         : MainActivityPresenter = MainActivityPresenter(this)

    val uiSwitchTabListener: ReplaySubject<Int> = ReplaySubject.create()
    private var connectivity: Disposable? = null
    /**
     * The home controller must be set before the deep link and notification navigation below,
     * because both go through getCurrentController.
     */
    override fun initialization() {
        userLiveData.value = PaperIO.getAuthCred()
        presenter.tokenUser(PaperIO.getAuthCred())
        tabManager.setCurrentController(tabManager.getNavHomeController())
        findViewById<BottomNavigationView>(R.id.bottomNavigationView).setOnNavigationItemSelectedListener(this)
        checkAndSendFCMTokenToServer()
        // Only ethnicities are checked, but an empty or null list reloads both ethnicities and
        // categories.
        if (PaperIO.getEthnicities().isNullOrEmpty()) {
            presenter.getEthnicitiesList()
            presenter.getCategoriesList()
        }

        // Starts the socket on each report of connectivity. Losing the connection does nothing
        // here. The check lasts while this screen does (a rerun replaces it, onDestroy ends it).
        connectivity?.dispose()
        connectivity = ReactiveNetwork.observeInternetConnectivity()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ isConnected -> if(isConnected){socketApi.start()} })


        // All three must hold: the welcome preference is still on, the screen was opened after
        // login, and the presenter says it is needed.
        if (preferences.isShowWelcomeScreen && intent.getBooleanExtra(IS_AFTER_LOGIN, false) && presenter.isNeedWelcomeScreen()) {
            showWelcomeDialog()
        }
        // A welcome dialog the system re-created with this screen answers as the one shown below.
        (supportFragmentManager.findFragmentByTag("tag") as? WelcomeDialog)?.onResult = ::onWelcomeResult



        // Opens a post from a link using the last path segment as its id; for example, a link
        // ending in /post/abc123 gives "abc123". A link with no path segment passes an empty
        // string.
        intent.dataString?.let {
            if (it.isNotEmpty()) {
                tabManager.getCurrentController()?.navigate(
                    R.id.action_global_post, bundleOf("id" to Uri.parse(it).lastPathSegment.orEmpty()))
            }
        }


        // Handler() binds to the main looper here, so the notification is handled on the main
        // thread 300 ms after initialization.
        Handler().postDelayed({
            if (intent.hasExtra(PUSH_NOTIFICATION_DO)) {
                handleNotifications()
            }
        }, 300)
    }

    /**
     * true opens the settings screen; false turns the welcome screen off again.
     */
    private fun onWelcomeResult(isNeedOpenSettingsScreen: Boolean) {
        if (isNeedOpenSettingsScreen) {
            openSettingsScreen()
        }
        else {
            disableWelcomeScreen()
        }
    }

    /**
     * The preference is turned off before the dialog shows, so it will not show again even if the
     * dialog is closed without a result.
     */
    private fun showWelcomeDialog() {
        disableWelcomeScreen()
        val dialog = WelcomeDialog(::onWelcomeResult)
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.FullscreenTheme)
        dialog.show(supportFragmentManager, "tag")
    }

    private fun openSettingsScreen() {
        tabManager.getCurrentController()?.navigate(R.id.action_global_userSettingsFragment)
    }

    /**
     * Persists false so later logins skip the welcome dialog.
     */
    private fun disableWelcomeScreen() {
        preferences.saveWelcomeState(false)
    }

    override fun onDestroy() {
        connectivity?.dispose()
        super.onDestroy()
    }

    /**
     * Tab state goes into the same bundle after the activity's own state, and
     * onRestoreInstanceState reads it back the same way.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        tabManager.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        tabManager.onRestoreInstanceState(savedInstanceState)
    }

    override fun supportNavigateUpTo(upIntent: Intent) {
        tabManager.supportNavigateUpTo(upIntent)
    }

    /**
     * super is not called, so what Back does is left entirely to TabManager.
     */
    override fun onBackPressed() {
        tabManager.onBackPressed()
    }

    /**
     * Switches tabs first. Returning to home also refreshes user info, but only when the stored
     * user has an id. Every tab id is then emitted to uiSwitchTabListener. Returning true marks
     * the item as selected.
     */
    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        tabManager.switchTab(menuItem.itemId)
        hideKeyboard()
        if (menuItem.itemId == R.id.navigation_home) {
            val authCred = PaperIO.getAuthCred()
            authCred.id?.let { presenter.getUserInfo(authCred.username,authCred.uuid,authCred.loginToken,it) }
        }
        uiSwitchTabListener.onNext(menuItem.itemId)
        return true
    }

    /**
     * Sends only while the token isn't yet marked as sent and a token is stored.
     */
    private fun checkAndSendFCMTokenToServer() {
        if (!preferences.isFCMKeySentToServer) {
            if (preferences.getFCMKey().isNotEmpty()) {
                sendFCMTokenToServer(preferences.getFCMKey())
            }
        }
    }

    /**
     * Success marks the token as sent. An error leaves the flag unset, so the next initialization
     * tries again.
     */
    private fun sendFCMTokenToServer(tokenId: String) {
        scope.launch {
            val userAuthCredential = PaperIO.getAuthCred()
            api.sendFCMTokenToServer(tokenId,
                                     userAuthCredential.uuid,
                                     userAuthCredential.username,
                                     userAuthCredential.loginToken,
                                     userAuthCredential.email,
                                     onSuccess = { preferences.saveFCMKeyState(true) },
                                     onError = { })
        }
    }

    private fun handleNotifications() {
        Log.d("MyFirebaseMsgService", "PushNotificationDO: Received")
        // Only called after hasExtra has confirmed the extra exists.
        val pushNotificationDO = intent.getSerializableExtra(PUSH_NOTIFICATION_DO) as PushNotificationDO
        // Both sides are lowercased, so the match ignores case; for example, "Follow" and "follow"
        // pick the same branch. Types not listed do nothing.
        when (pushNotificationDO.type?.toLowerCase()) {
            NotificationTypes.FOLLOW.value.toLowerCase() -> pushNotificationDO.senderUserId?.let { openUser(it) }
            NotificationTypes.COMMENT_ON_PICTURE.value.toLowerCase(), NotificationTypes.RATE_PICTURE.value.toLowerCase(), NotificationTypes.COMMENT_ON_COMMENTED_PICTURE.value.toLowerCase() ->
                FullPhotoActivity.start(this, pushNotificationDO.objectId)
            NotificationTypes.COMMENT_ON_POST.value.toLowerCase(), NotificationTypes.RATE_POST.value.toLowerCase(), NotificationTypes.COMMENT_ON_COMMENTED_POST.value.toLowerCase() ->
                pushNotificationDO.objectId?.let { openPost(it) }
            // A tagged "performance" opens it as a post. Any other media type, null included,
            // opens the full photo screen.
            NotificationTypes.TAGGED.value.toLowerCase() -> when (pushNotificationDO.mediaPostType) {
                "performance" -> {pushNotificationDO.objectId?.let { openPost(it) }}
                else -> FullPhotoActivity.start(this, pushNotificationDO.objectId)
            }
        }
    }

    private fun openUser(id: String) {
        tabManager.getCurrentController()?.navigate(R.id.action_to_user_fragment, bundleOf("user" to id))

    }

    private fun openPost(id: String) {
        tabManager.getCurrentController()?.navigate(R.id.action_home_to_video_fragment, bundleOf("id" to id))
    }


    private fun sendSamplePush() {
        var data = hashMapOf<String, String>("objectId2" to "3a78ef62-a131-474f-8729-32c3eec3d38b",
                "objectId" to "5d05479c-277e-4d18-a233-e325283255df",
                "notificationId" to "486b3651-da92-4ff8-a905-3b042411b944",
                "senderUserId" to "ca9c75c1-f641-474f-9de1-197da2f139d4",
                "senderUserName" to "sampleuser1",
                "senderFullName" to "Sample User",
                "type" to "UserTaggedComment")

        if (data.isNotEmpty()) {
            val json = JSONObject(data).toString()
            val correctJson = json.replace("\\\\", "").replace("\"[", "[").replace("]\"", "]")
            val pushNotificationDO = Gson().fromJson(correctJson, PushNotificationDO::class.java)
            pushNotificationDO.body = "You were tagged in a comment from"
            pushNotificationDO.title = "You are folloed"
            sendNotification(pushNotificationDO)
        }
    }

    /**
     * Builds a notification whose tap reopens this activity with the payload as an extra, so
     * initialization routes it through handleNotifications. The PendingIntent uses request code 0
     * with FLAG_ONE_SHOT, so it can be used once.
     */
    private fun sendNotification(notificationDO: PushNotificationDO) {
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra(PUSH_NOTIFICATION_DO, notificationDO)
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT)

        val channelId = getString(R.string.default_notification_channel_id)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val notificationBuilder =
            NotificationCompat.Builder(this, channelId).setSmallIcon(R.mipmap.sprk_icon).setContentTitle(notificationDO.title).setContentText(notificationDO.body)
                .setAutoCancel(true).setSound(defaultSoundUri).setContentIntent(pendingIntent)

        val notificationManager: NotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only on API 26 and up. Creating a channel whose id already exists does
        // not make a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(channel)
        }
        // A fixed id of 0 means each call replaces the notification shown before.
        notificationManager.notify(0, notificationBuilder.build())
    }
}
