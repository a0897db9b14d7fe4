/*
 * Shows a user profile screen and adapts it to whether the viewed user is an artist and whether
 * that user is the signed-in one. initialization wires the click handlers once, onResume asks
 * UserPresenter for the profile, and the presenter calls back into onGetUser. onGetUser switches
 * between the artist layout, a tabbed ViewPager of performances, albums, photos and biography, and
 * the fan layout, a list of followed users filled through onGetFollowerList. Follow, block and
 * unblock go through the presenter, and their callbacks update the button, the follower counter
 * held in count and the blocked list cached in PaperIO. The short bio is drawn as styled spans,
 * split over two TextViews when long, with a clickable Edit suffix on the user's own profile.
 */
package com.bratalia.music.ui.fragment.user

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import coil.api.load
import com.esotericsoftware.minlog.Log
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.bratalia.music.PaperIO
import com.bratalia.music.R
import com.bratalia.music.adapter.rv.FollowersAdapter
import com.bratalia.music.adapter.viewPager.RegistrationAdapter
import com.bratalia.music.base.BaseFragment
import com.bratalia.music.enums.BioType
import com.bratalia.music.model.SuccessResponse
import com.bratalia.music.model.follower.FollowersResponse
import com.bratalia.music.model.user_info.UserResponse
import com.bratalia.music.ui.fragment.profile.albums.AlbumsFragment
import com.bratalia.music.ui.fragment.profile.bio.BioFragment
import com.bratalia.music.ui.fragment.profile.perfomance.PerfFragment
import com.bratalia.music.ui.fragment.profile.photos.PhotosFragment
import com.bratalia.music.utils.CustomTypefaceSpan
import com.bratalia.music.utils.VerticalImageSpan
import com.wang.avi.AVLoadingIndicatorView
import de.hdodenhof.circleimageview.CircleImageView
import org.apache.commons.lang3.StringUtils

/**
 * Implements UserView so UserPresenter can deliver its results here; the callbacks that change
 * views either hop to the UI thread or check that view is not null first.
 */
class UserFragment : BaseFragment(), UserView {

    /**
     * Last profile received in onGetUser. setBackground, initViewPager and the message click
     * handler read it later, so they always use the most recent reply.
     */
    var user: UserResponse? = null
    /**
     * Index of the selected tab. The page listener updates it, and initViewPager restores it after
     * a later onGetUser rebuilds the pager, so the user stays on the same tab across resumes.
     */
    private var currentTab = 0
    /**
     * Id of the profile being shown: the "user" argument if present, otherwise the signed-in
     * user's id. It is set only on the first init.
     */
    var userId: String? = null
    /**
     * Created only in the non-artist branch of onGetUser, and before getFollowingList is
     * requested, because onGetFollowerList writes into it.
     */
    lateinit var adapter: FollowersAdapter
    /**
     * Result string from the follow call that means the user is now followed; onFollowUser treats
     * any other result as unfollowed.
     */
    private val SUCCESS_FOLLOW = "SUCCESS_FOLLOW"
    private lateinit var pageFragments: List<Fragment>
    /**
     * Compared with userType to pick the artist layout; any other value, including null, gets the
     * fan layout.
     */
    val ARTIST = "artist"
    /**
     * Stays true until initialization compares userId with the signed-in id; onGetUser uses it to
     * choose between own-profile and visitor controls.
     */
    var isMyProfile = true
    override fun layout(): Int {
        return R.layout.fragment_user
    }

    /**
     * Stores the presenter in the inherited presenterDetachInterface field.
     */
    override fun presenterDetach() {
        presenterDetachInterface = presenter
    }

    var presenter = UserPresenter(this)
    /**
     * Follower count shown in tv_followers. onGetUser seeds it from followerCount, and each follow
     * result moves it by one.
     */
    var count = 0

