// Stand-in for Flutter's StandardMessageCodec: messages here travel as the objects it decodes to
// (Int, Double, String, ByteArray, List, Map), so it has nothing to encode.
package io.flutter.plugin.common

class StandardMessageCodec private constructor() {
    companion object {
        @JvmField
        val INSTANCE = StandardMessageCodec()
    }
}
