// Stand-in for Flutter's MethodCall: a method's name and its arguments.
package io.flutter.plugin.common

class MethodCall(val method: String, val arguments: Any?)
