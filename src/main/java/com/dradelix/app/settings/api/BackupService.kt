/*
 * Declares the Retrofit endpoints for backup files keyed by fileKey; the annotated routes are
 * absolute URLs, which override any base URL, while downloadFile takes its full URL at call time.
 */
package com.dradelix.app.settings.api

import io.reactivex.Observable

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Url

interface BackupService {
  @GET
  fun downloadFile(@Url url: String): Observable<ResponseBody>

  @GET("https://api.backup.example/api/v2/app/file/{fileKey}/{version}")
  fun getFileUrlByVersion(@Path("fileKey") fileKey: String, @Path("version") version: Int): Call<GetBackupFileUrlResponse>

  @Multipart
  @POST("https://api.backup.example/api/v2/app/file")
  fun uploadBackup(@PartMap params: Map<String, @JvmSuppressWildcards RequestBody>, @Part file: MultipartBody.Part): Call<BackupUploadResponseV2>

  @GET("https://api.backup.example/api/v2/app/file/last/{fileKey}")
  fun getLatestFileUrl(@Path("fileKey") fileKey: String): Call<GetBackupFileUrlResponse>

  @GET("https://api.backup.example/api/v2/app/files/recovery/{fileKey}")
  fun getBackupHistory(@Path("fileKey") fileKey: String): Call<GetBackupHistoryResponse>
}