    /**
     * Clears the pager's child views on every call, while the view lookups and click listeners are
     * set only on the first init. The followers row passes type true and the following row passes
     * type false, each with userId.
     */
    override fun initialization(view: View, isFirstInit: Boolean) {
        requireView().findViewById<ViewPager>(R.id.vp_frag).removeAllViews()
        if (isFirstInit) {
            // Falls back to the signed-in id when no "user" argument was passed, which is how the
            // own profile is opened.
            userId = arguments?.getString("user") ?: PaperIO.getAuthCred().id
            isMyProfile = userId == PaperIO.getAuthCred().id
            requireView().findViewById<ImageView>(R.id.settings).setOnClickListener {
                findNavController().navigate(R.id.action_navigation_user_to_settingsFragment)
            }
            requireView().findViewById<ImageView>(R.id.back).setOnClickListener {
                activity?.onBackPressed()
            }
            // Sends a follow request; the reply in onFollowUser decides the button style and the
            // count change.
            requireView().findViewById<Button>(R.id.bt_follow).setOnClickListener {
                userId?.let { id -> presenter.followToUser(id) }
            }
            requireView().findViewById<Button>(R.id.bt_update).setOnClickListener {
                findNavController().navigate(R.id.user_userSettingsFragment)
            }
            requireView().findViewById<LinearLayout>(R.id.llFollowing).setOnClickListener {
                findNavController().navigate(
                    R.id.action_navigation_user_to_followers_fragment, bundleOf(
                        "type" to false, "userId" to userId
                    )
                )
            }
            requireView().findViewById<LinearLayout>(R.id.llFollowers).setOnClickListener {
                findNavController().navigate(
                    R.id.action_navigation_user_to_followers_fragment, bundleOf(
                        "type" to true, "userId" to userId
                    )
                )
            }


            // Builds a plain-text ACTION_SEND intent and wraps it in a chooser so the user picks
            // the app to share with.
            requireView().findViewById<ImageView>(R.id.share).setOnClickListener {
                val sendIntent: Intent = Intent().apply {
                    action = Intent.ACTION_SEND
                    type = "text/plain"
                    putExtra(
                        Intent.EXTRA_TEXT,
                        getString(R.string.banner_share_sentence_new) + "\n\n" +
                                "Download the ACME TUNES app on Android:\n" +
                                "https://play.google.com/store/apps/details?id=<APP_PACKAGE_ID>\n\n" +
                                "Download the ACME TUNES app on iOS:\n" +
                                "https://apps.apple.com/app/id<APP_STORE_ID>"
                    )
                }

                val shareIntent = Intent.createChooser(sendIntent, getString(R.string.send_to))
                startActivity(shareIntent)
            }

            // Reads the blocked state from the stored credentials at click time, so it reflects
            // earlier updates made by onBlockSuccess and onUnBlockSuccess.
            requireView().findViewById<ImageView>(R.id.dots).setOnClickListener {
                val isBlocked =
                    userId != null && PaperIO.getAuthCred().blockedUserIds?.contains(userId) == true
                val dialog = AlertDialog.Builder(context)
                dialog.setTitle(getString(R.string.user_options))
                dialog.setMessage(
                    if (isBlocked) {
                        getString(R.string.block_content)
                    } else {
                        getString(R.string.block_content)
                    }
                )

                // The positive button toggles the state: it unblocks when userId is already in the
                // stored blocked list and blocks otherwise. Both actions do nothing when userId is
                // null.
                dialog.setPositiveButton(
                    if (isBlocked) {
                        getString(R.string.unblock)
                    } else {
                        getString(R.string.block)
                    }
                ) { _, _ ->
                    if (isBlocked) {
                        presenter.unBlockUser(userId ?: return@setPositiveButton)
                    } else {
                        userId?.let { id -> presenter.blockUser(id) }
                    }
                }
                dialog.setNegativeButton(getString(R.string.cancel)) { dialog, which ->
                    dialog.dismiss()
                }

                val alertDialog = dialog.create()
                alertDialog.show()

                // Button colors are set after show() because AlertDialog only returns its buttons
                // once the dialog has been shown.
                val positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                val negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                positiveButton.setTextColor(Color.BLACK)
                negativeButton.setTextColor(Color.BLACK)
            }
            // The loader stays visible until onGetUser hides it. The empty click listener makes it
            // clickable, so taps on it are consumed instead of reaching the views underneath.
            requireView().findViewById<AVLoadingIndicatorView>(R.id.pb).visibility = View.VISIBLE
            requireView().findViewById<AVLoadingIndicatorView>(R.id.pb).setOnClickListener {
            }
        }
    }

