/*
 * Checks the tag cloud through DartSide. cloud creates one with a 40×30 icon, a title size of 15
 * and #336699 titles. titles reads each tag's title in child order, which is the funcList order,
 * since reset adds one view per entry in turn.
 */
package com.fenrirex.txrapp

import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import com.fenrirex.txr.txrappplus.R
import com.fenrirex.txrapp.example.DartSide
import com.fenrirex.txrapp.example.DartSide.Companion.TAG_CLOUD
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TagCloudTest {
    private val dart = DartSide(Robolectric.buildActivity(MainActivity::class.java).setup().get())

    private fun cloud(funcList: List<Map<String, Any>>?) =
        dart.create(TAG_CLOUD, DartSide.tagCloudParams(funcList)) as com.fenrirex.txr.txrappplus.supertagcloud.TagCloudView

    private fun titles(cloud: android.view.ViewGroup) =
        (0 until cloud.childCount).map { cloud.getChildAt(it).findViewById<TextView>(R.id.tv_name0).text.toString() }

    @Test
    fun showsOneSizedAndColouredTagAnEntrySpreadOverTheView() {
        val cloud = cloud(DartSide.funcList(12))
        assertEquals((0..11).map { "F$it" }, titles(cloud))
        val tag = cloud.getChildAt(0)
        val title = tag.findViewById<TextView>(R.id.tv_name0)
        assertEquals(listOf(15f, Color.parseColor("#336699")), listOf(title.textSize, title.currentTextColor))
        assertEquals(listOf(40, 30), tag.findViewById<ImageView>(R.id.iv_icon0).run { listOf(width, height) })
        val tags = (0 until cloud.childCount).map { cloud.getChildAt(it) }
        // These are layout bounds, before any scaling; onLayout's radius keeps every tag inside.
        assertTrue(tags.all { it.left >= 0 && it.top >= 0 && it.right <= cloud.width && it.bottom <= cloud.height })
        // Points spread evenly over the sphere give each of the 12 tags its own place.
        assertEquals(12, tags.map { it.left to it.top }.toSet().size)
        // scaleX and translationZ both come from depth, so the nearest tag is also the largest.
        assertEquals(tags.maxBy { it.z }, tags.maxBy { it.scaleX })
        // A null funcList is expected to give no tags.
        assertEquals(0, cloud(null).childCount)
    }

    @Test
    fun aTapOnATagSendsItsType() {
        val cloud = cloud(DartSide.funcList(5))
        val clicks = dart.listen("com.fenrirex.txr/supertagcloud_click_item")
        // The nearest tag is drawn on top, so it is the one tapped and no other tag takes the
        // touch.
        val front = (0 until cloud.childCount).maxBy { cloud.getChildAt(it).z }
        dart.tap(cloud.getChildAt(front))
        // Tag i's type is 100 + i.
        assertEquals(listOf(100 + front), clicks)
    }

    @Test
    fun setFuncListShowsTheNewTags() {
        val cloud = cloud(DartSide.funcList(5))
        assertNull(dart.invoke(TAG_CLOUD, "setFuncList", DartSide.funcList(3, first = 40)))
        assertEquals("not implemented", dart.invoke(TAG_CLOUD, "setFuncLists", null))
        // Lets the reset and the new layout run.
        DartSide.waitFor { true }
        assertEquals(listOf("F40", "F41", "F42"), titles(cloud))
    }
}
