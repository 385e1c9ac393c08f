/*
 * Starts the Flutter app using the default FlutterActivity behaviour.
 */
package com.fenrirex.txrapp

import io.flutter.embedding.android.FlutterActivity

class MainActivity: FlutterActivity()
