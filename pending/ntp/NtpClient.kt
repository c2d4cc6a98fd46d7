/*
 * Sends one NTP client request over UDP and blocks for a single reply, returning it with the local
 * time of arrival. The socket comes from UdpClient and is opened on first use; the reply datagram
 * wraps a fresh NtpPacketImpl that NtpResponse receives.
 */
package ntp

import java.io.IOException
import java.net.DatagramPacket
import java.net.InetAddress

internal class NtpClient : UdpClient() {
    @Throws(IOException::class)
    fun queryServer(address: InetAddress?): NtpResponse {
        // 123 is the standard NTP port.
        return queryServerPort(address, 123)
    }

    @Throws(IOException::class)
    fun queryServerPort(address: InetAddress?, port: Int): NtpResponse {
        if (!this.isConnected) {
            open()
        }
        val requestPacket: NtpPacket = NtpPacketImpl()
        // Mode 3 marks the packet as a client request.
        requestPacket.mode = 3
        requestPacket.version = this.version
        val request: DatagramPacket? = requestPacket.toDatagram()
        if (request != null) {
            request.address = address
        }
        if (request != null) {
            request.port = port
        }
        val responsePacket: NtpPacket = NtpPacketImpl()
        val response: DatagramPacket? = responsePacket.toDatagram()
        requestPacket.transmitTimestamp = TimeUtils.now()
        socket!!.send(request!!)

        // Blocks until a reply arrives or the socket timeout set in open() expires.
        socket!!.receive(response!!)
        // Taken right after receive so later work does not skew the round trip.
        val destinationTimestamp = System.currentTimeMillis()

        return NtpResponse(responsePacket, destinationTimestamp, false)
    }

    var version = 3
}
