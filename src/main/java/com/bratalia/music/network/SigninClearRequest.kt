package com.bratalia.music.network

// Body of AuthAPI.silentLogin; no caller builds one yet.
class SigninClearRequest
