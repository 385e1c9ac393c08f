// Stand-in for Flutter's EventChannel: the other end listens by calling "listen" on the channel
// (and "cancel" to stop), and each event comes to it as a message on the same channel name.
package io.flutter.plugin.common

class EventChannel(private val messenger: BinaryMessenger?, private val name: String) {
    interface StreamHandler {
        fun onListen(arguments: Any?, events: EventSink?)

        fun onCancel(arguments: Any?)
    }

    interface EventSink {
        fun success(event: Any?)
    }

    fun setStreamHandler(handler: StreamHandler?) {
        MethodChannel(messenger, name).setMethodCallHandler(handler?.let {
            MethodChannel.MethodCallHandler { call, result ->
                if (call.method == "listen") {
                    it.onListen(call.arguments, object : EventSink {
                        override fun success(event: Any?) {
                            messenger?.send(name, event, null)
                        }
                    })
                } else {
                    // Any method but listen cancels here; Flutter's channel answers other methods
                    // as not implemented.
                    it.onCancel(call.arguments)
                }
                result.success(null)
            }
        })
    }
}
