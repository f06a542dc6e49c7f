// Stand-in for the alerts backend, which can't be had here: an HTTPS server on 127.0.0.1 (its key in
// backend.p12) that keeps the devices that POST /devices/ registers, one record a device_id.
package backend

import com.google.gson.Gson
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer

import jallario.com.kagwirawo.model.DeviceData
import jallario.com.kagwirawo.model.DeviceResult

import java.io.File
import java.net.InetSocketAddress
import java.security.KeyStore
import java.util.concurrent.ConcurrentHashMap
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

object AlertsBackend {

    val devices = ConcurrentHashMap<String, DeviceResult>()

    /** Starts the server once, on a free port, and gives its base URL. */
    val url: String by lazy {
        val password = "kagwirawo".toCharArray()
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keyManagers.init(KeyStore.getInstance(File("stubs/backend.p12"), password), password)
        val tls = SSLContext.getInstance("TLS")
        tls.init(keyManagers.keyManagers, null, null)

        val server = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.httpsConfigurator = HttpsConfigurator(tls)
        server.createContext("/devices/") { exchange ->
            val data = Gson().fromJson(exchange.requestBody.reader(), DeviceData::class.java)
            val token = data?.registration_id
            val (code, answer) = if (token.isNullOrEmpty()) 400 to "{}" else {
                val deviceId = data.device_id.orEmpty()
                val id = devices[deviceId]?.id ?: (devices.size + 1).toString()
                val device = DeviceResult(id, data.name.orEmpty(), token, data.active, deviceId, data.type.orEmpty())
                devices[deviceId] = device
                200 to Gson().toJson(device)
            }
            val bytes = answer.toByteArray()
            exchange.sendResponseHeaders(code, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        "https://127.0.0.1:${server.address.port}"
    }
}
