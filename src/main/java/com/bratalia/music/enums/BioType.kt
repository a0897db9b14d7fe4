/*
 * Two bio variants, full and short, with no Gson names declared.
 */
package com.bratalia.music.enums

enum class BioType {
    FULL, SHORT
}
