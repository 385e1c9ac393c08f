// Stand-in for Flutter's PlatformView: an Android view that the Flutter UI shows.
package io.flutter.plugin.platform

import android.view.View

interface PlatformView {
    fun getView(): View?

    fun dispose()
}
