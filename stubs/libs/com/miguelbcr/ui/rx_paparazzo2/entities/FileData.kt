// Stand-in for RxPaparazzo's FileData (com.miguelbcr.ui.rx_paparazzo2), which no registry serves: a picked file.
package com.miguelbcr.ui.rx_paparazzo2.entities

import java.io.File

class FileData(val file: File, val filename: String, val mimeType: String)
