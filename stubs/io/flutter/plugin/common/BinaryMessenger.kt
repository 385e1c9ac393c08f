// Stand-in for Flutter's BinaryMessenger: no Flutter engine is here. Messages travel as the
// objects that StandardMessageCodec would decode to, each to the handler set on its channel name.
package io.flutter.plugin.common

interface BinaryMessenger {
    fun interface BinaryMessageHandler {
        fun onMessage(message: Any?, reply: BinaryReply)
    }

    fun interface BinaryReply {
        fun reply(reply: Any?)
    }

    fun send(channel: String, message: Any?, callback: BinaryReply?)

    fun setMessageHandler(channel: String, handler: BinaryMessageHandler?)
}
