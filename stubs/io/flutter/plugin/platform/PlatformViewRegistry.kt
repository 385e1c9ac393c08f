// Stand-in for Flutter's PlatformViewRegistry: the factories of the view types, by name.
package io.flutter.plugin.platform

interface PlatformViewRegistry {
    fun registerViewFactory(viewTypeId: String, factory: PlatformViewFactory): Boolean
}
