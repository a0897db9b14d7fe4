/*
 * Drives the upload tab under Robolectric, from MainActivity's bottom navigation into
 * EmptyActivity, whose NavHostFragment shows an artist the video naming screen and any other user
 * the photo screen. uploadTab sets the shared empty activity, which current, nextForResult and
 * pickVideo then read, so every test reaches it first. Gallery, camera and category screens are
 * answered by handing a result intent to the pending request with receiveResult. Tests end by
 * checking fragment arguments or the test server's posts, pictures and albums.
 */
package com.bratalia.music.upload

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.bratalia.music.AppTest
import com.bratalia.music.PaperIO
import com.bratalia.music.R
import com.bratalia.music.stub.Album
import com.bratalia.music.ui.activity.EmptyActivity
import com.bratalia.music.ui.activity.categoryListActivity.CategoryActivity
import com.bratalia.music.ui.activity.main.MainActivity
import com.bratalia.music.ui.fragment.upload.uploadPhoto.UploadPhotoFragment
import com.bratalia.music.ui.fragment.upload.uploadProgress.UploadProgressFragment
import com.bratalia.music.ui.fragment.upload.videoName.NameVideoFragment
import com.bratalia.music.ui.fragment.upload.videoUpload.UploadVideoFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import java.io.File
import java.net.URL

/** The upload tab (J48-J52): name, categorise and upload a video; add a photo to a collection. */
class UploadTest : AppTest() {
    lateinit var empty: EmptyActivity
    /**
     * Holds 3000 bytes that count 0 to 250 and then start over, so byte 251 is 0 again. The same
     * array is both the picked content and what the upload must hold.
     */
    val bytes = ByteArray(3000) { (it % 251).toByte() }

    /**
     * The nav host's primary navigation fragment is the destination shown now. The !! fails the
     * test if none is set.
     */
    fun current(): Fragment = (empty.supportFragmentManager.findFragmentById(R.id.homeTab) as NavHostFragment)
        .childFragmentManager.primaryNavigationFragment!!

