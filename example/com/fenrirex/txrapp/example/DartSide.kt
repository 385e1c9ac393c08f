/*
 * Plays the Dart end of the app. A MethodChannel built on the messenger's peer reaches the
 * handlers that the app's plugins set, and a handler set on the peer receives what the app sends.
 * create, listen and invoke go through channels, while tap and touch go through the activity's
 * window. Most calls end in waitFor, which runs the main looper so that work the app posted is
 * done before the caller looks at the screen.
 */
package com.fenrirex.txrapp.example

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.fenrirex.txrapp.MainActivity
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream

/**
 * The Dart side's part, whose code this project doesn't hold: it talks to the app through the
 * other end of the engine's messenger, as the Flutter UI would.
 */
class DartSide(private val activity: MainActivity) {
    /**
     * The app's plugins set their handlers on dartExecutor itself, so a send from peer reaches
     * them.
     */
    private val messenger = activity.flutterEngine.dartExecutor.peer

    /** Creates a platform view, as a Flutter widget does, and returns it as it stands on the screen. */
    fun create(viewType: String, params: Map<String, Any>, height: Int? = null, top: Int? = null): View {
        val screen = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        // The id is the screen's child count, so ids run 0, 1, 2 only while no view is removed.
        val args = mapOf("id" to screen.childCount, "viewType" to viewType, "params" to params, "height" to height, "top" to top)
        invoke("flutter/platform_views", "create", args)
        // Idles the main looper once, so that the new view's posted work runs first.
        waitFor { true }
        return screen.getChildAt(screen.childCount - 1)
    }

    /** Listens on an event channel; its events are added to the list returned. */
    fun listen(channel: String): List<Any?> {
        val events = mutableListOf<Any?>()
        // Events arrive as messages on the channel's own name; this handler keeps them and never
        // replies.
        messenger.setMessageHandler(channel) { event, _ -> events.add(event) }
        invoke(channel, "listen", null)
        return events
    }

    /** A finger's tap on the middle of view, through the activity's window. */
    fun tap(view: View) {
        val parent = view.parent as View
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // ACTION_DOWN is 0 and ACTION_UP is 1, so the up comes 50 ms after the down. The
            // centre is in the parent's coordinates, which is why the parent is the view passed to
            // touch.
            touch(parent, action, (view.left + view.right) / 2f, (view.top + view.bottom) / 2f, time, time + 50L * action)
        }
        waitFor { true }
    }

    /** A finger's event at (x, y) in view, through the activity's window. */
    fun touch(view: View, action: Int, x: Float, y: Float, downTime: Long, eventTime: Long = downTime) {
        // Window coordinates are what the activity dispatches: a view at window (0, 380) touched
        // at (10, 20) gives (10, 400).
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val event = MotionEvent.obtain(downTime, eventTime, action, x + at[0], y + at[1], 0)
        activity.dispatchTouchEvent(event)
        event.recycle()
    }

    /** Calls a method on a channel and returns its answer, or NO_ANSWER. */
    fun invoke(channel: String, method: String, arguments: Any?): Any? {
        // This is set before invokeMethod returns only when the handler replies at once; a later
        // reply leaves NO_ANSWER.
        var answer: Any? = NO_ANSWER
        MethodChannel(messenger, channel).invokeMethod(method, arguments, object : MethodChannel.Result {
            override fun success(result: Any?) {
                answer = result
            }

            override fun notImplemented() {
                answer = "not implemented"
            }
        })
        return answer
    }

    companion object {
        const val NO_ANSWER = "no answer"
        const val CIRCLE_MENU = "com.fenrirex.txr/supercirclemenu"
        const val TAG_CLOUD = "com.fenrirex.txr/supertagcloud"

        /** count entries from first on, each with an icon that names a drawable (a lamp frame), or none. */
        fun funcList(count: Int, first: Int = 0) = (first until first + count).map {
            // For it = 0, 1, 2, 3 the icons are bg_left_deng_27, bg_right_deng_27, none and
            // bg_right_deng_27; every third entry has none.
            val icon = if (it % 3 == 2) "none" else "bg_${if (it % 2 == 0) "left" else "right"}_deng_27"
            mapOf("icon" to icon, "title" to "F$it", "type" to 100 + it)
        }

        /** The bytes of a PNG image of a disc in one colour, as Dart's Uint8List comes. */
        fun png(color: Int): ByteArray = ByteArrayOutputStream().also {
            // A disc of radius 32 in a 64 px square fills the centre pixel, and the corners stay
            // transparent.
            val bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)
            Canvas(bitmap).drawCircle(32f, 32f, 32f, Paint().apply { this.color = color })
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()

        fun circleMenuParams(center: Int, item: Int, ring: Int, mainColor: String) = mapOf(
            "funcList" to funcList(21), "bgCenter" to png(center), "bgItem" to png(item), "bgRing" to png(ring),
            "mainColor" to mainColor
        )

        /**
         * A null funcList leaves the key out of the map.
         */
        fun tagCloudParams(funcList: List<Map<String, Any>>?) = mapOf(
            "iconWidth" to 40.0, "iconHeight" to 30.0, "titleSize" to 15.0, "titleColor" to "#336699"
        ) + (funcList?.let { mapOf("funcList" to it) } ?: emptyMap())

        /** Runs the main looper, and lets Glide's threads work, until done() or ten seconds are up. */
        fun waitFor(done: () -> Boolean): Boolean {
            val end = System.currentTimeMillis() + 10_000
            while (true) {
                shadowOf(Looper.getMainLooper()).idle()
                // done() is asked once more at the timeout, so a success that comes late still
                // counts.
                if (done() || System.currentTimeMillis() > end) return done()
                Thread.sleep(10)
            }
        }
    }
}
