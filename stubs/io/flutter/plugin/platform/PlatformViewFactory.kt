// Stand-in for Flutter's PlatformViewFactory: makes the platform views of one view type.
package io.flutter.plugin.platform

import android.content.Context
import io.flutter.plugin.common.StandardMessageCodec

/**
 * The codec is dropped here, unlike Flutter's factory, which keeps it.
 */
abstract class PlatformViewFactory(createArgsCodec: StandardMessageCodec?) {
    abstract fun create(context: Context?, viewId: Int, args: Any?): PlatformView
}
