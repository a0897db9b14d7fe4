/*
 * Pairs a title with a selection flag, and sorting orders items by title alone.
 */
package com.bratalia.music.model

data class FilterModel(var title: String,var choosen:Boolean=false):Comparable<FilterModel>{
    override fun compareTo(other: FilterModel): Int {
        return title.compareTo(other.title)
    }
    }
