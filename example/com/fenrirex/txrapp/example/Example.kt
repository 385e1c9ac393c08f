/*
 * Runs the whole app once with DartSide in Flutter's place: the menu fills the top 380 px and the
 * cloud sits under it. Both listeners are set before any tap, so the taps' events land in their
 * lists. The wait for the centre's background keeps the taps and the snapshot from running before
 * the images are in.
 */
package com.fenrirex.txrapp.example

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.ViewGroup
import android.widget.ImageView
import com.fenrirex.txr.txrappplus.R
import com.fenrirex.txrapp.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start: MainActivity under Robolectric, with DartSide doing the Flutter UI's part. It
 * creates both platform views, taps a ring item, the centre and a tag, pings 127.0.0.1, prints what
 * comes back and writes the screen to target/example.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
class Example {
    @Test
    fun run() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dart = DartSide(activity)
        // 0x66FFC107 fits in an Int as written; the other colours exceed Int's range and need
        // toInt(), which keeps their bits.
        val params = DartSide.circleMenuParams(0xFFFFE082.toInt(), 0x66FFC107, 0xFF7986CB.toInt(), "FF8800")
        val menu = dart.create(DartSide.CIRCLE_MENU, params, height = 380)
        // top = 380 puts the cloud just below the 380-high menu.
        val cloud = dart.create(DartSide.TAG_CLOUD, DartSide.tagCloudParams(DartSide.funcList(12)), height = 280, top = 380)
        val clicks = listOf("supercirclemenu_click_item", "supertagcloud_click_item")
            .associateWith { dart.listen("com.fenrirex.txr/$it") }
        val ring = menu.findViewById<ViewGroup>(R.id.ll_q2)
        // Child 6 is the centre; its background loads asynchronously, so this waits for it.
        DartSide.waitFor { ring.getChildAt(6).findViewById<ImageView>(R.id.bg_center).drawable != null }

        dart.tap(ring.getChildAt(0))
        dart.tap(ring.getChildAt(6))
        // The tag with the largest z is the front one, drawn on top of the others.
        dart.tap((cloud as ViewGroup).run { getChildAt((0 until childCount).maxBy { getChildAt(it).z }) })
        clicks.forEach { (channel, events) -> println("$channel: $events") }
        val ping = dart.invoke("com.fenrirex.txr/superping", "ping", mapOf("ip" to "127.0.0.1", "timer" to 2))
        println("ping 127.0.0.1: average $ping ms")

        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        // The path is relative to the working directory; target must already exist there, or this
        // throws.
        File("target/example.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: target/example.png")
    }
}
