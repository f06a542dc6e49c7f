/*
 * Declares the one backend call: sendNow posts a DeviceData body to /devices/ and expects a
 * DeviceResult reply.
 */
package jallario.com.kagwirawo.network

import jallario.com.kagwirawo.model.DeviceData
import jallario.com.kagwirawo.model.DeviceResult

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface BackEndApi {

    @POST("/devices/")
    fun sendNow(@Body deviceData: DeviceData): Call<DeviceResult>
}
