/*
 * Hilt module that provides the one ApiService for the singleton component. It is built by
 * Retrofit against DataHelper.serverRoot with a plain OkHttpClient and Gson conversion.
 */
package com.ats.hospital.di

import com.ats.hospital.data.remote.ApiService
import com.ats.hospital.utils.DataHelper
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {
    /**
     * Retrofit rejects a baseUrl whose path does not end in "/".
     */
    @Provides
    @Singleton
    fun provideApiService(): ApiService = Retrofit.Builder()
        .baseUrl(DataHelper.serverRoot)
        .client(OkHttpClient())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)
}
