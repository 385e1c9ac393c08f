// Stand-in for Flutter's FlutterActivity: no Flutter UI is drawn here. Its screen is a plain
// FrameLayout that holds the platform views; onCreate makes the engine and configures it.
package io.flutter.embedding.android

import android.app.Activity
import android.os.Bundle
import android.widget.FrameLayout
import io.flutter.embedding.engine.FlutterEngine

open class FlutterActivity : Activity() {
    lateinit var flutterEngine: FlutterEngine
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val flutterView = FrameLayout(this)
        setContentView(flutterView)
        flutterEngine = FlutterEngine(this, flutterView)
        configureFlutterEngine(flutterEngine)
    }

    /** As Flutter's: registers the app's plugins through the registrant that Flutter's tool writes. */
    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        // A missing or failing registrant throws here; Flutter's own registration only logs the
        // error and goes on.
        Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
            .getMethod("registerWith", FlutterEngine::class.java).invoke(null, flutterEngine)
    }
}
