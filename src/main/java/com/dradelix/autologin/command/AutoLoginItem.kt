package com.dradelix.autologin.command

/**
 * One login step in Selenium IDE form: command (open, type, click, clickAndWait, ...), target
 * (the page url for open, else the element: id=, name=, css=, xpath=) and value (text to type).
 * Value or target may be a placeholder, "[username]" or "[password]", that fill replaces.
 */
class AutoLoginItem(private val command: String,
                    private var target: String,
                    private var value: String,
                    private val comment: String,
                    private val sequence: Int) {

    fun action() = command

    fun target() = target

    fun value() = value

    /** The field a placeholder may stand in besides value. */
    fun key() = target

    fun comment() = comment

    fun sequence() = sequence

    /** Puts text where the placeholder stands. */
    fun fill(text: String) {
        if (isPlaceholder(value)) {
            value = text
        } else if (isPlaceholder(target)) {
            target = text
        }
    }

    private fun isPlaceholder(s: String) = s == "[username]" || s == "[password]"

    override fun toString() = "AutoLoginItem($command, $target, $sequence)"
}
