package com.ixbelia.api

import android.os.Handler
import android.os.Looper

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.ixbelia.data.AddTokenResponse
import com.ixbelia.data.ResponseListData

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface ApiService {
    @GET("offers")
    fun apiGetMessageList(): Call<ResponseListData>

    /** Sends this device's push token to the store. */
    @FormUrlEncoded
    @POST("device_token")
    fun addDeviceToken(@Field("device_token") token: String): Call<AddTokenResponse>
}

object ApiHelper {

    /** The setting that holds the API's address. */
    const val BASE_URL_SETTING = "store.api.url"

    /** Callbacks are posted to the main thread, as on a device. */
    fun createService(): ApiService = Retrofit.Builder()
            .baseUrl(System.getProperty(BASE_URL_SETTING, "https://api.store.example/"))
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .build()
            .create(ApiService::class.java)

    /** A 422 body lists what was wrong with each field: {"message": ..., "errors": {field: [text, ...]}}. */
    fun handleAuthenticationError(errorBody: ResponseBody): String {
        val error = parse(errorBody)
        return error?.errors?.values?.flatten()?.joinToString("\n") ?: message(error)
    }

    fun handleApiError(errorBody: ResponseBody): String = message(parse(errorBody))

    private fun message(error: ErrorResponse?) = error?.message ?: "Something went wrong."

    private fun parse(errorBody: ResponseBody) = try {
        Gson().fromJson(errorBody.charStream(), ErrorResponse::class.java)
    } catch (e: JsonParseException) {
        null
    }

    private class ErrorResponse(val message: String?, val errors: Map<String, List<String>>?)
}
