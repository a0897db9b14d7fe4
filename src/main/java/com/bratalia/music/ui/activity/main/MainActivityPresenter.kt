/*
 * Presenter that runs backend calls on its coroutine scope and hands results or errors to the
 * attached view, which may be null. It decides from the stored credentials whether a welcome
 * screen is needed. It refreshes or pushes the user profile, fetches a user's info, and caches the
 * ethnicity and category lists through PaperIO. Each network method launches on its own, and no
 * call order between them is enforced.
 */
package com.bratalia.music.ui.activity.main

import android.util.Log
import com.bratalia.music.PaperIO
import com.bratalia.music.base.mvp.BasePresenter
import com.bratalia.music.model.User
import kotlinx.coroutines.launch

class MainActivityPresenter(view: MainActivityView) : BasePresenter<MainActivityView>(view) {

    /**
     * Returns true only when gender, date of birth and biography are null and both coordinates are
     * exactly 0.0. A null location or coordinate list makes the comparisons false, so the screen
     * is skipped.
     */
    fun isNeedWelcomeScreen(): Boolean {
        val user = PaperIO.authCred

        return user.gender == null
                && user.location?.coordinates?.get(0) == 0.0
                && user.location?.coordinates?.get(1) == 0.0
                && user.dateOfBirth == null
                && user.artistInfo?.biography == null
    }

    fun tokenUser(user: User) {
        scope.launch {
            api.tokenProfile(user.username, user.loginToken, user.uuid, {
                // The false flag marks a token refresh, while updateUser passes true.
                view?.onSuccessUser(it, false)
                Log.d("updateUser", it.toString())
            }, {
                view?.onError(it)
            })
        }
    }

    fun updateUser(user: User, photos: List<String>? = null) {
        scope.launch {
            with(user) {

                // Auth fields sit at the top level, and profile data is nested under "user".
                val body = hashMapOf<String, Any?>(
                    "username" to username,
                    "token" to loginToken,
                    "uuid" to uuid
                )

                val userFields = hashMapOf<String, Any?>(
                    "fullName" to fullName,
                    "lng" to (location?.coordinates?.get(1)),
                    "lat" to (location?.coordinates?.get(0)),
                    "locationName" to locationName,
                    "country" to country,
                    "dateOfBirth" to dateOfBirth,
                    "gender" to gender,
                    "ethnicity" to ethnicity
                )

                userFields["artistInfo"] = hashMapOf(
                    "experience" to artistInfo?.experience,
                    "shortBio" to artistInfo?.shortBio,
                    "biography" to artistInfo?.biography
                )

                // Speciality and genre indices are flattened into one list of name/valueIndex
                // maps, skipping nulls. For example, speciality [2, null] and genre [5] give two
                // entries: Speciality 2 and Genre 5.
                val listValue = arrayListOf<HashMap<String, Any>>()

                categoryValues?.speciality?.forEach {
                    it?.let {
                        listValue.add(hashMapOf("name" to "Speciality", "valueIndex" to it))
                    }
                }

                categoryValues?.genre?.forEach {
                    it?.let {
                        listValue.add(hashMapOf("name" to "Genre", "valueIndex" to it))
                    }
                }

                userFields["categoryValues"] = listValue.toList()

                // A non-null photos list must hold at least three URLs. A slot whose image is null
                // is skipped.
                photos?.let {
                    profileImages?.get(0)?.url = it[0]
                    profileImages?.get(1)?.url = it[1]
                    profileImages?.get(2)?.url = it[2]
                }

                userFields["profileImages"] = arrayOf(
                    profileImages?.get(0)?.url,
                    profileImages?.get(1)?.url,
                    profileImages?.get(2)?.url
                )

                userFields["settings"] = settings
                userFields["phoneNumber"] = phoneNumber

                body["user"] = userFields

                api.updateUser({
                    // Success reports the local user, including the reassigned image URLs, rather
                    // than a parsed server reply.
                    view?.onSuccessUser(user, true)
                    Log.d("updateUser", it)
                }, {
                    view?.onError(it)
                }, body)
            }
        }
    }

    fun getUserInfo(username: String?, uuid: String?, token: String?, userid: String) {
        scope.launch {
            api.getUserInfo(username, uuid, token, userid, {
                view?.onGetUser(it)
            }, {
                view?.onError(it)
            })
        }
    }

    fun getEthnicitiesList() {
        scope.launch {
            api.getEthnicitiesList({
                // The list is stored, not passed to the view; only failures reach the view.
                PaperIO.saveEthnicities(ArrayList(it))
            }, {
                view?.onError(it)
            })
        }
    }

    fun getCategoriesList() {
        scope.launch {
            api.getList({
                // Each category's values are saved with its name as the key.
                it.forEach { response ->
                    PaperIO.save(response.name, response.values)
                }
            }, {
                view?.onError(it)
            })
        }
    }
}
