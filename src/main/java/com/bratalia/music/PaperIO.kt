/*
 * Stores app state in Paper's default book under fixed string keys: the chosen genre and
 * speciality, their extra lists, the signed-in User, a filter map keyed by
 * FilterMenuFragment.FilterEnum, and ethnicities. Each call opens Paper.book() afresh, so this
 * class caches nothing and a write shows up on the next read. Readers give an empty string, list
 * or map when a key is absent, except getAuthCred, which reads with no default. clear wipes the
 * whole book, while clearFilter removes only the filter key.
 */
package com.bratalia.music

import com.bratalia.music.model.Category
import com.bratalia.music.model.User
import com.bratalia.music.ui.fragment.filter_menu.FilterMenuFragment
import io.paperdb.Paper
import java.util.ArrayList
import java.util.HashMap

class PaperIO {

    companion object {
        /**
         * Shared writer behind every save* method; writing a key again replaces its earlier value.
         */
        fun save(name: String?, info: Any?) {
            Paper.book().write(name, info)
        }

        /**
         * Key names for the selections; code outside the companion can read them, but only the
         * companion can reassign them.
         */
        var SELECTED_GENRE = "sgengre"
            private set
        var SELECTED_OTHER_GENRE = "sothergengre"
            private set

        var SELECTED_SPEC = "sspec"
            private set
        var SELECTED_OTHER_SPEC = "sotherspec"
            private set

        fun delete(name: String?) {
            Paper.book().delete(name)
        }

        /**
         * Wraps each string stored under "Genre" in a new Category, so each call returns fresh
         * objects; a missing key yields an empty list.
         */
        fun getGenre(): ArrayList<Category> {
            val list = ArrayList<Category>()
            if(Paper.book().contains("Genre")) {
                val genreList = Paper.book().read<ArrayList<String>>("Genre")
                genreList.forEach { list.add(Category(it)) }
            }
            return list
        }


        fun saveSelectedGenre(genre: String) = save(SELECTED_GENRE, genre)
        fun saveSelectedOtherGenre(genres: List<String>) = save(SELECTED_OTHER_GENRE, genres)
        fun saveSelectedSpec(speciality: String) = save(SELECTED_SPEC, speciality)
        fun saveSelectedOtherSpec(specialities: List<String>) = save(SELECTED_OTHER_SPEC, specialities)

        /**
         * Checks contains first, so an unset selection comes back as an empty string.
         */
        fun getSelectedGenre(): String {
            return if(Paper.book().contains(SELECTED_GENRE))
                Paper.book().read(SELECTED_GENRE)
            else ""
        }

        fun getSelectedOtherGenre(): List<String> {
            return if(Paper.book().contains(SELECTED_OTHER_GENRE))
                Paper.book().read(SELECTED_OTHER_GENRE)
            else emptyList()
        }

        fun getSelectedSpec(): String {
            return if(Paper.book().contains(SELECTED_SPEC))
                Paper.book().read(SELECTED_SPEC)
            else ""
        }

        fun getSelectedOtherSpec(): List<String> {
            return if(Paper.book().contains(SELECTED_OTHER_SPEC))
                Paper.book().read(SELECTED_OTHER_SPEC)
            else emptyList()
        }

        /**
         * Same as getGenre, but for the "Speciality" key.
         */
        fun getSpeciality(): ArrayList<Category> {
            val list = ArrayList<Category>()
            if(Paper.book().contains("Speciality")) {
                val specList = Paper.book().read<ArrayList<String>>("Speciality")
                specList.forEach { list.add(Category(it)) }
            }
            return list
        }

        fun saveAuthCred(authResponse: User) = save("auth", authResponse)
        fun isArtist() = getAuthCred().userType == "artist"
        fun getAuthCred() = Paper.book().read<User>("auth")
        /**
         * Each JvmName here stops the property getter from clashing on the JVM with the get*
         * function of the same signature.
         */
        @get:JvmName("authCred")
        val authCred get() = getAuthCred()
        @get:JvmName("genre")
        val genre get() = getGenre()
        @get:JvmName("speciality")
        val speciality get() = getSpeciality()
        @get:JvmName("ethnicities")
        val ethnicities get() = getEthnicities()
        fun saveFilters(map: HashMap<FilterMenuFragment.FilterEnum, String>) = save("filter", map)
        /**
         * Falls back to a new empty map when no filters were saved, so callers can put entries
         * into the result directly.
         */
        fun getFilters(): HashMap<FilterMenuFragment.FilterEnum, String> = Paper.book().read("filter", hashMapOf())

        fun saveEthnicities(ethnicities: ArrayList<String>) {
            save("eth", ethnicities)
        }
        fun getEthnicities(): ArrayList<String> {
            val list = Paper.book().read<ArrayList<String>>("eth", arrayListOf())
            // sorted in place, the stored list itself is returned
            list.sort()
            return list
        }

        /**
         * Destroys the entire book, removing every key, including auth and filters.
         */
        fun clear() {
            Paper.book().destroy()
        }

        fun clearFilter() {
            delete("filter")
        }
    }

}