    /**
     * Runs on the UI thread, and one boolean drives both the button style and the count. For
     * example, with count 10, SUCCESS_FOLLOW shows Unfollow and 11, while any other result shows
     * Follow and 9.
     */
    override fun onFollowUser(result: String) {
        activity?.runOnUiThread {
            changeFollowText(result == SUCCESS_FOLLOW)

            changeFollowedCount(result == SUCCESS_FOLLOW)
        }
    }

    override fun onAddUserToHistorySuccess(response: SuccessResponse) {
        Log.error("User in history")
    }

    /**
     * Requests the profile each time the fragment resumes, so onGetUser rebuilds the layout, pager
     * and background after every return to this screen.
     */
    override fun onResume() {
        super.onResume()
        userId?.let { getUserInfo(it) }
    }

    override fun onError(message: com.bratalia.music.model.Error) {
        showError(message)
    }

    /**
     * Sends the stored username, uuid and login token together with the target id; the reply
     * arrives in onGetUser or onError.
     */
    private fun getUserInfo(id: String) {
        val authCred = PaperIO.getAuthCred()
        presenter.getUserInfo(
            authCred.username, authCred.uuid,
            authCred.loginToken, id
        )
    }

    /**
     * Appends the returned list to the adapter, using an empty list when results is null, and
     * shows the number of entries received in tv_followers. If results is null the text becomes
     * "null".
     */
    override fun onGetFollowerList(response: FollowersResponse) {
        activity?.runOnUiThread {
            adapter.addAll(response.results?.toMutableList() ?: mutableListOf())
            // Checks view because the reply can arrive after the view is destroyed, when
            // requireView would throw.
            if (view?.findViewById<TextView>(R.id.tv_followers) != null) {
                requireView().findViewById<TextView>(R.id.tv_followers).text =
                    response.results?.size.toString()
                requireView().findViewById<TextView>(R.id.tv_followers).isClickable = false
            }
        }
    }

    /**
     * Adds the id to the cached blocked list and saves it, so the dots dialog offers Unblock next
     * time. It returns before saving if userId is null, and adds nothing if the list itself is
     * null.
     */
    override fun onBlockSuccess(result: String) {
        showSuccess(getString(R.string.blocked_content))
        val authCred = PaperIO.getAuthCred()
        authCred.blockedUserIds?.add(userId ?: return)

        PaperIO.saveAuthCred(authCred)
    }

    /**
     * Mirror of onBlockSuccess: removes the id from the cached blocked list and saves, so the
     * dialog offers Block again.
     */
    override fun onUnBlockSuccess(result: String) {
        showSuccess(getString(R.string.unblock_content))

        val authCred = PaperIO.getAuthCred()
        authCred.blockedUserIds?.remove(userId ?: return)

        PaperIO.saveAuthCred(authCred)
    }

