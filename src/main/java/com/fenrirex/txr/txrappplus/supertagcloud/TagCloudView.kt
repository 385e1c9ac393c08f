/*
 * setAdapter stores the adapter and hooks reset to its change callback. reset rebuilds the
 * children and one sphere point for each, index for index. removeAllViews and addView request a
 * new layout, and onLayout then reads each child's point by its index. From that point, onLayout
 * places the child by x and y and sets its size, opacity and z from z.
 */
package com.fenrirex.txr.txrappplus.supertagcloud

import android.content.Context
import android.view.ViewGroup
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Shows the adapter's tags as a cloud: spread evenly over a sphere that fits the view and projected
 * onto the screen, the nearer ones larger, more opaque and on top.
 */
class TagCloudView(context: Context?) : ViewGroup(context) {
    private var adapter: TagsAdapter? = null

    /** Each tag's point on the unit sphere (x, y, z towards the viewer), in the adapter's order. */
    private val points = ArrayList<DoubleArray>()

    fun setAdapter(adapter: TagsAdapter) {
        this.adapter = adapter
        // The adapter holds one callback, so only the view it was set on last hears its changes.
        adapter.onDataSetChanged = ::reset
        reset()
    }

    private fun reset() {
        removeAllViews()
        points.clear()
        // With no adapter the cloud stays empty.
        val adapter = adapter ?: return
        val count = adapter.getCount()
        for (i in 0 until count) {
            // equal steps in height, and the golden angle around, spread the points evenly
            val y = 1 - (2 * i + 1.0) / count
            // PI × (3 − √5) is the golden angle, about 137.5°.
            val angle = i * PI * (3 - sqrt(5.0))
            val around = sqrt(1 - y * y)
            points.add(doubleArrayOf(around * cos(angle), y, around * sin(angle)))
            addView(adapter.getView(context, i, this))
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(
            getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            getDefaultSize(suggestedMinimumHeight, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val centerX = (r - l) / 2
        val centerY = (b - t) / 2
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val (x, y, z) = points[i]
            val width = child.measuredWidth
            val height = child.measuredHeight
            // Keeps each child inside the view. In a 300×200 view a 60×30 child gets min(150 − 30,
            // 100 − 15) = 85; a child too big for the view gets 0.
            val radius = min(centerX - width / 2, centerY - height / 2).coerceAtLeast(0)
            val left = centerX + (x * radius).toInt() - width / 2
            val top = centerY + (y * radius).toInt() - height / 2
            child.layout(left, top, left + width, top + height)
            // from 1/3 at the back of the sphere to 1 at its front
            val depth = ((z + 2) / 3).toFloat()
            child.scaleX = depth
            child.scaleY = depth
            child.alpha = depth
            // ViewGroup draws its children, and hands them touches, in order of z, so the front
            // tag is on top.
            child.translationZ = depth
        }
    }
}
