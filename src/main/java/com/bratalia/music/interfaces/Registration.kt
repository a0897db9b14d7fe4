/*
 * Contract that lets a registration page expose a mutable validity flag.
 */
package com.bratalia.music.interfaces

/**
 * A registration page that reports whether its fields are filled in correctly.
 */
interface Registration {
    var isCorrect: Boolean
}