    /**
     * Applies a profile reply on the UI thread in stages. It first toggles the layout by user
     * type, then fills texts and the short bio (only when the avatar view exists), then sets
     * per-type controls and the follow list, and finally hides the loader and loads images. Each
     * stage checks view, so a reply after the view is gone skips the view work.
     */
    override fun onGetUser(response: UserResponse) {
        activity?.runOnUiThread {
            user = response
            val userType = user?.user?.userType
            if (view != null) {
                if (userType == ARTIST) {
                    requireView().findViewById<CoordinatorLayout>(R.id.ll_Artist_Layout).visibility =
                        View.VISIBLE
                    requireView().findViewById<AppBarLayout>(R.id.app_bar).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.ll_Fan_Layout).visibility =
                        View.GONE
                    requireView().findViewById<RecyclerView>(R.id.rv_followings).visibility =
                        View.GONE
                } else {
                    requireView().findViewById<CoordinatorLayout>(R.id.ll_Artist_Layout).visibility =
                        View.GONE
                    requireView().findViewById<AppBarLayout>(R.id.app_bar).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ll_Fan_Layout).visibility =
                        View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.rv_followings).visibility =
                        View.VISIBLE
                }
            }
            // Seeds the counter that changeFollowedCount moves from now on.
            count = user?.user?.followerCount!!
            if (view?.findViewById<CircleImageView>(R.id.iv_avatar) != null) {
                // Rebuilds the tab fragments on each reply that reaches this branch; currentTab is
                // restored inside initViewPager.
                initViewPager()

                requireView().findViewById<TextView>(R.id.tv_name).text = response.user?.fullName
                requireView().findViewById<TextView>(R.id.tv_name_f).text = response.user?.fullName
                requireView().findViewById<TextView>(R.id.tv_full_name).text =
                    response.user?.username
                requireView().findViewById<TextView>(R.id.tv_full_name_f).text =
                    response.user?.username
                requireView().findViewById<TextView>(R.id.tv_following).text =
                    "Following: ${response.user?.followingCount}"
                requireView().findViewById<TextView>(R.id.tv_following_f).text =
                    "Following: ${response.user?.followingCount}"
                requireView().findViewById<TextView>(R.id.tv_followers).text =
                    response.user?.followerCount.toString()
                requireView().findViewById<TextView>(R.id.tv_m_following).text =
                    response.user?.followingCount.toString()
                // An own profile is detected against the signed-in id and gets the Edit suffix on
                // the bio.
                val isSameUser: Boolean = PaperIO.getAuthCred().id == userId
                val shortBio =
                    response.user?.artistInfo?.shortBio?.replace("\n\n", "\n")?.replace("\n", " ")
                // normalizeSpace trims the text, collapses runs of whitespace (line breaks
                // included) into single spaces, and returns null for null input. A literal "null"
                // in any letter case is also treated as empty.
                val normalizedShortBio = StringUtils.normalizeSpace(response.user?.artistInfo?.shortBio) ?: ""
                val shortBioNew = if (normalizedShortBio.equals("null", true)) "" else normalizedShortBio

                // The fixed "What’s on:" prefix is 10 characters, which setSpansForShortBio relies
                // on to bold exactly that part. The owner's " Edit" adds 5 characters, and the
                // last 4 of them become the link.
                var biography = "What’s on: $shortBioNew"
                if (isSameUser) {
                    biography = "$biography Edit"
                }

                if (shortBioNew.isNotEmpty()) {
                    // The 35-character limit counts only the bio text, and a bio up to that length
                    // stays in tv_short_bio. A longer one is split: the first line holds whole
                    // words up to 45 characters of the prefixed text, and the rest goes to
                    // tv_short_bio_two.
                    if (shortBioNew.length <= 35) {
                        setFirstSpan(isSameUser, biography)
                    } else {
                        val words = biography.split("\\s+".toRegex())
                        // Because normalizeSpace left single spaces, joining the words with one
                        // space rebuilds an exact prefix of biography, so partOne.length is a
                        // valid split point. For example, words of lengths 6, 3, 20 and 20 give a
                        // 31-character prefix, because adding the fourth word would reach 52.
                        val partOne = portion(45, " ", words)
                        val partTwo = partOne?.length?.let { biography.substring(it) }

                        if (partOne != null) {
                            setSecondSpan(isSameUser, partOne, partTwo?.trim() ?: "")
                        }


                    }
                    requireView().findViewById<LinearLayout>(R.id.ll_short_bio).visibility =
                        View.VISIBLE
                } else {
                    // With no bio, only the prefix is shown (plus Edit for the owner), and
                    // visitors do not see the row at all.
                    setFirstSpan(isSameUser, biography)
                    requireView().findViewById<LinearLayout>(R.id.ll_short_bio).visibility =
                        if (isSameUser) View.VISIBLE else View.GONE
                }
                // Opens the chat with a Gson-serialized message_list.User built from the first
                // profile image, the full name, userId (passed twice) and the username.
                requireView().findViewById<ImageView>(R.id.iv_message).setOnClickListener {
                    findNavController().navigate(
                        R.id.action_user_to_chatFragment, bundleOf(
                            "user" to Gson().toJson(
                                com.bratalia.music.model.message_list.User(
                                    user?.user?.profileImages?.getOrNull(0)?.url,
                                    user?.user?.fullName,
                                    userId,
                                    userId,
                                    user?.user?.username
                                )
                            )
                        )
                    )
                }

            }

            // Artist profiles show the tabs and, for visitors, the follow, block and message
            // controls; fans get the following list instead. Visitors of either type also trigger
            // addUserToHistory.
            if (view != null) {
                if (user?.user?.userType == ARTIST) {
                    requireView().findViewById<ViewPager>(R.id.vp_frag).visibility = View.VISIBLE
                    requireView().findViewById<TabLayout>(R.id.tabs).visibility = View.VISIBLE
                    if (!isMyProfile) {
                        requireView().findViewById<Button>(R.id.bt_update).visibility = View.GONE
                        requireView().findViewById<Button>(R.id.bt_follow).visibility =
                            View.VISIBLE
                        requireView().findViewById<ImageView>(R.id.settings).visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.dots).visibility = View.VISIBLE
                        requireView().findViewById<ImageView>(R.id.iv_message).visibility =
                            View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.llFollowLayout).visibility =
                            View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_following).visibility =
                            View.GONE
                        requireView().findViewById<ImageView>(R.id.back).visibility = View.VISIBLE
                        requireView().findViewById<ImageView>(R.id.share).visibility = View.INVISIBLE
                        // Sets the initial button state from the reply's isFollowed flag; null
                        // counts as not followed.
                        changeFollowText(response.isFollowed == true)
                        presenter.addUserToHistory(userId)
                    } else {
                        requireView().findViewById<ImageView>(R.id.back).visibility =
                            View.INVISIBLE
                        requireView().findViewById<ImageView>(R.id.share).visibility = View.VISIBLE
                        requireView().findViewById<Button>(R.id.bt_update).visibility = View.VISIBLE
                        requireView().findViewById<Button>(R.id.bt_follow).visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.settings).visibility =
                            View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.llFollowLayout).visibility =
                            View.VISIBLE
                    }
                } else {
                    requireView().findViewById<LinearLayout>(R.id.ll_short_bio).visibility =
                        View.GONE
                    requireView().findViewById<ViewPager>(R.id.vp_frag).visibility = View.GONE
                    requireView().findViewById<TabLayout>(R.id.tabs).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tv_following).visibility =
                        View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.llFollowLayout).visibility =
                        View.GONE
                    val dividerItemDecoration = DividerItemDecoration(context, LinearLayout.VERTICAL)
                    // A new, empty adapter is made on each reply. An item click opens another
                    // UserFragment with the clicked value as its "user" argument, which that
                    // fragment's initialization reads as userId.
                    adapter = FollowersAdapter(
                        false, mutableListOf(),
                        {
                            findNavController().navigate(
                                R.id.action_user_to_user_fragment,
                                bundleOf(
                                    "user" to it
                                )
                            )
                        }, {

                        })
                    requireView().findViewById<RecyclerView>(R.id.rv_followings).visibility =
                        View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.rv_followings).adapter = adapter
                    val authCred = PaperIO.getAuthCred()
                    // The reply lands in onGetFollowerList, which fills the adapter assigned just
                    // above.
                    presenter.getFollowingList(
                        authCred.username, userId,
                        authCred.uuid, authCred.loginToken
                    )

                    requireView().findViewById<Button>(R.id.bt_update).visibility = View.GONE
                    if (!isMyProfile) {
                        requireView().findViewById<ImageView>(R.id.settings).visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.dots).visibility = View.VISIBLE
                        requireView().findViewById<ImageView>(R.id.iv_message).visibility =
                            View.VISIBLE
                        requireView().findViewById<ImageView>(R.id.back).visibility = View.VISIBLE
                        requireView().findViewById<ImageView>(R.id.share).visibility = View.INVISIBLE
                        presenter.addUserToHistory(userId)
                    } else {
                        requireView().findViewById<ImageView>(R.id.back).visibility =
                            View.INVISIBLE
                        requireView().findViewById<ImageView>(R.id.share).visibility = View.VISIBLE
                        requireView().findViewById<ImageView>(R.id.settings).visibility =
                            View.VISIBLE
                    }
                }
            }
            // Hides the loader once a reply has been applied.
            if (view?.findViewById<AVLoadingIndicatorView>(R.id.pb) != null)
                requireView().findViewById<AVLoadingIndicatorView>(R.id.pb).visibility = View.GONE
            // Runs after the layout changes above; it reads top's measuredHeight, which comes from
            // the latest completed measure pass.
            if (view != null) setBackground()
        }
    }

    /**
     * Greedily joins words from the start while the total length, separators included, stays
     * within length. The first word is always kept, even when it is longer, and an empty list
     * gives "". It returns only the prefix; the caller takes the remainder.
     */
    fun portion(
        length: Int,
        separator: String,
        words: List<String>
    ): String? {
        if (words.isEmpty()) return ""
        val sb = StringBuilder(length).append(words[0])
        for (i in 1 until words.size) {
            // Stops at the first word that does not fit instead of skipping it, so the result is
            // always a contiguous prefix.
            if (sb.length + separator.length + words[i].length > length) break
            sb.append(separator).append(words[i])
        }
        return sb.toString()
    }

    /**
     * Change follow button text
     * @param isFollow Boolean
     */
    internal fun changeFollowText(isFollow: Boolean) {
        // Callers pass true when the viewed user is followed; the button then offers Unfollow with
        // the blue style.
        if (!isFollow) {
            requireView().findViewById<Button>(R.id.bt_follow).text = getString(R.string.follow)
            requireView().findViewById<Button>(R.id.bt_follow)
                .setBackgroundResource(R.drawable.primary_button)
            requireView().findViewById<Button>(R.id.bt_follow).setTextColor(
                resources.getColor(
                    R.color.dark
                )
            )
        } else {
            requireView().findViewById<Button>(R.id.bt_follow).text = getString(R.string.unfollow)
            requireView().findViewById<Button>(R.id.bt_follow)
                .setBackgroundResource(R.drawable.box_blue)
            requireView().findViewById<Button>(R.id.bt_follow).setTextColor(
                resources.getColor(
                    R.color.accent12
                )
            )
        }
    }

    /**
     * Moves the counter by one in the direction of the result and shows it without re-fetching.
     * The shown number is therefore the reply's followerCount plus the local changes made since
     * that reply.
     */
    private fun changeFollowedCount(isFollow: Boolean) {
        if (!isFollow) {
            count--
        } else {
            count++
        }
        requireView().findViewById<TextView>(R.id.tv_followers).text = count.toString()
    }

    /**
     * Set spans to short bio textView
     * @param string String
     * @param shortBioText String
     */
    private fun setSpansForShortBio(string: SpannableString, shortBioText: String) {
        // Bolds and whitens characters 0 to 9, which is the "What’s on:" prefix, and applies the
        // regular font from index 11 to the end, leaving the space at index 10 unstyled. The text
        // is expected to start with that prefix.
        val sfProDisplayBold =
            ResourcesCompat.getFont(requireActivity(), R.font.sf_pro_display_bold)
        val sfProTextRegular =
            ResourcesCompat.getFont(requireActivity(), R.font.sf_protext_regular)

        string.setSpan(
            CustomTypefaceSpan(
                "",
                sfProDisplayBold!!
            ), 0, 10,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        string.setSpan(ForegroundColorSpan(Color.WHITE), 0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        string.setSpan(
            CustomTypefaceSpan(
                "",
                sfProTextRegular!!
            ), 11, shortBioText.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    /**
     * Colors and links the last 4 characters, which callers make the word Edit; a click opens the
     * bio editor for the short bio.
     */
    private fun setEditSpan(string: SpannableString, shortBioText: String) {
        string.setSpan(
            ForegroundColorSpan(Color.parseColor("#0cc7f2")),
            shortBioText.length - 4,
            shortBioText.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        string.setSpan(
            object : ClickableSpan() {
                // Drops the default link underline while keeping the color set above.
                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                }

                override fun onClick(widget: View) {
                    findNavController().navigate(
                        R.id.action_navigation_user_to_updateBioFragment, bundleOf(
                            "bio_type" to BioType.SHORT
                        )
                    )
                }
            },
            shortBioText.length - 4, shortBioText.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    /**
     * Set first span to short bio textView
     * @param isMe Boolean
     * @param shortBioText String
     */
    internal fun setFirstSpan(isMe: Boolean, shortBioText: String) {
        // The movement method is set only for the owner, because a ClickableSpan needs
        // LinkMovementMethod to receive taps.
        val string = SpannableString(shortBioText)
        setSpansForShortBio(string, shortBioText)
        if (isMe) {
            setEditSpan(string, shortBioText)
            requireView().findViewById<TextView>(R.id.tv_short_bio).movementMethod =
                LinkMovementMethod.getInstance()
        }
        requireView().findViewById<TextView>(R.id.tv_short_bio).text = string
    }

    /**
     * Set second span to short bio textView
     * @param isMe Boolean
     * @param text String
     * @param textTwo String
     */
    internal fun setSecondSpan(isMe: Boolean, text: String, textTwo: String) {
        // The first part gets the prefix styles; the second part gets only the Edit link, and only
        // for the owner.
        val string = SpannableString(text)
        setSpansForShortBio(string, text)
        requireView().findViewById<TextView>(R.id.tv_short_bio).text = string
        var secondString = SpannableString(textTwo)
        if (isMe) {
            // For the owner, a remainder over 120 characters has every "Edit" removed (ignoring
            // case), is cut to 120 characters and gets " Edit" appended again, so the second line
            // is at most 125 characters. For example, a 200-character remainder ending in " Edit"
            // becomes its first 120 characters after removal, plus " Edit".
            if (textTwo.length > 120) {
                val textNew = textTwo.replace("Edit", "", true)
                    .trim()
                var second = "${textNew.take(120)} Edit"
                secondString = SpannableString(second)
                setEditSpan(secondString, second)
            } else {
                setEditSpan(secondString, textTwo)
            }
            requireView().findViewById<TextView>(R.id.tv_short_bio_two).movementMethod =
                LinkMovementMethod.getInstance()
        }
        requireView().findViewById<TextView>(R.id.tv_short_bio_two).text = secondString
    }

    /**
     * Set background to user avatar and profile
     */
    internal fun setBackground() {
        // Both avatars use the last profile image and show ic_profile while loading or on error.
        requireView().findViewById<ImageView>(R.id.iv_avatar)
            .load(user?.user?.profileImages?.lastOrNull()?.url) {
                placeholder(R.drawable.ic_profile)
                error(R.drawable.ic_profile)
            }
        requireView().findViewById<ImageView>(R.id.iv_avatar_f)
            .load(user?.user?.profileImages?.lastOrNull()?.url) {
                placeholder(R.drawable.ic_profile)
                error(R.drawable.ic_profile)
            }
        // Saturation 0 renders the background in grayscale, and it is drawn at 70% opacity.
        val matrix = ColorMatrix()
        matrix.setSaturation(0f)

        val filter = ColorMatrixColorFilter(matrix)
        requireView().findViewById<ImageView>(R.id.ivBackground).colorFilter =
            filter
        requireView().findViewById<ImageView>(R.id.ivBackground).alpha = 0.7f

        // The frame height is top's measured height times 4.8 for artists and times 3.8 otherwise.
        // For example, 200 px gives 960 or 760. If top has not been measured yet, the height is 0.
        val heightToSet: Int = if (user?.user?.userType == ARTIST) {
            (requireView().findViewById<ConstraintLayout>(R.id.top).measuredHeight + (3.8 * requireView().findViewById<ConstraintLayout>(
                R.id.top
            ).measuredHeight)).toInt()
        } else {
            (requireView().findViewById<ConstraintLayout>(R.id.top).measuredHeight + (2.8 * requireView().findViewById<ConstraintLayout>(
                R.id.top
            ).measuredHeight)).toInt()
        }

        // requestLayout is needed because changing layoutParams.height in place does not by itself
        // start a new layout pass.
        requireView().findViewById<FrameLayout>(R.id.llPhotoFrame).layoutParams.height = heightToSet
        requireView().findViewById<FrameLayout>(R.id.llPhotoFrame).requestLayout()
        requireView().findViewById<ImageView>(R.id.ivBackground)
            .load(user?.user?.profileImages?.lastOrNull()?.url) {
                placeholder(R.drawable.bg_musician)
                error(R.drawable.bg_musician)
            }
        requireView().findViewById<FrameLayout>(R.id.llPhotoFrame).visibility = View.VISIBLE
    }

    /**
     * Add Image to TextView
     */
    fun TextView.addImage(atText: String, imgSrc: Int, imgWidth: Int, imgHeight: Int) {
        // Replaces the first occurrence of atText in the TextView's current text with the
        // drawable, sized in pixels. Nothing changes if the drawable resource cannot be loaded.
        val builder = SpannableStringBuilder(this.text)
        val len = atText.length
        // Check if drawable resource is valid and fetch it
        ContextCompat.getDrawable(this.context, imgSrc)?.let {
            // mutate keeps later changes to this drawable from affecting other drawables loaded
            // from the same resource.
            it.mutate();
            it.setBounds(0,
                0,
                imgWidth,
                imgHeight);
            //x,y & width,height in px
            val index = this.text.indexOf(atText)
            builder.setSpan(
                VerticalImageSpan(it),
                index,
                index + len,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            // set TextView text
            this.setText(builder, TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * Setup Viewpager
     */
    internal fun initViewPager() {
        // Builds four fresh tab fragments for userId, with counts taken from the current profile
        // (0 when missing), and does nothing when userId is null. An album click opens album
        // details with the serialized user plus the album id, title and date.
        userId?.let { id ->
            val albumsFragment = AlbumsFragment(id, user?.user?.albumCount ?: 0,
                { albumId, title, date ->
                    findNavController().navigate(
                        R.id.action_navigation_user_to_album_details_fragment, bundleOf(
                            "user" to Gson().toJson(user?.user),
                            "id" to albumId,
                            "title" to title,
                            "date" to date
                        )
                    )
                })

            val photosFragment = PhotosFragment(id, user?.user?.imageCount ?: 0)

            val perfFragment = PerfFragment(id, user?.user?.mediaPostCount ?: 0)

            // The bio tab's edit action opens the same editor as the short bio link, but for the
            // full bio.
            val bioFragment = BioFragment(id, {
                findNavController().navigate(
                    R.id.action_navigation_user_to_updateBioFragment, bundleOf(
                        "bio_type" to BioType.FULL
                    )
                )
            })
            // This order fixes the tab indexes used for the titles below.
            pageFragments = arrayListOf(

                perfFragment, albumsFragment, photosFragment, bioFragment

            )

            // Skipped when the view is gone. Otherwise the pager adapter is replaced, and
            // setupWithViewPager rebuilds the tabs from it.
            if (view?.findViewById<ViewPager>(R.id.vp_frag) != null) {
                requireView().findViewById<ViewPager>(R.id.vp_frag).adapter =
                    RegistrationAdapter(childFragmentManager, pageFragments) {
                        requireView().findViewById<ViewPager>(R.id.vp_frag).currentItem
                    }
                requireView().findViewById<TabLayout>(R.id.tabs)
                    .setupWithViewPager(requireView().findViewById(R.id.vp_frag))
                requireView().findViewById<ViewPager?>(R.id.vp_frag)
                    .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                        override fun onPageScrolled(
                            position: Int,
                            positionOffset: Float,
                            positionOffsetPixels: Int
                        ) {
                            // Position here is the page at the left edge during a scroll, so
                            // currentTab follows drags as well as selections.
                            currentTab = position
                        }

                        override fun onPageScrollStateChanged(state: Int) {

                        }

                        override fun onPageSelected(position: Int) {
                            currentTab = position
                        }

                    })

                // Titles are set after setupWithViewPager because that call rebuilds the tabs from
                // the adapter. The indexes follow the order of pageFragments: 0 performances, 1 albums, 2
                // photos, 3 biography.
                requireView().findViewById<TabLayout>(R.id.tabs).getTabAt(0)?.setText(resources.getText(R.string.videos))
                requireView().findViewById<TabLayout>(R.id.tabs).getTabAt(1)?.setText(resources.getText(R.string.albums))
                requireView().findViewById<TabLayout>(R.id.tabs).getTabAt(2)?.setText(resources.getText(R.string.photos))
                requireView().findViewById<TabLayout>(R.id.tabs).getTabAt(3)
                    ?.setText(resources.getText(R.string.biography))
                // Keeps one page on each side of the current one alive.
                requireView().findViewById<ViewPager?>(R.id.vp_frag).offscreenPageLimit = 1
                // Restores the saved tab without animation after the rebuild.
                requireView().findViewById<ViewPager?>(R.id.vp_frag).setCurrentItem(
                    currentTab,
                    false
                )
            }
        }
    }

}
