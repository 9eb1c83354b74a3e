package io.synolio.client.webrtc

import dev.onvoid.webrtc.RTCDataChannel
import dev.onvoid.webrtc.RTCDataChannelBuffer
import dev.onvoid.webrtc.RTCDataChannelObserver
import dev.onvoid.webrtc.RTCDataChannelState
import java.nio.ByteBuffer
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * A WebRTC data channel carrying text. Incoming [messages] are buffered from the start for one
 * consumer; the flow completes when the channel closes. Callbacks come on WebRTC's own threads.
 */
class DataChannelWrapper(private val channel: RTCDataChannel) {
    val label: String = channel.label

    private val received = Channel<String>(Channel.UNLIMITED)
    val messages: Flow<String> = received.receiveAsFlow()

    private val state = MutableStateFlow(RTCDataChannelState.CONNECTING)

    init {
        channel.registerObserver(object : RTCDataChannelObserver {
            override fun onBufferedAmountChange(previousAmount: Long) {}

            override fun onStateChange() {
                update(channel.state)
            }

            override fun onMessage(buffer: RTCDataChannelBuffer) {
                if (buffer.binary) return
                val bytes = ByteArray(buffer.data.remaining())
                buffer.data.get(bytes)
                received.trySend(bytes.decodeToString())
            }
        })
        update(channel.state)
    }

    /**
     * Suspends until the channel is open (true) or closing or closed (false).
     */
    suspend fun awaitOpen(): Boolean =
        state.first { it != RTCDataChannelState.CONNECTING } == RTCDataChannelState.OPEN

    suspend fun send(text: String) {
        channel.send(RTCDataChannelBuffer(ByteBuffer.wrap(text.encodeToByteArray()), false))
    }

    fun close() {
        channel.close()
        update(RTCDataChannelState.CLOSED)
    }

    private fun update(newState: RTCDataChannelState) {
        if (state.value != RTCDataChannelState.CLOSED) state.value = newState
        if (newState == RTCDataChannelState.CLOSED) received.close()
    }
}
