package com.bratalia.music.network

// Reply of AuthAPI.silentLogin; no caller reads it yet.
class SigninClearResponse
