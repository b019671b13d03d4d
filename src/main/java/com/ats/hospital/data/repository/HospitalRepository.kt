package com.ats.hospital.data.repository

import android.content.Context
import com.ats.hospital.data.remote.ApiService
import com.ats.hospital.presenter.models.FeedbackAttachmentFile
import com.ats.hospital.utils.FileUtils
import com.ats.hospital.utils.NetworkUtils
import com.google.gson.JsonParser
import com.mindorks.retrofit.coroutines.utils.Resource
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.HttpException

/** Between the view models and the server: runs one API call and reports it as a Resource. */
@Singleton
class HospitalRepository @Inject constructor(
    private val api: ApiService,
    @ApplicationContext private val context: Context,
) {
    /** ERROR when the server answers with an error (its message), FAILURE when no answer came. */
    suspend fun <T> call(request: suspend ApiService.() -> T): Resource<T> = try {
        Resource.success(api.request())
    } catch (e: HttpException) {
        Resource.error(serverMessage(e))
    } catch (e: Exception) {
        Resource.failure(e.message ?: e.javaClass.simpleName)
    }

    /** The call as a flow: NETWORK_ERROR while offline (nothing is sent), else LOADING then the answer. */
    fun <T> request(request: suspend ApiService.() -> T): Flow<Resource<T>> = flow {
        if (!NetworkUtils.isNetworkAvailable()) {
            emit(Resource.networkError())
        } else {
            emit(Resource.loading())
            emit(call(request))
        }
    }.flowOn(Dispatchers.IO)

    /** Uploads the files as "file" parts; the answer holds their stored names joined by "&&". */
    fun upload(files: List<FeedbackAttachmentFile>) = request {
        uploadFiles(files.map {
            val file = FileUtils.from(context, it.fileURI)
            val type = if (it.fileType == "IMAGE") "image/*" else "application/pdf"
            MultipartBody.Part.createFormData("file", file.name, file.asRequestBody(type.toMediaTypeOrNull()))
        })
    }

    private fun serverMessage(e: HttpException): String = try {
        JsonParser.parseString(e.response()?.errorBody()?.string()).asJsonObject["message"].asString
    } catch (ignored: Exception) {
        e.message()
    }
}
