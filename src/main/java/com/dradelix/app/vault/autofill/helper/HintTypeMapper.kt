package com.dradelix.app.vault.autofill.helper

object HintTypeMapper {
    @JvmStatic
    fun hintToFieldType(hint: String): Int {
        return when (hint) {
            "username" -> 8
            "password" -> 1
            else -> {
                0
            }
        }
    }
}
