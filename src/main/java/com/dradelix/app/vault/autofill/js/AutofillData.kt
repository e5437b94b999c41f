/*
 * Immutable login record holding six strings and a nested CollectionData; equality compares all
 * seven properties.
 */
package com.dradelix.app.vault.autofill.js

data class AutofillData(val submitType: String, val collection: CollectionData, val title: String, val domain: String, val username: String, val password: String, val oldPassword: String)
