// Stand-in for Flutter's MethodChannel: a call made at one end of the messenger reaches the
// handler set on the same channel name at the other, and its result comes back.
package io.flutter.plugin.common

class MethodChannel(private val messenger: BinaryMessenger?, private val name: String) {
    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)

        fun notImplemented()
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) {
        messenger?.setMessageHandler(name, handler?.let {
            BinaryMessenger.BinaryMessageHandler { message, reply ->
                it.onMethodCall(message as MethodCall, object : Result {
                    // a success travels wrapped, so that null stays apart from "not implemented"
                    override fun success(result: Any?) = reply.reply(listOf(result))

                    override fun notImplemented() = reply.reply(null)
                })
            }
        })
    }

    fun invokeMethod(method: String, arguments: Any?, callback: Result?) {
        messenger?.send(name, MethodCall(method, arguments)) {
            if (it == null) callback?.notImplemented() else callback?.success((it as List<*>)[0])
        }
    }
}
