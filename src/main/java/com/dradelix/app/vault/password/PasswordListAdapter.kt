/*
 * Feeds the vault password list: a RecyclerView adapter that turns each VpimEntry into a normal
 * row, a website row with a favicon, a search-introduction row or an "add as password" row, chosen
 * by the entry's EType and URL. Placeholder rows are ordinary entries whose EType starts with
 * "Fake"; setEntries counts them so that the alphabet sidebar lookup and the section headers skip
 * that many leading positions. Selection state is split between the shared VaultViewModel, which
 * holds per-entry selections, and the allSelected flag here, which overrides them while set.
 * getPositionForKey caches the first position found for each sidebar key, and setEntries clears
 * that cache whenever the list changes.
 */
package com.dradelix.app.vault.password

import android.content.Intent
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dradelix.app.AppResources.IdResources
import com.dradelix.app.R
import com.dradelix.app.bind.BindManager
import com.dradelix.app.global.PinyinHelper
import com.dradelix.app.global.getEType
import com.dradelix.app.global.holder.BaseViewHolder
import com.dradelix.app.global.isAlphabet
import com.dradelix.app.global.ui.PopupMenuHelper
import com.dradelix.app.global.view.gone
import com.dradelix.app.global.view.visible
import com.dradelix.app.vault.VaultViewModel
import com.dradelix.app.vault.VerifyBackupIdAddPassword
import com.dradelix.app.vault.database.VaultDatabaseManager
import com.dradelix.db.EntryV4
import com.dradelix.db.VpimEntry
import com.dradelix.util.UrlUtils
import com.dradelix.widgets.sidebar.WaveSideBarView
import timber.log.Timber
import java.util.Locale

