package com.ixretec.squink.tv.data

import java.io.IOException

/** A failed API call carrying a status [code]. */
open class ApiException(val code: Int, message: String) : IOException(message)
