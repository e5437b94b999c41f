package com.dradelix.app.bind

import androidx.lifecycle.Observer
import com.dradelix.app.bind.model.entity.BindEntity

/**
 * Told of the bound extensions while registered with BindManager: onChanged gets the whole list
 * of bindings (newest first), onBindStateChange the newest one, or null when none is left.
 */
interface BindListener : Observer<List<BindEntity>> {

    fun onBindStateChange(bindEntity: BindEntity?)

    override fun onChanged(t: List<BindEntity>?) {
    }
}
