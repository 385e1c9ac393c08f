/*
 * Adds GatewayPlugin to the engine; FlutterActivity's configureFlutterEngine finds registerWith by
 * reflection and calls it once at creation.
 */
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * The app's plugin registrant, as Flutter's tool writes it from the plugins that the app uses.
 */
public final class GeneratedPluginRegistrant {
  public static void registerWith(FlutterEngine flutterEngine) {
    flutterEngine.getPlugins().add(new com.fenrirex.txr.txrappplus.gateway.GatewayPlugin());
  }
}
