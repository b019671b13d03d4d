package com.ats.hospital.data.repository

import com.ats.hospital.data.remote.ApiService
import com.google.gson.JsonParser
import com.mindorks.retrofit.coroutines.utils.Resource
import javax.inject.Inject
import javax.inject.Singleton
import retrofit2.HttpException

/** Between the view models and the server: runs one API call and reports it as a Resource. */
@Singleton
class HospitalRepository @Inject constructor(private val api: ApiService) {
    /** ERROR when the server answers with an error (its message), FAILURE when no answer came. */
    suspend fun <T> call(request: suspend ApiService.() -> T): Resource<T> = try {
        Resource.success(api.request())
    } catch (e: HttpException) {
        Resource.error(serverMessage(e))
    } catch (e: Exception) {
        Resource.failure(e.message ?: e.javaClass.simpleName)
    }

    private fun serverMessage(e: HttpException): String = try {
        JsonParser.parseString(e.response()?.errorBody()?.string()).asJsonObject["message"].asString
    } catch (ignored: Exception) {
        e.message()
    }
}
