/*
 * Checks in one pass that starting MainActivity sets up the circle menu and tag cloud view types
 * and the superping channel.
 */
package com.fenrirex.txrapp

import com.fenrirex.txr.txrappplus.circlemenu.CircleMenuView
import com.fenrirex.txr.txrappplus.supertagcloud.TagCloudView
import com.fenrirex.txrapp.example.DartSide
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun startRegistersThePluginsViewTypesAndPing() {
        val dart = DartSide(Robolectric.buildActivity(MainActivity::class.java).setup().get())

        // Colours of 0 give transparent discs; only the view's presence matters here.
        val menu = dart.create(DartSide.CIRCLE_MENU, DartSide.circleMenuParams(0, 0, 0, "FF8800"))
        assertTrue(menu.findViewById<CircleMenuView>(com.fenrirex.txr.txrappplus.R.id.ll_q2).isShown)
        assertTrue(dart.create(DartSide.TAG_CLOUD, DartSide.tagCloudParams(null)) is TagCloudView)
        // An address of "-c" is expected to answer an empty string.
        assertEquals("", dart.invoke("com.fenrirex.txr/superping", "ping", mapOf("ip" to "-c", "timer" to 1)))
        // A method that superping doesn't have answers not implemented.
        assertEquals("not implemented", dart.invoke("com.fenrirex.txr/superping", "pong", null))
    }
}
