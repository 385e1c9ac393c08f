// Stand-in for Flutter's engine: no Dart runs here. It holds the messenger, whose other end is the
// Dart side's, the platform views, and the plugins, each attached as it is added.
package io.flutter.embedding.engine

import android.content.Context
import android.view.ViewGroup
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.platform.PlatformViewsController

class FlutterEngine(context: Context, flutterView: ViewGroup) {
    val dartExecutor = DartExecutor()
    val platformViewsController = PlatformViewsController(context, dartExecutor, flutterView)
    val plugins = Plugins(
        FlutterPlugin.FlutterPluginBinding(context.applicationContext, dartExecutor, platformViewsController.registry)
    )

    class Plugins(private val binding: FlutterPlugin.FlutterPluginBinding) {
        // Attaches every plugin it is given, even a second one of the same class, which Flutter's
        // engine skips with a warning.
        fun add(plugin: FlutterPlugin) = plugin.onAttachedToEngine(binding)
    }
}

/** One end of the messenger: a message sent here reaches the handler set on its channel at [peer]. */
class DartExecutor private constructor(peer: DartExecutor?) : BinaryMessenger {
    constructor() : this(null)

    private val handlers = HashMap<String, BinaryMessenger.BinaryMessageHandler>()

    /** The other end: the Dart side's for the platform's, and back. */
    val peer: DartExecutor = peer ?: DartExecutor(this)

    override fun setMessageHandler(channel: String, handler: BinaryMessenger.BinaryMessageHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    override fun send(channel: String, message: Any?, callback: BinaryMessenger.BinaryReply?) {
        val handler = peer.handlers[channel]
        if (handler == null) callback?.reply(null) else handler.onMessage(message) { callback?.reply(it) }
    }
}
