/*
 * Sends ping requests through DartSide on the superping channel, with a timer of 2, and checks the
 * answers.
 */
package com.fenrirex.txrapp

import com.fenrirex.txrapp.example.DartSide
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PingTest {
    private val dart = DartSide(Robolectric.buildActivity(MainActivity::class.java).setup().get())

    private fun ping(ip: String) = dart.invoke("com.fenrirex.txr/superping", "ping", mapOf("ip" to ip, "timer" to 2))

    @Test
    fun pingOfLoopbackAnswersTheAverageTime() {
        // A working ping answers with digits only, the average time.
        assertTrue(ping("127.0.0.1").toString().matches(Regex("[0-9]+")))
    }

    @Test
    fun aRejectedAddressAnswersEmptyAndRunsNothing() {
        // Both an empty address and one starting with a dash are expected to answer empty.
        assertEquals(listOf("", ""), listOf(ping(""), ping("-c 1")))
    }
}
