/*
 * Connects Flutter to native code when the plugin attaches to an engine. It registers factories
 * for two platform view types and opens a method channel that answers "ping" calls. Each created
 * view is also set as handler of a MethodChannel named like its view type, so a later view of a
 * type takes over calls from an earlier one.
 */
package com.fenrirex.txr.txrappplus.gateway

import android.content.Context
import com.fenrirex.txr.txrappplus.circlemenu.SuperCircleMenuView
import com.fenrirex.txr.txrappplus.superping.SuperPing
import com.fenrirex.txr.txrappplus.supertagcloud.SuperTagCloudView
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class GatewayPlugin : FlutterPlugin {
    val TAG = "GatewayPlugin"

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val messenger = binding.binaryMessenger
        register(binding, "com.fenrirex.txr/supercirclemenu") { context, id, params ->
            SuperCircleMenuView(context, messenger, id, params)
        }
        register(binding, "com.fenrirex.txr/supertagcloud") { context, id, params ->
            SuperTagCloudView(context, messenger, id, params)
        }
        MethodChannel(messenger, "com.fenrirex.txr/superping").setMethodCallHandler { call, result ->
            if (call.method == "ping") {
                // Arguments must be a map holding "ip" as a String and "timer" as an Int, which
                // becomes the ping count; any other shape throws on these casts.
                val args = call.arguments as Map<*, *>
                // Replies with the average round-trip text from SuperPing.ping, or an empty string
                // when the address is rejected or no summary line is found.
                result.success(SuperPing.ping(args["ip"] as String, args["timer"] as Int))
            } else {
                result.notImplemented()
            }
        }
    }

    /** Registers viewType; each view made is the handler of the MethodChannel of the same name. */
    private fun <V> register(
        binding: FlutterPlugin.FlutterPluginBinding,
        viewType: String,
        create: (Context?, Int, Map<String, Any>) -> V
    ) where V : PlatformView, V : MethodChannel.MethodCallHandler {
        // StandardMessageCodec decodes the creation params sent from Flutter, and they are cast to
        // a map before being handed to the view constructor.
        binding.platformViewRegistry.registerViewFactory(viewType, object : PlatformViewFactory(StandardMessageCodec.INSTANCE) {
            @Suppress("UNCHECKED_CAST")
            override fun create(context: Context?, viewId: Int, args: Any?): PlatformView =
                create(context, viewId, args as Map<String, Any>).also {
                    MethodChannel(binding.binaryMessenger, viewType).setMethodCallHandler(it)
                }
        })
    }
}
