/*
 * Feeds the OTP password picker list. Each VpimEntry becomes one of three row kinds, chosen from
 * its EType field and URL, and tapping any row opens PasswordEditActivity with the current search
 * keyword, then finishes the host activity. The list is replaced only through setEntries, which
 * also drops the letter-to-position cache used by the side bar. As a
 * WaveSideBarView.LetterProvider it takes each row's letter from the pinyin of its title, maps a
 * side bar key to the first matching row, and supplies section titles where the first character
 * changes. Companion helpers build and recognize the placeholder entry that stands for adding a
 * password titled by the keyword.
 */
package com.dradelix.app.vault.password.otp

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dradelix.app.R
import com.dradelix.app.global.AppUtils
import com.dradelix.app.global.PinyinHelper
import com.dradelix.app.global.view.ViewUtils
import com.dradelix.app.global.holder.BaseViewHolder
import com.dradelix.app.vault.database.VaultDatabaseManager
import com.dradelix.app.vault.password.PasswordEditActivity
import com.dradelix.app.vault.password.PasswordListAdapterContract
import com.dradelix.db.EntryV4
import com.dradelix.db.VpimEntry
import com.dradelix.util.UrlUtils
import com.dradelix.widgets.sidebar.WaveSideBarView

/**
 * Adapter for OTP select password RecyclerView with these view types:
 * 0: NormalEntryViewHolder (non-web password entries)
 * 1: WebEntryViewHolder (web password entries with favicon)
 * 3: AddPasswordViewHolder ("Add As Password" entry)
 * Any other type falls back to NormalEntryViewHolder with the normal entry layout.
 */
