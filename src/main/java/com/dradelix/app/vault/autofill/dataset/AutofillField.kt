/*
 * Immutable holder of three strings with value equality, so equal contents compare equal.
 */
package com.dradelix.app.vault.autofill.dataset

data class AutofillField(val datasetId: String, val filledValue: String, val valueType: String)
