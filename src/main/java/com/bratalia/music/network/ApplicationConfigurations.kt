package com.bratalia.music.network

// One entry of the list that AuthAPI.getApplicationConfigurations returns; no caller reads it yet.
class ApplicationConfigurations
