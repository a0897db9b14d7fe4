/*
 * Abstract base joining BaseFragment's behaviour with the Registration interface.
 */
package com.bratalia.music.base

import com.bratalia.music.interfaces.Registration
import java.util.HashMap

abstract class RegistrationFragment(
    onClick: (data: HashMap<String, Any>) -> Unit = {}
) : BaseFragment(), Registration
