/*
 * Supplies the item views of a circular menu from a list of FuncBean. Each view shows an icon
 * found by its drawable field name, the entry's name and a background image that starts fully
 * transparent. Every background ImageView that getView creates is kept in bgViewList, so reload
 * can push a newly assigned bgItemImage into all of them.
 */
package com.fenrirex.txr.txrappplus.circlemenu

import android.graphics.Bitmap
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.fenrirex.txr.txrappplus.R

class CircleMenuAdapter(var mCircleMenuItems: List<FuncBean>) :
    BaseAdapter() {
    var bgItemImage: Bitmap?=null
    /**
     * Holds every background view getView has created so far; reload redraws each one, and nothing
     * here removes entries.
     */
    var bgViewList = mutableListOf<ImageView>()
    override fun getCount(): Int {
       return mCircleMenuItems.size
    }

    override fun getItem(position: Int): Any {
        return mCircleMenuItems.get(position)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Call after assigning bgItemImage so that item views already built show the new bitmap; views
     * built later pick it up in getView.
     */
    fun reload() {
        bgViewList.forEach {
            Glide
                .with(it)
                .load(bgItemImage)
                .fitCenter()
                .into(it)
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.circle_menu_item, parent, false)
        var bg_img = view.findViewById<ImageView>(R.id.img_bg)
        bg_img.alpha = 0.0f // 透明效果
        if (bgItemImage != null) {
            Glide
                .with(view)
                .load(bgItemImage)
                .fitCenter()
                .into(bg_img)
        }
        bgViewList.add(bg_img)


        var img_item = view.findViewById<ImageView>(R.id.img_item)
        var txt_item = view.findViewById<TextView>(R.id.txt_item)
        // Destructures the first two FuncBean components, icon and name; type and the other fields
        // are not used here.
        val (icon, name) = mCircleMenuItems.get(position)

        img_item.setImageResource(getResId(icon))
        txt_item.text = name
        return view
    }

    /**
     * Reads the static field of that name on R.drawable by reflection; an unknown name is caught
     * and gives 0, which then reaches setImageResource.
     */
    private fun  getResId(resName: String): Int {
        val c: Class<*> = R.drawable::class.java

        try {
            val resId = c.getField(resName).get(null)
            return Integer.parseInt(resId.toString())
        } catch (e: Exception) {
            Log.d("TAG", "faild to get resource ID !")
            return 0
        }
    }
}