class PasswordListAdapter(
        private var entries: List<VpimEntry>,
        private val bindManager: BindManager,
        val viewModel: VaultViewModel
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), PasswordListAdapterContract, WaveSideBarView.LetterProvider {

    companion object {

        /**
         * Puts the search-introduction placeholder ahead of the real entries, so placeholders take
         * the leading positions that the sidebar and header code skip.
         */
        fun addFakeEntries(entries: List<VpimEntry>): List<VpimEntry> {
            val list = ArrayList<VpimEntry>()
            // Build flavor check: the search introduction entry is left out only for the "yunyin" flavor
            if ("free" != "yunyin") {
                val entry = VaultDatabaseManager.newEntry()
                entry.setStringField("EType", "FakeTypeMijiSearch", false)
                list.add(entry)
            }
            list.addAll(entries)
            return list
        }

        /**
         * Builds an unsaved placeholder that is shown as the "add as password" row for the given
         * title.
         */
        fun createAddPasswordEntry(title: String): VpimEntry {
            val entry = VaultDatabaseManager.newEntry()
            entry.setStringField("EType", "FakeTypeAddPassword", false)
            entry.setStringField("Title", title, false)
            return entry
        }

        fun isAddPasswordEntry(entry: VpimEntry): Boolean {
            // Only EntryV4 instances can carry the marker, so any other VpimEntry gives false.
            return if (entry is EntryV4) entry.getStringField("EType") == "FakeTypeAddPassword" else false
        }
    }


    private var multiSelectMode = false
    private var allSelected = false
    private var fakeEntryCount = 0

    fun isMultiSelectMode(): Boolean {
        return multiSelectMode
    }

    private fun getFakeEntryCount(): Int {
        return fakeEntryCount
    }

    fun hasNoRealEntries(): Boolean {
        // True when every row is a placeholder, for example a list of size 1 holding only the
        // search row with fakeEntryCount 1.
        return entries.size <= fakeEntryCount
    }

    fun setMultiSelectMode(multiSelect: Boolean) {
        multiSelectMode = multiSelect
    }


    /**
     * Flips between select-all and select-none. Selecting passes only "Password" entries to the
     * view model, so placeholder rows are never selected; the full rebind then redraws every
     * checkbox through isChecked.
     */
    fun toggleSelectAll() {
        if (allSelected) {
            viewModel.unSelectAll()
        } else {
            viewModel.selectAll(getPasswordEntries())
        }

        allSelected = !allSelected
        notifyDataSetChanged()
    }

    private fun getPasswordEntries(): List<VpimEntry> {
        return entries.filter { it.getEType() == "Password" }
    }

    fun setEntries(entries: List<VpimEntry>) {
        // Any entry whose EType starts with "Fake" counts, wherever it sits in the list.
        fakeEntryCount = if (entries.isEmpty()) {
            0
        } else {
            entries.count { isFakeEntry(it) }
        }

        this.entries = entries
        // Cached sidebar positions point into the old list, so they must be dropped before the new
        // list is shown.
        indexCache.clear()
        notifyDataSetChanged()
    }

    private fun isFakeEntry(entry: VpimEntry): Boolean {
        val type = entry.getEType()
        return type.startsWith("Fake")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> createNormalPasswordViewHolder(parent)
            1 -> createWebPasswordViewHolder(parent)
            2 -> createMijiSearchVAddPasswordViewHolder(parent)
            3 -> createAddPasswordViewHolder(parent)
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_password_normal_entry_layout, parent, false)
                NormalPasswordViewHolder(view)
            }
        }
    }

    override fun getItemCount() = entries.size

    override fun getItemViewType(position: Int): Int {
        // Every entry is cast to EntryV4, so the list is expected to hold only that type.
        val entry = entries[position] as EntryV4
        val type = entry.getStringField("EType")
        return when (type) {
            "Password" -> {
                // A password with a non-blank URL uses the website layout (1). A password with no
                // URL, and any unknown type, uses the normal layout (0).
                if (!entry.getUrl().isNullOrBlank()) 1 else 0
            }
            "FakeTypeAddPassword" -> 3
            "FakeTypeMijiSearch" -> 2
            else -> 0
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Every holder created here extends EntryViewHolder, so each row is bound with its entry.
        if (holder is EntryViewHolder) {
            holder.bind(entries[position])
        }

    }

    private fun createNormalPasswordViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_vault_password_normal_layout, parent, false)
        return NormalPasswordViewHolder(view)
    }

    private fun createWebPasswordViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_vault_password_web_layout, parent, false)
        return WebPasswordViewHolder(view)
    }

    private fun createMijiSearchVAddPasswordViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_vault_miji_search_layout, parent, false)
        return MijiSearchViewHolder(view)
    }

    private fun createAddPasswordViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_vault_add_as_password_layout, parent, false)
        return AddPasswordViewHolder(view, viewModel)
    }

    private inner class WebPasswordViewHolder(itemView: View) : BaseEntryViewHolder(itemView) {

        override fun getTitleView(): TextView =
                itemView.findViewById(IdResources.title)

        override fun bind(entry: VpimEntry) {
            super.bind(entry)

            setTitle(entry.title)

            val subTitle = entry.username
            // A blank username hides the second line instead of leaving an empty gap.
            if (subTitle.isBlank()) {
                itemView.findViewById<TextView>(IdResources.username).gone()
            } else {
                itemView.findViewById<TextView>(IdResources.username).visible()
                itemView.findViewById<TextView>(IdResources.username).text = subTitle
            }

            val logoUrl = UrlUtils.getFaviconUrl(entry.getUrl())

            // The default web logo is shown while the favicon loads and again if it fails to load.
            Glide.with(itemView.context)
                    .load(logoUrl)
                    .apply(RequestOptions()
                            .placeholder(com.dradelix.app.R.drawable.ic_web_logo_default)
                            .error(com.dradelix.app.R.drawable.ic_web_logo_default))
                    .into(itemView.findViewById<ImageView>(IdResources.logo))
        }
    }

    private inner class NormalPasswordViewHolder(itemView: View) : BaseEntryViewHolder(itemView) {
        override fun getTitleView(): TextView =
                itemView.findViewById(IdResources.title)

        override fun bind(entry: VpimEntry) {
            super.bind(entry)
            setTitle(entry.title)
        }
    }

    class MijiSearchViewHolder(itemView: View) : EntryViewHolder(itemView) {

        /**
         * The entry's contents are ignored: the row is a fixed entry point to the search
         * introduction screen.
         */
        override fun bind(entry: VpimEntry) {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    val context = itemView.context
                    val intent = MijiSearchIntroductionActivity.newIntent(context)
                    context.startActivity(intent)
                }
            })
        }

        override fun getTitleView(): TextView = itemView.findViewById(IdResources.title)
    }

    class AddPasswordViewHolder(itemView: View, val viewModel: VaultViewModel) : EntryViewHolder(itemView) {

        /**
         * Holders are recycled, so the click listener reads this field and always sees the most
         * recently bound title.
         */
        private var title = ""
        override fun bind(entry: VpimEntry) {
            title = entry.title

            val template = itemView.context.getString(com.dradelix.app.R.string.vault_search_add_password_title_format)
            val color = itemView.context.resources.getColor(com.dradelix.app.R.color.primaryBlue)
            val string = String.format(template, title)
            val builder = SpannableStringBuilder(string)
            // Only the first occurrence of the title in the formatted text is coloured. For
            // example, text "Add bank" with title "bank" gives start 4 and end 8.
            val start = builder.indexOf(title)
            val end = start + title.length

            builder.setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            itemView.findViewById<TextView>(IdResources.title).text = builder

            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    val context = itemView.context
                    // Once the backup ID is verified, the editor opens directly with the title and
                    // an empty URL. Otherwise the verification screen is shown first.
                    if (viewModel.viewState.value?.backupIdVerified == true) {
                        val intent = PasswordEditActivity.createIntentWithTitleAndUrl(context, title, "")
                        context.startActivity(intent)
                        return
                    }

                    // The check screen opens the new password with this title once the phrase is
                    // verified.
                    val intent = VerifyBackupIdAddPassword.newIntent(context).putExtra("extra_title", title)
                    context.startActivity(intent)


                }
            })


        }

        override fun getTitleView(): TextView = itemView.findViewById(IdResources.title)

    }

    abstract class EntryViewHolder(itemView: View) : BaseViewHolder<VpimEntry>(itemView)

    private abstract inner class BaseEntryViewHolder(itemView: View) : EntryViewHolder(itemView) {
        override fun bind(entry: VpimEntry) {
            // The checkbox exists in both layouts but is visible only in multi-select mode. Its
            // checked state is refreshed on each bind, because recycled views keep old state.
            itemView.findViewById<CheckBox>(IdResources.checkbox).visibility = if (isMultiSelectMode()) View.VISIBLE else View.GONE
            if (isMultiSelectMode()) {
                itemView.findViewById<CheckBox>(IdResources.checkbox).isChecked = isChecked(entry)
            }

            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    Timber.d("click @" + view)
                    if (isMultiSelectMode()) {
                        // The checkbox's current state decides the toggle, and the checkbox is
                        // then flipped by hand instead of rebinding the row.
                        val isChecked = itemView.findViewById<CheckBox>(IdResources.checkbox).isChecked
                        if (isChecked) {
                            viewModel.onDeselect(entry)
                            // Clearing allSelected after any deselect stops isChecked from
                            // reporting every row as checked once one has been unticked.
                            allSelected = false
                        } else {
                            viewModel.onSelect(entry)
                        }
                        itemView.findViewById<CheckBox>(IdResources.checkbox).isChecked = !isChecked

                    } else {
                        // adapterPosition is read at click time, not at bind time, so the position
                        // sent to the detail screen follows later inserts and removals.
                        val index = adapterPosition
                        val uuid = entry.uuid
                        val context = itemView.context
                        val intent = Intent(context, PasswordDetailActivity::class.java)
                        intent.putExtra("position", index)
                        intent.putExtra("UUID", uuid.toString())
                        context.startActivity(intent)
                    }
                }
            })

            itemView.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(view: View): Boolean {
                    if (isMultiSelectMode()) {
                        // Returning false leaves long presses unconsumed during multi-select, so
                        // no popup menu appears.
                        return false
                    }

                    val helper = PopupMenuHelper(view, R.menu.popup_menu_vault_list)
                    helper.setOnMenuItemClick { item ->
                        when (item.itemId) {
                            R.id.multiSelect -> {
                                viewModel.enterMultiSelectMode(entry)
                                true
                            }
                            R.id.edit -> {
                                viewModel.openEntry(adapterPosition, entry.uuid.toString())
                                true
                            }

                            R.id.delete -> {
                                // The menu's delete action goes through the view model's
                                // showEntryDetail with this entry.
                                viewModel.showEntryDetail(entry)
                                true
                            }
                            else ->
                                false
                        }
                    }
                            .show()
                    return true
                }
            })

        }
    }

    private fun isChecked(entry: VpimEntry): Boolean {
        Timber.d("checkIsChecked() called with: entry = [${entry.title}]")
        // While allSelected is set, every row reports checked, whatever the view model holds.
        return allSelected || viewModel.isSelected(entry)
    }

    override fun getLetter(position: Int): String {
        // The same uppercase pinyin of the trimmed title drives both sidebar lookups and section
        // headers, so the two agree.
        return PinyinHelper.toPinyinUpper(entries[position].title.trim())
    }

    /**
     * Maps a sidebar key to the first position found for it. A miss returns -1 and is not stored,
     * so such keys are searched again on every call.
     */
    private val indexCache = HashMap<String, Int>()

    override fun getPositionForKey(key: String): Int {
        val value = indexCache.getOrElse(key, { -1 })
        if (value != -1) {
            return value
        }

        // The scan starts after the placeholder count, on the assumption that placeholders lead
        // the list.
        for (index in getFakeEntryCount() until itemCount) {
            val name = getLetter(index)
            if (name.isEmpty()) {
                // A row with an empty letter string can match only the "#" key.
                if (key == "#") {
                    if (indexCache[key] == null) {
                        indexCache[key] = index
                        return index
                    }
                }
                continue
            }

            // Rows whose letters fail isAlphabet() gather under "#", and the first such row is
            // returned.
            if (!name.isAlphabet() && key == "#") {
                indexCache[key] = index
                return index
            }

            // Case-insensitive prefix match. For example, key "b" matches the letters "BANK".
            if (!name.lowercase(Locale.getDefault()).startsWith(key.lowercase(Locale.getDefault()))) {
                continue
            }

            indexCache[key] = index
            return index
        }

        return -1
    }


    override fun getSectionTitle(position: Int): String {
        // Placeholder positions never get a header.
        if (position < getFakeEntryCount()) {
            return ""
        }

        // Position 0 is reached only when there are no placeholders. An empty name gives "#";
        // otherwise the first character is uppercased, so a name starting with "7" gives "7".
        if (position == 0) {
            val name = getLetter(position)
            return when {
                name.isEmpty() -> "#"
                else -> name.first().toString().uppercase(Locale.getDefault())
            }
        }

        val before = getLetter(position - 1)
        val current = getLetter(position)

        // A blank space stands in for an empty name, so two empty neighbours compare equal and get
        // no header.
        val beforeLetter = if (before.isEmpty()) ' ' else before.first()
        val currentLetter = if (current.isEmpty()) ' ' else current.first()

        // A header appears only where the first character changes. For example, "APPLE" then
        // "BANK" gives "B", "BANK" then "BOOK" gives "", and "ZOO" then "7ZIP" gives "#". Two
        // different non-letters in a row give "".
        return when {
            beforeLetter == currentLetter -> ""
            currentLetter.isLetter() -> currentLetter.toString().uppercase(Locale.getDefault())
            beforeLetter.isLetter() && !currentLetter.isLetter() -> "#"
            else -> ""
        }


    }
}
