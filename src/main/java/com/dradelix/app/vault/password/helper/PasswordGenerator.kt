package com.dradelix.app.vault.password.helper

import java.security.SecureRandom

/**
 * Random passwords from the character classes chosen in [GeneratorOptionsBuilder]. Each chosen
 * class that still has characters after the exclusions appears at least once when the length
 * allows it.
 */
class PasswordGenerator {

    private val random = SecureRandom()

    class GeneratorOptionsBuilder {
        internal var length = 16
        internal var uppercase = false
        internal var lowercase = false
        internal var numbers = false
        internal var symbols = false
        internal var excludeAmbiguous = false
        internal var excludeSimilar = false
        internal var useSpecial = false
        internal var usePunctuation = false

        fun length(length: Int) = apply { this.length = length }
        fun uppercase(use: Boolean) = apply { uppercase = use }
        fun lowercase(use: Boolean) = apply { lowercase = use }
        fun numbers(use: Boolean) = apply { numbers = use }
        fun symbols(use: Boolean) = apply { symbols = use }
        fun excludeAmbiguous(exclude: Boolean) = apply { excludeAmbiguous = exclude }
        fun excludeSimilar(exclude: Boolean) = apply { excludeSimilar = exclude }
        fun useSpecial(use: Boolean) = apply { useSpecial = use }
        fun usePunctuation(use: Boolean) = apply { usePunctuation = use }
    }

    /**
     * An empty string when no class is chosen or the length is not positive.
     */
    fun generate(options: GeneratorOptionsBuilder): String {
        val classes = listOf(
                options.uppercase to UPPERCASE,
                options.lowercase to LOWERCASE,
                options.numbers to NUMBERS,
                options.symbols to SYMBOLS,
                options.useSpecial to SPECIAL,
                options.usePunctuation to PUNCTUATION
        ).filter { it.first }
                .map { (_, chars) ->
                    chars.filter {
                        !(options.excludeAmbiguous && it in AMBIGUOUS) && !(options.excludeSimilar && it in SIMILAR)
                    }
                }
                .filter { it.isNotEmpty() }
        if (classes.isEmpty() || options.length <= 0) {
            return ""
        }
        val pool = classes.joinToString("")
        val password = CharArray(options.length) { i ->
            val chars = if (i < classes.size) classes[i] else pool
            chars[random.nextInt(chars.length)]
        }
        // Fisher-Yates, so the one-of-each characters are not always in front.
        for (i in password.size - 1 downTo 1) {
            val j = random.nextInt(i + 1)
            val c = password[i]
            password[i] = password[j]
            password[j] = c
        }
        return String(password)
    }

    companion object {
        const val UPPERCASE = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
        const val LOWERCASE = "abcdefghijklmnopqrstuvwxyz"
        const val NUMBERS = "0123456789"
        const val SYMBOLS = "@#$%^&*"
        const val SPECIAL = "+-=_|~`<>{}[]()/\\"
        const val PUNCTUATION = "!?,.;:'\""
        /** Characters easily misread or mistyped. */
        const val AMBIGUOUS = "{}[]()/\\'\"`~,;:.<>"
        /** Characters that look alike. */
        const val SIMILAR = "il1Lo0O"
    }
}
