/*
 * Wraps BackupService to upload a signed backup file, look up its download URLs and version
 * history by key, and download it to disk. The upload blocks and reports through a Retrofit
 * callback, the lookups are enqueued, and downloads run on an RxJava io thread with the result
 * delivered on the main thread.
 */
package com.dradelix.app.settings.api

import com.dradelix.util.FileUtils

import io.reactivex.functions.Function
import io.reactivex.Observer

import java.io.File

import javax.inject.Inject

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

class BackupClient @Inject constructor(
        private val service: BackupService) {

    // Executes the upload synchronously and reports the result through the callback.
    fun uploadBackup(key: String, version: Int, appSignPublicKey: String, sign: String, file: File, callback: Callback<BackupUploadResponseV2>) {
        // The file is sent as the part named "file", and its own name becomes the part's filename.
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        val requestBody = MultipartBody.Part.createFormData("file", file.name, requestFile)
        // Each text field goes in its own part; version is sent as its decimal string, so 3
        // becomes "3".
        val keyBody = RequestBody.create(MediaType.parse("form-data"), key)
        val versionBody = RequestBody.create(MediaType.parse("form-data"), version.toString())
        val pubKey = RequestBody.create(MediaType.parse("form-data"), appSignPublicKey)
        val signBody = RequestBody.create(MediaType.parse("form-data"), sign)
        val call: Call<BackupUploadResponseV2> = service.uploadBackup(hashMapOf(
                Pair("fileKey", keyBody),
                Pair("version", versionBody),
                Pair("appSignPublicKey", pubKey),
                Pair("sign", signBody)
        ), requestBody)
        // execute() blocks the calling thread, so this needs a background thread on Android; any
        // exception here, including one thrown by onResponse itself, goes to onFailure.
        try {
            callback.onResponse(call, call.execute())
        } catch (e: Exception) {
            callback.onFailure(call, e)
        }
    }

    fun downloadAndVerify(url: String, filePath: String, observer: Observer<Boolean>) {
        // Both the download and the disk write run on the io scheduler; the observer gets the
        // single Boolean on the main thread.
        service.downloadFile(url)
                .map(ChecksumVerifier(filePath))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer)
    }

    fun fetchLatestFileUrl(fileKey: String, callback: Callback<GetBackupFileUrlResponse>) {
        service.getLatestFileUrl(fileKey).enqueue(callback)
    }

    fun fetchFileUrlByVersion(fileKey: String, version: Int, callback: Callback<GetBackupFileUrlResponse>) {
        service.getFileUrlByVersion(fileKey, version).enqueue(callback)
    }

    fun fetchBackupHistory(fileKey: String, callback: Callback<GetBackupHistoryResponse>) {
        service.getBackupHistory(fileKey).enqueue(callback)
    }

    /**
     * Reads the whole body into memory, writes it to filePath and emits the Boolean that
     * FileUtils.writeBytes returns.
     */
    private class ChecksumVerifier(private val filePath: String) : Function<ResponseBody, Boolean> {
        override fun apply(it: ResponseBody): Boolean {
            return FileUtils.writeBytes(filePath, it.bytes())
        }
    }
}
