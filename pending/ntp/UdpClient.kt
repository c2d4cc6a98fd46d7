/*
 * Holds one UDP socket: open() creates it via the replaceable factory and applies timeout, close()
 * releases it.
 */
package ntp

import java.net.DatagramSocket
import java.net.SocketException

internal abstract class UdpClient {
    fun close() {
        if (socket != null) {
            socket!!.close()
        }
        socket = null
        this.isConnected = false
    }

    @Throws(SocketException::class)
    fun open() {
        socket = factory.create()
        socket!!.soTimeout = timeout
        this.isConnected = true
    }

    var isConnected = false
        private set
    /**
     * Read only by open(); in Java sockets 0 means wait forever.
     */
    var timeout = 0
    protected var socket: DatagramSocket? = null
    var factory = Companion.DEFAULT_FACTORY

    companion object {
        private val DEFAULT_FACTORY: SocketFactory = DefaultSocketFactory()
    }
}
