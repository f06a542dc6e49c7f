/*
 * Holds the backend's reply to a device registration; Gson fills each field from the JSON key
 * named in its SerializedName annotation.
 */
package jallario.com.kagwirawo.model

import com.google.gson.annotations.SerializedName

class DeviceResult(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("registration_id") val registration_id: String,
    @SerializedName("active") val active: Boolean,
    @SerializedName("device_id") val device_id: String,
    @SerializedName("type") val type: String
)
