/*
 * Shows a cloud of icon-and-title tags as a Flutter platform view. The tags start as the
 * "funcList" creation param, and the "setFuncList" method call replaces them later. The adapter
 * reads funcList on every count, item and view request, so swapping the list and then notifying
 * the adapter redraws the cloud. A click sends the item's "type" to Flutter over an event channel,
 * but only once Flutter listens on it.
 */
package com.fenrirex.txr.txrappplus.supertagcloud

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.fenrirex.txr.txrappplus.R
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

class SuperTagCloudView(context: Context?, messenger: BinaryMessenger?, id: Int, params: Map<String, Any>) : PlatformView,
    MethodChannel.MethodCallHandler {

    private val tagCloudView: TagCloudView
    /**
     * A missing "funcList" gives an empty cloud; each entry needs "type", "icon" and "title".
     */
    private var funcList = if (params.containsKey("funcList")) params["funcList"] as List<Map<String, Any>> else ArrayList<Map<String,Any>>()
    private var adapter: TagsAdapter
    private var eventChannel: EventChannel
    /**
     * Stays null until Flutter listens on the event channel, so clicks before that send nothing.
     */
    private var events: EventChannel.EventSink? = null

    init {

        // The channel name carries no view id, so each new view replaces the stream handler of
        // earlier ones.
        eventChannel = EventChannel(messenger, "com.fenrirex.txr/supertagcloud_click_item")
        eventChannel.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
                this@SuperTagCloudView.events = events
            }

            override fun onCancel(arguments: Any?) {
            }
        })
        tagCloudView = TagCloudView(context)
        tagCloudView.setBackgroundColor(Color.TRANSPARENT)
        tagCloudView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        adapter = object : TagsAdapter() {
            override fun getCount(): Int {
                return funcList.size
            }

            override fun getItem(position: Int): Any {
                return funcList[position]
            }

            override fun getView(context: Context, position: Int, parent: ViewGroup): View {
                val tv = LayoutInflater.from(context).inflate(R.layout.item_tag, null)
                val map = funcList[position]
                tv.setOnClickListener {
                    events?.success(map["type"])
                }
                val imageView = tv.findViewById<ImageView>(R.id.iv_icon0)
                // Icon size, title colour and title size come from the creation params and are
                // read for each item; sizes arrive as doubles, so 48.0 becomes 48 pixels.
                val iconWidth = (params["iconWidth"] as Double).toInt()
                val iconHeight = (params["iconHeight"] as Double).toInt()
                imageView.layoutParams = LinearLayout.LayoutParams(iconWidth, iconHeight)
                val name = tv.findViewById<TextView?>(R.id.tv_name0)
                // The "icon" string names a drawable resource and is turned into its id through
                // getResId.
                Glide.with(context)
                    .load(getResId(map["icon"] as String))
                    .fitCenter()
                    .into(
                        imageView
                    )
                name?.text = map["title"] as String
                // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws on
                // unparsable strings.
                name?.setTextColor(Color.parseColor(params["titleColor"] as String))
                name?.textSize = (params["titleSize"] as Double).toFloat()

                return tv
            }

            override fun getPopularity(position: Int): Int {
                // Every tag gets the same popularity, so no tag is weighted above another.
                return 1
            }

            override fun onThemeColorChanged(view: View, themeColor: Int) {}
        }
        tagCloudView.setAdapter(adapter)

    }

    override fun getView(): View {
        return tagCloudView
    }

    override fun dispose() {}
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if ("setFuncList" == call.method) {
            // The whole list is replaced; the arguments must be a list of maps shaped like the
            // creation param.
            funcList = call.arguments as List<Map<String, Any>>
            adapter.notifyDataSetChanged()
            result.success(null)
        } else {
            result.notImplemented()
        }

    }
    fun getResId(resName: String): Int {
        return try {
            // Reads the static field named resName on R.drawable and parses its value as the
            // resource id; an unknown name or any other failure is logged and yields 0.
            Integer.parseInt(R.drawable::class.java.getField(resName).get(null).toString())
        } catch (e: Exception) {
            Log.d("TAG", "faild to get resource ID !")
            0
        }
    }
}
