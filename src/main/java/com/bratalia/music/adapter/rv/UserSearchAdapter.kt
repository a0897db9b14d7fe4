package com.bratalia.music.adapter.rv

import android.view.View

import com.bumptech.glide.Glide
import com.esotericsoftware.minlog.Log
import com.bratalia.music.R
import com.bratalia.music.base.BaseAdapter
import com.bratalia.music.model.search.User

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_user_search.view.*

class UserSearchAdapter(
    list: MutableList<User>,
    var onClick: (String) -> Unit,
    val onLoad: () -> Unit
) : BaseAdapter<User, UserSearchAdapter.ViewHolder>(
    list
) {

    override fun getItemViewType(position: Int): Int {
        return R.layout.item_user_search
    }

    override fun createViewHolder(view: View, layoutId: Int): ViewHolder {
        return ViewHolder(view)
    }

    inner class ViewHolder(view: View) : BaseViewHolder(view), LayoutContainer {
        override fun bind(pos: Int) {
            itemView.setOnClickListener {
                list[pos].id?.let { onClick(it) }
            }
            // Binding the last row asks for more through onLoad, before this row's fields are
            // filled.
            if (pos == list.size - 1)
                onLoad()
            try {
                // Cleared first so a recycled row keeps none of the previous user's category text
                // if the later try block throws.
                itemView.tv_name.text = ""
                itemView.tv_status.text = ""
                itemView.tv_speciality.text = ""
                itemView.tv_gender.text = ""
                // The previous user's avatar, or its load still on its way, is dropped too, so a
                // row that starts no load below shows the placeholder.
                Glide.with(itemView.context).clear(itemView.iv_avatar)
                itemView.iv_avatar.setImageResource(R.drawable.ic_profile)
                var image = ""

                // Uses the third profile image. A list with fewer than three entries throws; the
                // catch logs it and no avatar load starts.
                image = list[pos].profileImages?.get(2)?.url ?: ""

                if (image.contains("https"))
                    Glide.with(itemView.context)
                        .load(image)
                        .error(R.drawable.ic_profile).placeholder(R.drawable.ic_profile)
                        .into(itemView.iv_avatar)

            }catch (e:Exception){
                Log.error(e.localizedMessage)
            }
            itemView.tv_name.text = list[pos].fullName
            var ageStr = ""
            var genderStr = ""
            var cityStr = ""
            if (list[pos].ageInYears != null)
                ageStr = "Age: ${list[pos].ageInYears} "
            if (list[pos].gender != null)
                genderStr = "${list[pos].gender}"
            if (list[pos].locationName != null)
                cityStr = "${list[pos].locationName} "
            itemView.tv_status.text =
                cityStr

            // Each line is the category name, a colon, then its values comma-joined, e.g. "name:
            // a, b". With fewer than two categories (none when they are null) this throws and the
            // exception is swallowed, so the unset text stays blank.
            try {
                itemView.tv_speciality.text = "${list[pos].categoryValues.orEmpty()[0].name}: ${
                    list[pos].categoryValues?.get(
                        0
                    )?.values?.joinToString()
                }"
                itemView.tv_gender.text = "${list[pos].categoryValues.orEmpty()[1].name}: ${
                    list[pos].categoryValues?.get(
                        1
                    )?.values?.joinToString()
                }"
            } catch (e: Exception) {
            }
        }

        fun clear() {

        }
    }
}
