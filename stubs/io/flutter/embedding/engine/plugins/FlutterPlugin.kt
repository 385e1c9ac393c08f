// Stand-in for Flutter's FlutterPlugin: a plugin that the engine attaches to itself.
package io.flutter.embedding.engine.plugins

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.platform.PlatformViewRegistry

interface FlutterPlugin {
    class FlutterPluginBinding(
        val applicationContext: Context,
        val binaryMessenger: BinaryMessenger,
        val platformViewRegistry: PlatformViewRegistry
    )

    /**
     * Flutter's interface also declares onDetachedFromEngine, which this stub lacks.
     */
    fun onAttachedToEngine(binding: FlutterPluginBinding)
}
