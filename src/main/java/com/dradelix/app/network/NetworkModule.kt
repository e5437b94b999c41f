/*
 * Builds the app's shared HTTP stack for Dagger: an OkHttpClient with header, auth, host and
 * logging interceptors plus a disk cache, a Retrofit instance on top of it that uses RxJava2 call
 * adapters and Moshi JSON conversion, and the API service interfaces created from that Retrofit.
 * The client and Retrofit are singletons, so every service shares one connection pool and one
 * cache.
 */
package com.dradelix.app.network

import android.content.Context
import android.content.pm.ApplicationInfo
import com.dradelix.app.bind.api.BindService
import com.dradelix.app.connection.api.ImService
import com.dradelix.app.global.interceptors.AuthInterceptor
import com.dradelix.app.global.interceptors.UserAgentInterceptor
import com.dradelix.app.settings.api.BackupService
import com.dradelix.app.vault.edition.api.FeeService
import com.dradelix.app.vpim.api.CaApi
import com.squareup.moshi.Moshi
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

@Module
class NetworkModule {

    @Provides
    @Singleton
    fun provideOkHttpClient(
        context: Context,
        apiRequestInterceptor: UserAgentInterceptor,
        apiSignInterceptor: AuthInterceptor
    ): OkHttpClient {
        val logging = HttpLoggingInterceptor()
        // The check masks the app's flags with FLAG_DEBUGGABLE. A non-zero result means a
        // debuggable build, which logs full request and response bodies. Any other build gets NONE
        // and logs nothing.
        logging.level = if ((context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            HttpLoggingInterceptor.Level.BODY
        } else {
            HttpLoggingInterceptor.Level.NONE
        }
        // Application interceptors run in the order they are added, so the logger sees each
        // request after the user-agent and auth interceptors have changed it (and after the
        // server-host setting, see ServerHostInterceptor, has pointed it elsewhere). Responses are
        // cached in the app cache directory, capped at 10 MiB (10 × 1024 × 1024 = 10,485,760 bytes).
        return OkHttpClient.Builder()
            .addInterceptor(apiRequestInterceptor)
            .addInterceptor(apiSignInterceptor)
            .addInterceptor(ServerHostInterceptor())
            .addInterceptor(logging)
            .cache(Cache(context.cacheDir, 10L * 1024 * 1024))
            .build()
    }

    /**
     * This provider is unscoped, so each injection builds a new interceptor. The singleton client
     * asks for one only once.
     */
    @Provides
    fun provideApiRequestInterceptor(context: Context): UserAgentInterceptor {
        return UserAgentInterceptor(context)
    }

    @Provides
    fun provideApiSignInterceptor(context: Context): AuthInterceptor {
        return AuthInterceptor(context)
    }

    /**
     * Every service path is resolved against this base URL. Retrofit rejects a base URL that does
     * not end in a slash.
     */
    @Provides
    @Singleton
    fun provideRetrofit(okHttpClient: OkHttpClient, moshi: Moshi): Retrofit =
        Retrofit.Builder()
            .baseUrl("https://search.backend.example/")
            .client(okHttpClient)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()

    /**
     * Unscoped: each injection gets a new proxy from Retrofit.create. All of these proxies still
     * share the singleton client.
     */
    @Provides
    fun provideImService(retrofit: Retrofit): ImService {
        return retrofit.create(ImService::class.java)
    }

    @Provides
    fun provideBindService(retrofit: Retrofit): BindService = retrofit.create(BindService::class.java)

    @Provides
    fun provideBackupService(retrofit: Retrofit): BackupService {
        return retrofit.create(BackupService::class.java)
    }

    @Provides
    fun provideCaService(retrofit: Retrofit): CaApi {
        return retrofit.create(CaApi::class.java)
    }

    /**
     * Unlike the other services, this one is scoped, so one FeeService proxy is shared across the
     * app.
     */
    @Provides
    @Singleton
    fun provideFeeService(retrofit: Retrofit): FeeService {
        return retrofit.create(FeeService::class.java)
    }
}