class OtpSelectPasswordAdapter(
    private var entries: List<VpimEntry>,
    val viewModel: PasswordSearchViewModel,
    val activity: OtpSelectPasswordActivity
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), PasswordListAdapterContract, WaveSideBarView.LetterProvider {

    /**
     * Rows before this index are skipped by getPositionForKey and get no section title;
     * withAddEntry puts its placeholder at position 0, so that one row is left out.
     */
    private var headerCount = 1
    /**
     * Caches each side bar key's first matching adapter position; it holds only for the current
     * entries, so setEntries clears it.
     */
    private val positionIndex = HashMap<String, Int>()

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        return when(type) {
            0 -> NormalEntryViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.item_vault_password_normal_layout, parent, false))
            1 -> WebEntryViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.item_vault_password_web_layout, parent, false))
            3 -> AddPasswordViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.item_vault_add_as_password_layout, parent, false))
            else -> NormalEntryViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.item_password_normal_entry_layout, parent, false))
        }
    }

    /**
     * Clearing the cache before notifying keeps side bar jumps from landing on positions computed
     * from the old list.
     */
    fun setEntries(entries: List<VpimEntry>) {
        this.entries = entries
        positionIndex.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return entries.size
    }

    /**
     * Placeholder entries get type 3, a Password entry with a non-blank url gets the web layout
     * (1), and everything else, including a Password with a null or blank url, gets 0; type 2 is
     * never returned here.
     */
    override fun getItemViewType(position: Int): Int {
        val entry = entries[position] as EntryV4
        return when (entry.getStringField("EType")) {
            "FakeTypeAddPassword" -> 3
            "Password" -> if (entry.url != null && !entry.url.isBlank()) {
                1
            } else {
                0
            }
            else -> 0
        }
    }

    /**
     * All three holder classes extend EntryViewHolder, so every row reaches bind with the entry at
     * its position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is EntryViewHolder -> holder.bind(entries[position])
        }
    }

    /**
     * The letter is the whole upper-case pinyin of the trimmed title, not just one character;
     * callers compare it by prefix or by its first character.
     */
    override fun getLetter(position: Int): String {
        val entry = entries[position]
        return PinyinHelper.toPinyinUpper(entry.title.trim())
    }

    /**
     * Scans from headerCount for the first row whose letter matches key, caches and returns it, or
     * returns -1 when none matches. For key "b" and rows [placeholder, "APPLE", "BANK"], position
     * 2 matches case-insensitively. The key "#" matches a row with an empty letter or one that
     * AppUtils.isNonAlphabetic accepts.
     */
    override fun getPositionForKey(key: String): Int {
        var cachePosition = positionIndex[key]?:-1
        if (cachePosition != -1)
            return cachePosition
        val count = itemCount
        var sectionName: String
        for (position in headerCount until count) {
            sectionName = getLetter(position)
            // Rows without a letter can be reached only through the "#" key; any other key skips
            // them.
            if (sectionName.isEmpty()) {
                if (key != "#" || positionIndex[key] != null)
                    continue
                positionIndex[key] = position
            } else if (AppUtils.isNonAlphabetic(sectionName) && key == "#") {
                positionIndex[key] = position
            } else {
                if (!sectionName.toLowerCase().startsWith(key.toLowerCase()))
                    continue
                positionIndex[key] = position
            }
            return position
        }
        return cachePosition
    }

    /**
     * A title appears only where the first character differs from the previous row's: "APPLE" then
     * "BANK" yields "B", a letter row followed by "1..." yields "#", and equal first characters
     * yield an empty string.
     */
    override fun getSectionTitle(position: Int): String {
        return if (position < headerCount) "" else {
            val prevLetter = getLetter(position - 1)
            val letter = getLetter(position)
            // An empty letter maps to a space, so it compares as a non-letter.
            var prevHeader = if (prevLetter.isEmpty()) ' ' else prevLetter[0]
            val curHeader = if (letter.isEmpty()) ' ' else letter[0]
            when {
                prevHeader == curHeader -> ""
                curHeader.isLetter() -> curHeader.toString().toUpperCase()
                // Only the first non-letter row after a letter row gets "#"; later non-letter
                // rows, and non-letters after a non-letter, get no title.
                prevHeader.isLetter() && !curHeader.isLetter() -> "#"
                else -> ""
            }
        }
    }

    abstract class EntryViewHolder(itemView: View) : BaseViewHolder<VpimEntry>(itemView)

    inner class NormalEntryViewHolder(itemView: View) : EntryViewHolder(itemView) {

        private val hideTask: NormalEntryHideTask = NormalEntryHideTask()

        override fun getTitleView(): TextView = itemView.findViewById(R.id.title)

        /**
         * The click passes adapterPosition as read at click time, not at bind time, together with
         * the entry UUID and the view model keyword, then finishes the picker.
         */
        override fun bind(entry: VpimEntry) {
            setTitle(entry.title)
            itemView.setOnClickListener {
                activity.startActivity(PasswordEditActivity.createEditIntentWithOtp(
                    activity, adapterPosition, entry.getUUID().toString(), viewModel.keyword))
                activity.finish()
            }
        }

        private inner class NormalEntryHideTask : Runnable {

            private lateinit var notificationView: View

            override fun run() {
                ViewUtils.hide(notificationView)
            }
        }
    }

    inner class WebEntryViewHolder(itemView: View) : EntryViewHolder(itemView) {

        private val hideTask: WebEntryHideTask = WebEntryHideTask()

        override fun getTitleView(): TextView = itemView.findViewById(R.id.title)

        /**
         * The username row is hidden when blank and shown otherwise, so a recycled holder never
         * keeps the previous entry's username visible.
         */
        override fun bind(entry: VpimEntry) {
            setTitle(entry.title)
            val userName = entry.username
            if (userName.isBlank())
                ViewUtils.hide(itemView.findViewById<TextView>(R.id.username))
            else {
                val username = itemView.findViewById<TextView>(R.id.username)
                ViewUtils.show(username)
                itemView.findViewById<TextView>(R.id.username).text = userName
            }
            // Glide loads the favicon derived from the entry url into the logo view and shows the
            // default web logo while loading and on failure.
            val url = UrlUtils.getFaviconUrl(entry.url)
            Glide.with(itemView.context).load(url)
                .apply(RequestOptions().placeholder(R.drawable.ic_web_logo_default).error(R.drawable.ic_web_logo_default))
                .into(itemView.findViewById<ImageView>(R.id.logo))
            itemView.setOnClickListener {
                activity.startActivity(PasswordEditActivity.createEditIntentWithOtp(
                    activity, adapterPosition, entry.getUUID().toString(), viewModel.keyword))
                activity.finish()
            }
        }

        private inner class WebEntryHideTask : Runnable {
            private lateinit var notificationView: View

            override fun run() {
                ViewUtils.hide(notificationView)
            }
        }
    }

    inner class AddPasswordViewHolder(itemView: View) : EntryViewHolder(itemView) {

        private var title: String = ""

        override fun getTitleView(): TextView = itemView.findViewById(R.id.title)

        /**
         * The title is kept in a field, so the click listener creates a password with the most
         * recently bound title. A blank title, as from withAddEntry, shows a fixed prompt;
         * otherwise the title is put into the format string and colored primaryBlue.
         */
        override fun bind(entry: VpimEntry) {
            title = entry.title
            if (title.isBlank()) {
                getTitleView().text = itemView.context.getString(R.string.create_password_card_for_otp)
            } else {
                val titlePrefix = itemView.context.getString(R.string.vault_search_add_password_title_format)
                val primaryBlue = itemView.context.resources.getColor(R.color.primaryBlue)
                val titlePrefixSuffix = String.format(titlePrefix, title)
                val ssb = SpannableStringBuilder(titlePrefixSuffix)
                // indexOf finds the first occurrence of the title in the formatted text, and the
                // span covers exactly title.length characters from there.
                val index = ssb.indexOf(title)
                ssb.setSpan(ForegroundColorSpan(primaryBlue),
                    index, index + title.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                getTitleView().text = ssb
            }
            itemView.setOnClickListener {
                activity.startActivity(PasswordEditActivity.createIntentWithTitleAndOtp(
                    activity, title, viewModel.keyword))
                activity.finish()
            }
        }
    }

    companion object {
        /**
         * create a fake entry to indicate "add an entry with keyword as title"
         * @param title String
         * @return VpimEntry
         */
        fun createAddEntry(title: String): VpimEntry {
            // The placeholder is a real new entry, marked only by EType "FakeTypeAddPassword",
            // which getItemViewType and isAddEntry test.
            val entry = VaultDatabaseManager.newEntry()
            entry.setStringField("EType", "FakeTypeAddPassword", false)
            entry.setStringField("Title", title, false)
            return entry
        }

        /**
         * Returns a new list with a blank-titled placeholder first, followed by the entries in
         * their order; the input list is not modified.
         */
        fun withAddEntry(entries: List<VpimEntry>): List<VpimEntry> {
            val result = ArrayList<VpimEntry>()
            result.add(createAddEntry(""))
            result.addAll(entries)
            return result
        }

        /**
         * check if a password entry is used in "add an entry with keyword as title"
         * @param entry VpimEntry
         * @return boolean
         */
        fun isAddEntry(entry: VpimEntry): Boolean {
            // Entries that are not EntryV4 are never treated as placeholders.
            return if (entry is EntryV4) {
                entry.getStringField("EType").equals("FakeTypeAddPassword")
            } else {
                false
            }
        }
    }
}
