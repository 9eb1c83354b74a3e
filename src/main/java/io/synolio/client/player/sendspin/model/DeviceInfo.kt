/*
 * Serializable hardware description of a device with three nullable fields; ipAddress is encoded
 * and decoded under the serial name ip_address.
 */
package io.synolio.client.player.sendspin.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Hardware info of this device */
@Serializable
data class DeviceInfo(
    val model: String?,
    val manufacturer: String?,
    @SerialName("ip_address") val ipAddress: String?,
) {
    companion object {
        /**
         * Built once from fixed strings, with ipAddress left null.
         */
        val current =
            DeviceInfo(
                model = "KMP Client",
                manufacturer = "ExampleMaker",
                ipAddress = null,
            )
    }
}
