/*
 * Groups small Android helpers: they launch intents, style TextViews, convert units and paths,
 * mark and space regex tags in text, and pick or capture media through RxPaparazzo. The media
 * helpers run the picker on the IO scheduler and hand results to a callback on the main thread.
 * The only shared state is clicksFilter, which every view wired through setBlockingClickListener
 * consults, so one filter governs clicks on all of them. The resource lookups throw when given a
 * null context.
 */
package com.bratalia.music.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.net.Uri
import android.provider.MediaStore
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import com.jakewharton.rxbinding.view.RxView
import com.miguelbcr.ui.rx_paparazzo2.RxPaparazzo
import com.miguelbcr.ui.rx_paparazzo2.entities.FileData
import com.bratalia.music.R

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.regex.Pattern

/**
 * One instance is shared by every blocking click listener, so a click on one view is judged
 * together with clicks on the others.
 */
internal val clicksFilter = ActionDebounceFilter(1000)

fun sendEmail(context: Context) {
    val intent = Intent(Intent.ACTION_SEND)
    val string = context.getString(R.string.for_support_email)
    val emailAddress = arrayOf(string)
    intent.putExtra(Intent.EXTRA_EMAIL, emailAddress)
    intent.putExtra(Intent.EXTRA_SUBJECT, "Contact Us")
    intent.putExtra(Intent.EXTRA_TEXT, "")
    // The message/rfc822 type narrows the chooser to apps that handle email, and the recipient
    // comes from a string resource.
    intent.type = "message/rfc822"
    context.startActivity(Intent.createChooser(intent, "Choose an Email client :"))
}

fun setGradientColorTextView(textView: TextView) {
    // The gradient spans the text's measured width at call time, so text set later keeps the old
    // width, and REPEAT tiles the colours past it.
    val textShader = LinearGradient(
        0f, 0f, textView.paint.measureText(textView.text.toString()), textView.textSize,
        intArrayOf(Color.parseColor("#18f8e5"), Color.parseColor("#0094ff")), null, Shader.TileMode.REPEAT
    )
    textView.paint.shader = textShader
}

fun getPath(context: Context, uri: Uri): String? {
    val projection = arrayOf(MediaStore.Images.Media.DATA)
    val cursor = context.contentResolver?.query(uri, projection, null, null, null)
    // use closes the cursor. The result is null when the query returns null or has no rows, and
    // getColumnIndexOrThrow throws if the column is absent.
    return cursor?.use {
        val columnIndex = cursor
            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
        if (cursor.moveToFirst()) cursor.getString(columnIndex) else null
    }
}

fun convertDpToPixel(dp: Float, context: Context): Float {
    val resources = context.resources
    val metrics = resources.displayMetrics
    // 160 dpi is the baseline density, so at 480 dpi, 10 dp gives 10 * 3 = 30 px.
    return dp * (metrics.densityDpi / 160f)
}