    /** The bottom navigation's upload item, which starts EmptyActivity. */
    fun uploadTab(): View {
        val main = launch<MainActivity>(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java))
        main.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.navigation_upload
        empty = launch(shadowOf(main).nextStartedActivityForResult.intent) // Robolectric lists it with those for result
        return current().requireView()
    }

    fun click(view: View) {
        view.performClick()
        // Idling the main looper runs work the click posted, such as navigation, before the caller
        // reads the views.
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun nextForResult(): ShadowActivity.IntentForResult {
        var next: ShadowActivity.IntentForResult? = null
        // Each read of nextStartedActivityForResult takes the entry off Robolectric's list, so the
        // intent found is kept in next rather than read again.
        waitUntil("an activity for result") { next = shadowOf(empty).nextStartedActivityForResult; next != null }
        return next!!
    }

    /** The upload screen of a video named [title], from the upload tab. */
    fun uploadVideo(title: String): View {
        val name = uploadTab()
        name.findViewById<EditText>(R.id.et_title).setText(title)
        click(name.findViewById(R.id.bt_next))
        waitUntil("the upload screen") { current() is UploadVideoFragment }
        return current().requireView()
    }

    /** Picks a video from the gallery, as Android hands the picked content to the fragment. */
    fun pickVideo(screen: View) {
        // The permission is granted up front so the click can go straight on to the gallery.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        click(screen.findViewById(R.id.bt_get_video))
        val gallery = nextForResult()
        val uri = Uri.parse("content://com.example.gallery/videos/7")
        // The shadow resolver returns these bytes when the app opens the uri.
        shadowOf(empty.contentResolver).registerInputStream(uri, bytes.inputStream())
        // The gallery answers RESULT_OK with the uri as the intent's data, as Android does for a
        // picked item.
        shadowOf(empty).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    @Test
    fun nameVideoTakesATitleOfTwoTo82Characters() {
        loggedIn(userType = "artist")
        val name = uploadTab()
        assertTrue(current() is NameVideoFragment)
        val title = name.findViewById<EditText>(R.id.et_title)
        val next = name.findViewById<Button>(R.id.bt_next)
        // Three title lengths are tried: 1 and 83 characters keep Next disabled, and "My song", at
        // 7, enables it.
        title.setText("A")
        assertFalse(next.isEnabled)
        title.setText("x".repeat(83))
        assertFalse(next.isEnabled)
        title.setText("My song")
        name.findViewById<EditText>(R.id.et_description).setText("Live")
        click(next)
        waitUntil("the upload screen") { current() is UploadVideoFragment }
        assertEquals("Live", current().requireArguments().getString("description"))
    }

    @Test
    fun categoriesArePickedRestoredAndClearedThenAVideoIsPicked() {
        loggedIn(userType = "artist")
        // The speciality is stored before the screen opens, so the field must show it restored.
        PaperIO.saveSelectedSpec("Singer")
        val screen = uploadVideo("My song")
        val genre = screen.findViewById<EditText>(R.id.genre)
        assertEquals("Singer", screen.findViewById<EditText>(R.id.speciality).text.toString())
        assertFalse(screen.findViewById<Button>(R.id.bt_get_video).isEnabled)
        click(genre)
        val categories = nextForResult()
        assertEquals(CategoryActivity::class.java.name, categories.intent.component!!.className)
        // CategoryActivity answers with a "strings" array. Its one item, "Rock", becomes the
        // stored genre and enables the video button.
        shadowOf(empty).receiveResult(categories.intent, Activity.RESULT_OK, Intent().putExtra("strings", arrayOf("Rock")))
        assertEquals("Rock", PaperIO.getSelectedGenre())
        assertTrue(screen.findViewById<Button>(R.id.bt_get_video).isEnabled)
        genre.performLongClick()
        // Joining the stored genre and the field text gives "" only if both are empty, so this one
        // check covers both being cleared.
        assertEquals("", PaperIO.getSelectedGenre() + genre.text)
        assertFalse(screen.findViewById<Button>(R.id.bt_get_video).isEnabled)
        click(genre)
        shadowOf(empty).receiveResult(nextForResult().intent, Activity.RESULT_OK, Intent().putExtra("strings", arrayOf("Jazz")))
        assertTrue(screen.findViewById<Button>(R.id.bt_get_video).isEnabled)
        pickVideo(screen)
        waitUntil("the upload") { current() is UploadProgressFragment }
        // The progress screen gets a "path" to a copied file whose bytes equal the picked ones.
        assertArrayEquals(bytes, File(current().requireArguments().getString("path")!!).readBytes())
        val info = current().requireArguments().getString("info")!!
        // info is passed as the assertion message, so a failure shows the JSON. It must hold the
        // newly picked "Jazz" and the restored "Singer".
        assertTrue(info, info.contains("\"main\":\"Jazz\"") && info.contains("\"main\":\"Singer\""))
    }

    @Test
    fun uploadedVideoIsPublishedWithTheStoredFileAsItsContent() {
        val me = loggedIn(userType = "artist")
        // A genre and speciality stored beforehand fill the upload screen, so a video can be
        // picked without the category screen.
        PaperIO.saveSelectedGenre("Rock")
        PaperIO.saveSelectedSpec("Singer")
        pickVideo(uploadVideo("My song"))
        waitUntil("the upload done") { empty.isFinishing }
        val post = server.state.posts.single()
        // Owner id, title and the first category's "main" value are compared as one list, so a
        // failure shows all three.
        assertEquals(listOf(me.id, "My song", "Rock"), listOf(post.userId, post.title, post.categoryValues[0]["main"]))
        // The post's content URL is fetched, so the test server must serve exactly the uploaded
        // bytes.
        assertArrayEquals(bytes, URL(post.contentUrl).readBytes())
    }

    @Test
    fun photoFromTheGalleryGoesIntoANewCollection() {
        loggedIn()
        val screen = uploadTab()
        assertTrue(current() is UploadPhotoFragment)
        assertFalse(screen.findViewById<Button>(R.id.bt_get).isEnabled)
        screen.findViewById<EditText>(R.id.et_album_name).setText(" Gigs ")
        click(screen.findViewById(R.id.bt_get))
        val gallery = nextForResult()
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.action)
        val uri = Uri.parse("content://com.example.gallery/images/9")
        shadowOf(empty.contentResolver).registerInputStream(uri, bytes.inputStream())
        shadowOf(empty).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(uri))
        waitUntil("the upload done") { empty.isFinishing }
        val picture = server.state.pictures.single()
        // The name typed as " Gigs " must reach the server trimmed.
        assertEquals("Gigs", server.state.albums.single { it.id == picture.albumId }.name)
        assertArrayEquals(bytes, URL(picture.url).readBytes())
    }

    @Test
    fun photoFromTheCameraGoesIntoAnExistingCollection() {
        val me = loggedIn()
        // An album owned by this user is seeded before the tab opens, so choosing an existing
        // collection has one to offer.
        server.state.albums += Album("a1", me.id!!, "Gigs", server.state.now())
        val screen = uploadTab()
        click(screen.findViewById(R.id.rb_existing))
        // Take becomes enabled some time after the radio button is clicked, so the test polls for
        // it.
        waitUntil("the collection chosen") { screen.findViewById<Button>(R.id.bt_take).isEnabled }
        click(screen.findViewById(R.id.bt_take))
        val camera = nextForResult()
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // The camera answers with a 4 by 4 bitmap in the "data" extra, as ACTION_IMAGE_CAPTURE
        // does when no output uri is given.
        shadowOf(empty).receiveResult(camera.intent, Activity.RESULT_OK,
            Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)))
        waitUntil("the upload done") { empty.isFinishing }
        assertEquals("a1", server.state.pictures.single().albumId)
        // A single album means the photo went into a1, not into a new collection.
        assertEquals(1, server.state.albums.size)
    }
}
