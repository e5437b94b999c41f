package com.dradelix.app.vault.password

import androidx.recyclerview.widget.RecyclerView
import com.dradelix.app.global.AppUtils

/**
 * A list indexed by the side bar: each row has a sort key (its upper-case pinyin), the index
 * decoration draws a section title where the first letter of the key changes, and a letter of the
 * side bar finds the first row of its section. Found positions are cached in indexMap until the
 * data changes.
 */
abstract class BaseVaultAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>(), PasswordListAdapterContract {

    /** Positions of the rows the user selected. */
    val selectedItems = HashSet<Int>()

    /** First row of each section key found so far. */
    val indexMap = HashMap<String, Int>()

    init {
        registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                indexMap.clear()
            }
        })
    }

    abstract fun getSortKey(position: Int): String

    /**
     * The first row whose key starts with the letter (ignoring case), or -1. "#" finds the first row
     * whose key is empty or does not start with a letter.
     */
    open fun getPositionForSection(section: String): Int {
        indexMap[section]?.let { return it }
        for (position in 0 until itemCount) {
            val key = getSortKey(position)
            val found = if (section == "#") AppUtils.isNonAlphabetic(key)
                        else key.toLowerCase().startsWith(section.toLowerCase())
            if (found) {
                indexMap[section] = position
                return position
            }
        }
        return -1
    }

    override fun getPositionForKey(key: String): Int = getPositionForSection(key)

    /**
     * A title only where the first character of the key differs from the row above: the letter in
     * upper case, or "#" where a letter is followed by a non-letter.
     */
    override fun getSectionTitle(position: Int): String {
        val previous = if (position > 0) getSortKey(position - 1) else ""
        val current = getSortKey(position)
        val p = if (previous.isEmpty()) ' ' else previous[0]
        val c = if (current.isEmpty()) ' ' else current[0]
        return when {
            p == c -> ""
            c.isLetter() -> c.toString().toUpperCase()
            p.isLetter() -> "#"
            else -> ""
        }
    }
}
