/*
 * Holds a register reply's success flag, message and error, each optional and null by default.
 */
package com.norreria.withlogin

data class RegisterResponse(
    val success: Boolean? = null,
    val message: String? = null,
    val error: String? = null
)