fun getTagsString (text: String, context: Context, tags: ArrayList<String>): Spannable {
    val spannableString = SpannableStringBuilder(text)
    spannableString
        .setSpan(
            ForegroundColorSpan(R.color.textColor2.getColor(context)),
            0,
            spannableString.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    // Each tag is compiled as a regex, so its special characters act as pattern syntax. Every
    // match gets an accent span added over the base span laid on the whole text.
    tags.forEach { tag ->
        val matcher = Pattern.compile(tag).matcher(spannableString)

        while (matcher.find()) {
            spannableString.setSpan(
                ForegroundColorSpan(R.color.accent12.getColor(context)),
                matcher.start(), matcher.end(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }
    // Returns a SpannableString copy rather than the mutable builder.
    return SpannableString.valueOf(spannableString)
}

// Puts a space before and after every tag occurrence that isn't already spaced, then appends two spaces.
fun makeTagsSpace (text: String, tags: ArrayList<String>): String {
    val sb = StringBuilder(text)
    // Dedupes so the same tag is not spaced twice. Later tags still match against text already
    // changed by earlier passes.
    val distinctTags: List<String> = tags.distinct()
    distinctTags.forEach { tag ->
        val spaceIndex: MutableList<Int> = ArrayList()
        val matcher = Pattern.compile(tag).matcher(sb)

        while (matcher.find()) {
            val start = matcher.start()
            val end = matcher.end()
            if (end <= sb.length) {
                // When the match ends the text, sb[end] throws and next stays null, so no space is
                // added after it.
                val next = try {
                    sb[end]
                } catch (e: Exception) {
                    null
                }
                // A match at index 0 never gets a leading space.
                if (start > 0 && sb[start -1] != ' ') {
                    spaceIndex.add(start)
                }
                if (next != null && next != ' ') {
                    spaceIndex.add(end)
                }
            }
        }

        // These two entries equal the current length once the earlier inserts are counted, so each
        // distinct tag appends two spaces. Two distinct tags append four.
        spaceIndex.add(sb.length)
        spaceIndex.add(sb.length)
        var numOfInsert = 0

        // Indices rise because find scans left to right, so each earlier insert shifts later ones
        // by one. For "a#tag b" and "#tag", the indices [1,7,7] give "a #tag b  ".
        spaceIndex.forEach { index ->
            sb.insert(index + numOfInsert, " ")
            numOfInsert += 1
        }

    }

    return sb.toString()
}

fun getPhoto(activity: Activity, onSelect: (data: FileData) -> Unit) {
    RxPaparazzo.single(activity)
        .usingGallery()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ response -> onSelect(response.data()) }, {

            // Errors are only printed, so the callback is not called on failure.
            System.out.print(it.message)
        })
}

fun getMultiplePhoto(activity: Activity, onSelect: (files: List<FileData>) -> Unit) {
    RxPaparazzo.multiple(activity)
        .setMultipleMimeType("video/*","audio/*")
        .useDocumentPicker()
        .usingFiles()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ response -> onSelect(response.data().flatMap { listOf(it) }) }, {
            System.out.print(it.message)
        })
}

fun makePhoto(activity: Activity, onSelect: (data: FileData) -> Unit) {
    RxPaparazzo.single(activity)
        .usingCamera()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ response -> onSelect(response.data()) }, {

            System.out.print(it.message)
        })
}

// Drops clicks that the shared debounce filter rejects.
fun View.setBlockingClickListener(onClick: (btn: View) -> Unit) {
    RxView.clicks(this)
        .filter { clicksFilter.filterAction() }
        .subscribe { onClick(this) }
}

/**
 * Throws NullPointerException when context is null.
 */
fun Int.getStringArray(context: Context?): Array<String> = context?.resources?.getStringArray(this)!!

/**
 * Throws NullPointerException when context is null.
 */
fun Int.getColor(context: Context?): Int = context?.resources?.getColor(this)!!

/**
 * The JVM name avoids a signature clash with the Int extension above, since both compile to a
 * static method taking an int and a Context.
 */
@JvmName("getStringArrayOf")
fun getStringArray(resId: Int, context: Context?): Array<String> = resId.getStringArray(context)

@JvmName("getColorOf")
fun getColor(resId: Int, context: Context?): Int = resId.getColor(context)

/**
 * The JVM name keeps this extension from clashing with the top-level getPhoto that takes the
 * Activity as its first parameter.
 */
@JvmName("getPhotoFrom")
fun Activity.getPhoto(onSelect: (data: FileData) -> Unit) = getPhoto(this, onSelect)

@JvmName("makePhotoFrom")
fun Activity.makePhoto(onSelect: (data: FileData) -> Unit) = makePhoto(this, onSelect)

@JvmName("getMultiplePhotoFrom")
fun Activity.getMultiplePhoto(onSelect: (files: List<FileData>) -> Unit) = getMultiplePhoto(this, onSelect)
