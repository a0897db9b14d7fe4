package com.bratalia.music.ui.fragment

import com.bratalia.music.base.BaseFragment
import com.bratalia.music.interfaces.Registration

import java.util.HashMap

/**
 * Abstract base; subclasses supply the Registration members. onClick defaults to a no-op.
 */
@Suppress("NAME_SHADOWING")
abstract class RegistrationFragment(
    onClick: (HashMap<String, Any>) -> Unit = {},
) : BaseFragment(), Registration {


}
