// Stand-in for RxPaparazzo's Response (com.miguelbcr.ui.rx_paparazzo2), which no registry serves: the picker's result.
package com.miguelbcr.ui.rx_paparazzo2.entities

class Response<T, D>(private val targetUI: T, private val data: D) {
    fun targetUI(): T = targetUI

    fun data(): D = data
}
