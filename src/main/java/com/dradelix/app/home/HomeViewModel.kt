package com.dradelix.app.home

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dradelix.app.settings.SettingsFragment
import com.dradelix.app.vault.VaultFragment
import com.dradelix.app.vpim.VpimFragmentV3

/**
 * The home pages (0 vault, 1 vpim, 2 settings) and the selected one. The pager and the back
 * handling of a screen see the same fragment objects.
 */
class HomeViewModel : ViewModel() {

    private val fragments = mutableListOf<Fragment>()

    private val selection = MutableLiveData<Int?>()

    val pageSelection: LiveData<Int?>
        get() = selection

    /**
     * Makes the pages for a new screen: HomeActivity drops the fragments restored from a saved
     * state before it calls this, so each screen starts from fresh fragments.
     */
    fun initialize() {
        fragments.clear()
        fragments.add(VaultFragment())
        fragments.add(VpimFragmentV3.newInstance())
        fragments.add(SettingsFragment.newInstance())
    }

    fun selectPage(position: Int) {
        selection.value = position
    }

    fun getFragment(position: Int): Fragment = fragments[position]

    fun getPageCount(): Int = fragments.size
}
