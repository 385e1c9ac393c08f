/*
 * Supplies the tag views by position, and lets its owner rebuild the cloud through a callback that
 * TagCloudView.setAdapter installs.
 */
package com.fenrirex.txr.txrappplus.supertagcloud

import android.content.Context
import android.view.View
import android.view.ViewGroup

/**
 * The tags of a TagCloudView: one view for each entry.
 */
abstract class TagsAdapter {
    /**
     * Null until the adapter is set on a view; notifyDataSetChanged does nothing until then.
     */
    internal var onDataSetChanged: (() -> Unit)? = null

    abstract fun getCount(): Int

    abstract fun getItem(position: Int): Any

    abstract fun getView(context: Context, position: Int, parent: ViewGroup): View

    abstract fun getPopularity(position: Int): Int

    abstract fun onThemeColorChanged(view: View, themeColor: Int)

    /** Makes the TagCloudView that this adapter is set on read it again. */
    fun notifyDataSetChanged() {
        onDataSetChanged?.invoke()
    }
}
