/*
 * Retrofit interface in which each suspend method is one HTTP call, and Gson turns the JSON answer
 * into the declared type. A non-2xx status comes out as a Retrofit HttpException.
 * HospitalRepository runs these calls through call or request, which wrap the outcome in a
 * Resource: server errors become ERROR and other exceptions become FAILURE.
 */
package com.ats.hospital.data.remote

import com.ats.hospital.domain.model.bookApointment.CompanyItem
import com.ats.hospital.domain.model.complaint.LookupItem
import com.ats.hospital.domain.model.complaint.PatientVisitItem
import com.ats.hospital.domain.model.complaint.SaveComplaintRequest
import com.ats.hospital.domain.model.complaint.SaveComplaintResponse
import com.ats.hospital.domain.model.general.GeoLocationResponseItem
import com.ats.hospital.domain.model.general.MessageResponse
import com.ats.hospital.domain.model.general.PatientAttachmentRequest
import com.ats.hospital.domain.model.general.UploadFilesResponse
import com.ats.hospital.domain.model.pdf.GeneratePDFRequest
import com.ats.hospital.domain.model.pdf.GeneratePDFResponse
import com.ats.hospital.domain.model.support.SupportRequest
import com.ats.hospital.domain.model.support.SupportRequestResponse
import com.ats.hospital.domain.model.support.TypeResponse
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/** The hospital server's endpoints, relative to DataHelper.serverRoot. */
interface ApiService {
    /**
     * Returns locations with map coordinates and names.
     */
    @GET("locations")
    suspend fun getLocations(): ArrayList<GeoLocationResponseItem>

    /**
     * Asks the server to build the named report with the given parameters. The answer's reportUrl
     * may be null.
     */
    @POST("generateReport")
    suspend fun generateReport(@Body request: GeneratePDFRequest): GeneratePDFResponse

    /**
     * bookingMode is sent as a query parameter, so getCompanies(2) requests
     * companies?bookingMode=2.
     */
    @GET("companies")
    suspend fun getCompanies(@Query("bookingMode") bookingMode: Int): ArrayList<CompanyItem>

    /** type: FEEDBACK_TYPE or COMPLAINT_TYPE. */
    @GET("lookups")
    suspend fun getLookups(@Query("type") type: String): ArrayList<LookupItem>

    /**
     * Both values go as query parameters. Every PatientVisitItem field is nullable, so keys
     * missing from the JSON come through as null.
     */
    @GET("patientVisits")
    suspend fun getPatientVisits(@Query("patientId") patientId: Long, @Query("groupNo") groupNo: Int): ArrayList<PatientVisitItem>

    /** Each part is named "file". */
    @Multipart
    @POST("uploadFiles")
    suspend fun uploadFiles(@Part files: List<MultipartBody.Part>): UploadFilesResponse

    /**
     * The answer carries the new complaint's number as a string.
     */
    @POST("saveComplaint")
    suspend fun saveComplaint(@Body request: SaveComplaintRequest): SaveComplaintResponse

    /**
     * Returns id and name pairs.
     */
    @GET("supportCategories")
    suspend fun getSupportCategories(): ArrayList<TypeResponse>

    /**
     * The answer carries the new request's number as a string.
     */
    @POST("supportRequests")
    suspend fun createSupportRequest(@Body request: SupportRequest): SupportRequestResponse

    /**
     * Sends patientId and path as a JSON body.
     */
    @POST("patientAttachments")
    suspend fun addPatientAttachment(@Body request: PatientAttachmentRequest): MessageResponse
}
