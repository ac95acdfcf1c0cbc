/*
 * Declares Retrofit endpoints for getting a user ID by product and updating info by user ID; each
 * posts its request object as the body and returns an ApiResponse-wrapped Call.
 */
package com.mibelor.uuid.http.api

import com.mibelor.maid.uuid.model.ApiResponse
import com.mibelor.maid.uuid.model.UpdateInfoResult
import com.mibelor.maid.uuid.model.UUIDResult
import com.mibelor.maid.uuid.http.request.UUIDRequest
import com.mibelor.maid.uuid.http.request.UpdateInfoRequest

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface ApiServices {
    /**
     * The relative path resolves against the Retrofit base URL, and no request is sent until the
     * returned Call is executed or enqueued.
     */
    @POST("get-userid-by-product")
    fun getUUID(@Body body: UUIDRequest): Call<ApiResponse<UUIDResult>>

    @POST("update-info-by-userid")
    fun updateUUIDInfo(@Body body: UpdateInfoRequest): Call<ApiResponse<UpdateInfoResult>>
}
