/*
 * View contract that combines the detach and base view interfaces and adds no methods.
 */
package com.bratalia.music.ui.fragment.registrationMusic

import com.bratalia.music.base.mvp.BasePresenterView
import com.bratalia.music.base.mvp.PresenterDetachInterface

interface RegistrationMusicView : PresenterDetachInterface, BasePresenterView
