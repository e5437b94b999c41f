/*
 * Holds the export screen's state as one immutable ViewState that is replaced by a copy on each
 * change, beside a separate events stream. Each field has its own setter. All setters except
 * setProgress assign state.value directly, so they expect to run on the main thread.
 */
package com.dradelix.app.settings

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dradelix.app.global.SingleLiveEvent

class ExportPasswordViewModel : ViewModel() {

    val events: SingleLiveEvent<ExportEvent> = SingleLiveEvent()

    val state: MutableLiveData<ViewState> = MutableLiveData()
    /**
     * Seeds the state for the setters' safe-call copies; if state were null, each of them would
     * leave it null.
     */
    init {
        state.value = ViewState()
    }
    data class ViewState(
            val step: Int = 2, 
            val password: String = "", 
            val passwordConfirm: String = "", 
            val fileName: String = "", 
            val exporting: Boolean = false, 
            val progress: Int = 10
    )

    /**
     * Stores both entries as given; no code here compares password with passwordConfirm.
     */
    fun submitPassword(password: String, passwordConfirm: String) {
        state.value = state.value?.copy(
                password = password,
                passwordConfirm = passwordConfirm)
    }

    fun setExportFileName(fileName: String) {
        state.value = state.value?.copy(fileName = fileName)
    }

    /**
     * The steps set here are 1, 0 and 3, while a fresh ViewState starts at step 2.
     */
    fun goToStepOne() {
        state.value = state.value?.copy(step = 1)
    }

    fun resetSteps() {
        state.value = state.value?.copy(step = 0)
    }

    fun startExport() {
        state.value = state.value?.copy(exporting = true)
    }

    fun stopExport() {
        state.value = state.value?.copy(exporting = false)
    }

    fun setProgress(progress: Int) {
        // Unlike the other setters, may be called off the main thread. The copy is
        // built on the main thread from the value current there.
        Handler(Looper.getMainLooper()).post { state.value = state.value?.copy(progress = progress) }
    }

    fun goToStepThree(){
        state.value = state.value?.copy(step = 3)
    }

    sealed class ExportEvent {
        object Dismiss : ExportEvent()
    }

    companion object {
    }
}
