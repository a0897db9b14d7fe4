package com.bratalia.music.model

/**
 * Generated equals and hashCode compare the other array by reference, not by its contents.
 */
data class CategoryUpload(
        val category : String,
        val main : String,
        val other : Array<String>
)
