// Stand-in for Flutter's PlatformViewsController: a "create" from the Dart side on the channel
// "flutter/platform_views" (id, viewType, params, and optional width, height and top in pixels)
// makes the view with the factory registered for viewType and puts it on the screen.
package io.flutter.plugin.platform

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel

class PlatformViewsController(context: Context, messenger: BinaryMessenger, screen: ViewGroup) {
    private val factories = HashMap<String, PlatformViewFactory>()

    val registry = object : PlatformViewRegistry {
        override fun registerViewFactory(viewTypeId: String, factory: PlatformViewFactory) =
            factories.putIfAbsent(viewTypeId, factory) == null
    }

    init {
        MethodChannel(messenger, "flutter/platform_views").setMethodCallHandler { call, result ->
            val args = call.arguments as Map<*, *>
            val factory = factories[args["viewType"]] ?: error("unregistered view type ${args["viewType"]}")
            // No check for an id already in use, which Flutter rejects.
            val id = args["id"] as Int
            val size = { key: String -> args[key] as Int? ?: ViewGroup.LayoutParams.MATCH_PARENT }
            // params reaches create undecoded; Flutter decodes it with the factory's
            // createArgsCodec.
            screen.addView(factory.create(context, id, args["params"]).getView(),
                FrameLayout.LayoutParams(size("width"), size("height")).apply { topMargin = args["top"] as Int? ?: 0 })
            result.success(id)
        }
    }
}
