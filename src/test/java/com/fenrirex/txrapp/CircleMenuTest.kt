/*
 * Checks the circle menu through DartSide. Each test gets a new activity with one menu of 21
 * entries (red centre, green items, blue ring) and collects the clicks sent on its event channel.
 * Child 6 of the menu is the centre and children 0 to 5 are the ring. drag, angleOf, pixel and
 * frame turn fingers, positions, backgrounds and lamp images into values to compare. idleFor moves
 * the main looper's clock, so flings and animations run without real waiting.
 */
package com.fenrirex.txrapp

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.media.SoundPool
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fenrirex.txr.txrappplus.R
import com.fenrirex.txr.txrappplus.circlemenu.CircleMenuView
import com.fenrirex.txrapp.example.DartSide
import com.fenrirex.txrapp.example.DartSide.Companion.CIRCLE_MENU
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers
import java.time.Duration
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CircleMenuTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val dart = DartSide(activity)
    private val screen = dart.create(CIRCLE_MENU, DartSide.circleMenuParams(Color.RED, Color.GREEN, Color.BLUE, "FF8800"))
    private val menu = screen.findViewById<CircleMenuView>(R.id.ll_q2)
    private val clicks = dart.listen("com.fenrirex.txr/supercirclemenu_click_item")
    private val leftLamp = screen.findViewById<ImageView>(R.id.iv_left_deng)
    private val rightLamp = screen.findViewById<ImageView>(R.id.iv_right_deng)
    private val center get() = menu.getChildAt(6)
    /**
     * Used for both axes, so the menu's centre is taken as (half, half).
     */
    private val half get() = menu.width / 2f

    private fun ring(i: Int) = menu.getChildAt(i)

    private fun touch(action: Int, x: Float, y: Float, downTime: Long, eventTime: Long = downTime) =
        dart.touch(menu, action, x, y, downTime, eventTime)

    /** A finger on the ring from `from` degrees by `by`, in steps of 10 degrees, one each 16 ms; returns its lift. */
    private fun drag(from: Float, by: Float): () -> Unit {
        // Points lie 110 px from the centre. With y growing downwards, −90° is the top and angles
        // grow clockwise.
        val point = { degrees: Float ->
            Math.toRadians(degrees.toDouble()).let { floatArrayOf(half + 110 * cos(it).toFloat(), half + 110 * sin(it).toFloat()) }
        }
        val time = SystemClock.uptimeMillis()
        // A drag by 90 gives 9 moves, by 60 gives 6, and by 370 gives 37.
        val steps = (Math.abs(by) / 10).toInt()
        point(from).let { touch(MotionEvent.ACTION_DOWN, it[0], it[1], time) }
        for (i in 1..steps) point(from + by * i / steps).let { touch(MotionEvent.ACTION_MOVE, it[0], it[1], time, time + 16L * i) }
        return {
            Thread.sleep(20)
            // The lift comes 16 ms after the last move, at the end angle.
            point(from + by).let { touch(MotionEvent.ACTION_UP, it[0], it[1], time, time + 16L * steps + 16) }
        }
    }

    /**
     * The angle of the view's centre around the menu's, in degrees from −180 to 180, with 0 to the
     * right.
     */
    private fun angleOf(view: View) =
        Math.toDegrees(atan2((view.top + view.bottom) / 2.0 - half, (view.left + view.right) / 2.0 - half))

    private fun title(view: View) = view.findViewById<TextView>(R.id.txt_item).text.toString()

    private fun pixel(view: View, id: Int) =
        ((view.findViewById<ImageView>(id).drawable as BitmapDrawable?)?.bitmap?.run { getPixel(width / 2, height / 2) })

    /** The frame that the lamp shows, or null while Glide loads one. */
    private fun frame(lamp: ImageView) = (1..27).firstOrNull { n ->
        val name = "bg_${if (lamp === leftLamp) "left" else "right"}_deng_$n"
        (lamp.drawable as BitmapDrawable?)?.bitmap?.sameAs(
            (activity.resources.run { getDrawable(getIdentifier(name, "drawable", activity.packageName), null) } as BitmapDrawable).bitmap
        ) == true
    }

    private fun lamps() = listOf(frame(leftLamp), frame(rightLamp))

    private fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun showsTheFirstPageTheBackgroundsAndTintedLamps() {
        DartSide.waitFor { pixel(center, R.id.bg_ring) != null && pixel(ring(5), R.id.img_bg) != null }
        // Page 0 shows entry 0 at the centre and entries 1 to 6 around it.
        assertEquals("F0", title(center))
        assertTrue(DartSide.waitFor { center.findViewById<ImageView>(R.id.img_item).drawable != null })
        assertEquals((1..6).map { "F$it" }, (0..5).map { title(ring(it)) })
        assertTrue(ring(0).findViewById<ImageView>(R.id.img_item).drawable != null)
        // entry 2's icon names no drawable: no image, but its title
        assertNull(ring(1).findViewById<ImageView>(R.id.img_item).drawable)
        assertEquals(Color.RED, pixel(center, R.id.bg_center))
        assertEquals(Color.BLUE, pixel(center, R.id.bg_ring))
        assertEquals((0..5).map { Color.GREEN }, (0..5).map { pixel(ring(it), R.id.img_bg) })
        // The tint expected from mainColor FF8800, drawn over the lamp's image.
        val tint = PorterDuffColorFilter(Color.parseColor("#FF8800"), PorterDuff.Mode.SRC_ATOP)
        assertEquals(listOf(tint, tint), listOf(leftLamp.colorFilter, rightLamp.colorFilter))
    }

    @Test
    fun aTapOnARingItemOrTheCenterSendsItsType() {
        dart.tap(ring(2))
        dart.tap(center)
        // ring(2) holds F3, type 103; the centre holds F0, type 100.
        assertEquals(listOf(103, 100), clicks)
    }

    @Test
    fun aDragTurnsTheRingPlaysTheSoundAndMovesTheLamps() {
        // Reads the played sounds off Robolectric's shadow of the menu's private mSoundPool; the
        // list fills as sounds play.
        val sounds = ReflectionHelpers.getField<List<*>>(shadowOf(ReflectionHelpers.getField<SoundPool>(menu, "mSoundPool")), "playedSounds")
        val before = angleOf(ring(0))
        val lift = drag(-90f, 90f)
        // Held a quarter turn clockwise, the left lamp shows frame 1 and the right lamp frame 7.
        assertTrue(DartSide.waitFor { lamps() == listOf(1, 7) })
        assertEquals(before + 90, angleOf(ring(0)), 1.0)
        assertTrue(sounds.size in 1..4)
        lift()
        // Once the finger lifts, both lamps go back to frame 1.
        assertTrue(DartSide.waitFor { lamps() == listOf(1, 1) })

        // A quarter turn the other way mirrors the lamps; this finger is never lifted.
        drag(0f, -90f)
        assertTrue(DartSide.waitFor { lamps() == listOf(7, 1) })
    }

    @Test
    fun aQuickDragLetGoTurnsOnByItselfAndSlowsToAStop() {
        drag(-90f, 60f)()
        val angles = (0..3).map { idleFor(150); angleOf(ring(0)) }
        // Each step's turn is brought into −180..180 across the seam: from 170 to −170 gives (−340
        // + 540) % 360 − 180 = 20.
        val turns = angles.zipWithNext { a, b -> (b - a + 540) % 360 - 180 }
        // After the lift, the ring keeps turning more than 10° in the first 150 ms, and less in
        // each later step.
        assertTrue(turns.toString(), turns[0] > 10 && turns[0] > turns[1] && turns[1] > turns[2])
        idleFor(3000)
        val stopped = angleOf(ring(0))
        idleFor(300)
        assertEquals(stopped, angleOf(ring(0)), 0.0)
    }

    @Test
    fun aWholeTurnFlipsThePageForwardOrBackWithinPagesZeroToTwo() {
        // A turn of 370°, more than a whole one, then 2.2 s of looper time for the page to settle.
        val flip = { by: Float -> drag(-90f, by)(); idleFor(2200); title(center) }
        // Page 1 puts F7 at the centre and F8 to F13 around it.
        assertEquals("F7", flip(370f))
        assertEquals((8..13).map { "F$it" }, (0..5).map { title(ring(it)) })
        assertEquals("F0", flip(-370f))
        // Page 0 is the first, so turning back again stays there.
        assertEquals("F0", flip(-370f))
        // 21 entries make pages 0 to 2, with F14 at the centre of the last; a further turn stays
        // there.
        assertEquals(listOf("F7", "F14", "F14"), listOf(flip(370f), flip(370f), flip(370f)))
    }

    @Test
    fun aLongPressOnTheCenterMovedOutFadesTheItemBackgroundsInAndTheReverseOut() {
        // Presses, holds for 350 ms of real time, moves straight to the given y and lifts. After
        // 1.1 s of looper time it gives the ring items' background alphas.
        val longPress = { from: Float, to: Float ->
            val time = SystemClock.uptimeMillis()
            touch(MotionEvent.ACTION_DOWN, half, from, time)
            Thread.sleep(350)
            touch(MotionEvent.ACTION_MOVE, half, to, time, time + 350)
            touch(MotionEvent.ACTION_UP, half, to, time, time + 400)
            idleFor(1100)
            (0..5).map { ring(it).findViewById<View>(R.id.img_bg).alpha }
        }
        // Moved 110 px out from the centre, the backgrounds fade fully in.
        assertEquals(List(6) { 1f }, longPress(half, half - 110))
        assertEquals(List(6) { 0f }, longPress(half - 110, half))
    }

    @Test
    fun setBgReplacesTheBackgroundsAndTheLampTint() {
        val bg = mapOf("bgCenter" to Color.YELLOW, "bgItem" to Color.CYAN, "bgRing" to Color.MAGENTA)
        // Success answers null. The backgrounds come as PNG bytes of plain discs, and mainColor
        // again comes without a #.
        assertNull(dart.invoke(CIRCLE_MENU, "superCircleMenuViewSetBg", bg.mapValues { DartSide.png(it.value) } + ("mainColor" to "00FF00")))
        assertTrue(DartSide.waitFor {
            pixel(center, R.id.bg_center) == Color.YELLOW && pixel(center, R.id.bg_ring) == Color.MAGENTA &&
                (0..5).all { pixel(ring(it), R.id.img_bg) == Color.CYAN }
        })
        // Color.GREEN is 0xFF00FF00, which is mainColor 00FF00 made opaque.
        val tint = PorterDuffColorFilter(Color.GREEN, PorterDuff.Mode.SRC_ATOP)
        assertEquals(listOf(tint, tint), listOf(leftLamp.colorFilter, rightLamp.colorFilter))
    }

    @Test
    fun setFuncListShowsAndClicksTheNewEntries() {
        // Seven entries from 50 give F50 at the centre, F51 to F56 around it, and ring item 0 with
        // type 151.
        assertNull(dart.invoke(CIRCLE_MENU, "setFuncList", DartSide.funcList(7, first = 50)))
        assertEquals("not implemented", dart.invoke(CIRCLE_MENU, "setFuncLists", null))
        DartSide.waitFor { true }
        assertEquals("F50", title(center))
        assertEquals((51..56).map { "F$it" }, (0..5).map { title(ring(it)) })
        dart.tap(ring(0))
        assertEquals(listOf(151), clicks)
    }
}
