/*
 * Carries the fields sent to register a device. Each field is null or false until set, and Gson
 * writes each one under its snake_case JSON key.
 */
package jallario.com.kagwirawo.model

import com.google.gson.annotations.SerializedName

/**
 * Body of the device registration POST, written by Gson under these JSON keys.
 */
class DeviceData {
    @SerializedName("name") var name: String? = null
    @SerializedName("registration_id") var registration_id: String? = null
    @SerializedName("active") var active: Boolean = false
    @SerializedName("device_id") var device_id: String? = null
    @SerializedName("type") var type: String? = null
}
