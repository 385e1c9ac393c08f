/*
 * Hosts a circle menu as a Flutter platform view. The creation params carry the menu entries,
 * three background images as encoded byte arrays and a hex colour, which init turns into FuncBean
 * lists, bitmaps and lamp colour filters. Taps are sent back to Flutter as integer types over an
 * EventChannel once Flutter listens. onMethodCall lets Flutter later replace the entries or the
 * backgrounds, and the rotation angle reported by the menu picks which numbered lamp drawables
 * show on either side.
 */
package com.fenrirex.txr.txrappplus.circlemenu

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.fenrirex.txr.txrappplus.R

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

class SuperCircleMenuView(
    context: Context?,
    messenger: BinaryMessenger?,
    id: Int,
    params: Map<String, Any>
) : PlatformView, MethodChannel.MethodCallHandler {
    /**
     * Raw entries from Flutter; showFuncList casts "icon" and "title" to String and "type" to Int,
     * so other types throw.
     */
    private var funcList: List<Map<String, Any>>
    private var superCircleMenuView: View
    private var circleMenuView: CircleMenuView
    private var eventChannel: EventChannel
    /**
     * Stays null until Flutter subscribes; clicks before that are dropped by the safe calls in the
     * click listener.
     */
    private var events: EventChannel.EventSink? = null

    init {
        // 接收参数
        funcList =
            if (params.containsKey("funcList")) (params.get("funcList") as List<Map<String, Any>>) else arrayListOf()
        // 初始化图层
        // 使用MethodChannel实现Flutter -> Android 数据发送
        // 使用EventChannel实现Android -> Flutter 数据发送
        eventChannel =
            EventChannel(messenger, "com.fenrirex.txr/supercirclemenu_click_item")
        eventChannel.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(
                arguments: Any?,
                events: EventChannel.EventSink?
            ) {
                // Keeps the sink for the click listener; onCancel leaves it in place.
                this@SuperCircleMenuView.events = events
            }

            override fun onCancel(arguments: Any?) {
            }
        })


        // Inflated with no parent, so the MATCH_PARENT layout params are set explicitly on the
        // next line.
        superCircleMenuView =
            LayoutInflater.from(context).inflate(R.layout.super_circle_menu_view, null)
        superCircleMenuView.layoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        circleMenuView =
            superCircleMenuView.findViewById(R.id.ll_q2)
        // Must run after circleMenuView is assigned, since it writes the menu's lists, and before
        // initMenu.
        showFuncList()
        // 加载背景图片
        var bgCenterByteArray = params.get("bgCenter") as ByteArray
        var bgItemByteArray = params.get("bgItem") as ByteArray
        var bgRingByteArray = params.get("bgRing") as ByteArray

        // Each of the three keys must be present, because the non-null ByteArray casts throw on a
        // missing value; decodeByteArray returns null for bytes it cannot decode.
        circleMenuView.bgCenter = BitmapFactory.decodeByteArray(bgCenterByteArray, 0, bgCenterByteArray.size)
        circleMenuView.bgItem = BitmapFactory.decodeByteArray(bgItemByteArray, 0, bgItemByteArray.size)
        circleMenuView.bgRing = BitmapFactory.decodeByteArray(bgRingByteArray, 0, bgRingByteArray.size)

        circleMenuView.initMenu() // 初始化菜单HandleEvent
        circleMenuView.setOnMenuItemClickListener(object : CircleMenuView.OnMenuItemClickListener {
            override fun centerClick(view: View?, type: String?) {
                if (type != null) {
                    // The type string was built from the entry's Int "type", so toInt gives back
                    // that number; centre and item taps send the same kind of event.
                    events?.success(type.toInt())
                }
            }

            override fun itemClick(view: View?, type: String?) {
                if (type != null) {
                    events?.success(type.toInt())
                }
            }
        })

        // Expects hex digits without '#', e.g. "FF8800" becomes "#FF8800"; parseColor throws on an
        // invalid string.
        val mainColor = params.get("mainColor") as String
        val leftLampImg = superCircleMenuView.findViewById<ImageView>(R.id.iv_left_deng)
        val rightLampImg = superCircleMenuView.findViewById<ImageView>(R.id.iv_right_deng)
        leftLampImg.setColorFilter(Color.parseColor("#$mainColor"))
        rightLampImg.setColorFilter(Color.parseColor("#$mainColor"))

        // 根据旋转角度切换两侧灯的图片
        circleMenuView.setMoveListener { angle: Float ->
            if (angle > 0) {
                // Maps the angle to a lamp frame from 1 to 27, e.g. 90° gives 90/360*26 = 6.5,
                // which truncates to 6 and becomes frame 7. A full 360° gives 27, and larger
                // angles are clamped to 27. For positive angles the right lamp advances while the
                // left lamp stays on frame 1.
                var index = (((angle / 360) * 26).toInt() + 1)
                if (index > 27) {
                    index = 27
                }
                if (context != null) {
                    Glide
                        .with(context)
                        .load(getResId("bg_left_deng_1"))
                        .fitCenter()
                        .into(leftLampImg)
                }
                if (context != null) {
                    Glide
                        .with(context)
                        .load(getResId("bg_right_deng_" + index.toString()))
                        .fitCenter()
                        .into(rightLampImg)
                }
            } else {
                // Zero and negative angles mirror the positive case: the left lamp advances, e.g.
                // -180° gives frame 14, and the right lamp stays on frame 1; an angle of 0 shows
                // frame 1 on both.
                var index = (((Math.abs(angle) / 360) * 26).toInt() + 1)
                if (index > 27) {
                    index = 27
                }
                if (context != null) {
                    Glide
                        .with(context)
                        .load(getResId("bg_left_deng_" + index.toString()))
                        .fitCenter()
                        .into(leftLampImg)
                }
                if (context != null) {
                    Glide
                        .with(context)
                        .load(getResId("bg_right_deng_1"))
                        .fitCenter()
                        .into(rightLampImg)
                }
            }
        }
    }

    override fun getView(): View {
        return superCircleMenuView
    }

    override fun dispose() {
        // Only the menu's audio is released here; the view itself is left to the platform.
        circleMenuView.releaseAudio()
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if ("setFuncList" == call.method) {
            // The new list has the same per-entry casts as the creation params, and it also needs
            // at least seven entries for showFuncList.
            funcList = call.arguments as List<Map<String, Any>>
            showFuncList()
            circleMenuView.requestLayout()
            result.success(null)
        } else if ("superCircleMenuViewSetBg" == call.method) {
            // Takes the same keys as the creation params, but here reload is also called, so items
            // already built show the new bitmaps.
            var params = call.arguments as Map<*, *>
            // 加载背景图片
            var bgCenterByteArray = params.get("bgCenter") as ByteArray
            var bgItemByteArray = params.get("bgItem") as ByteArray
            var bgRingByteArray = params.get("bgRing") as ByteArray
            val mainColor = params.get("mainColor") as String
            val leftLampImg = superCircleMenuView.findViewById<ImageView>(R.id.iv_left_deng)
            val rightLampImg = superCircleMenuView.findViewById<ImageView>(R.id.iv_right_deng)
            leftLampImg.setColorFilter(Color.parseColor("#$mainColor"))
            rightLampImg.setColorFilter(Color.parseColor("#$mainColor"))

            circleMenuView.bgCenter = BitmapFactory.decodeByteArray(bgCenterByteArray, 0, bgCenterByteArray.size)
            circleMenuView.bgItem = BitmapFactory.decodeByteArray(bgItemByteArray, 0, bgItemByteArray.size)
            circleMenuView.bgRing = BitmapFactory.decodeByteArray(bgRingByteArray, 0, bgRingByteArray.size)
            circleMenuView.reload()
            result.success(null)
        } else {
            result.notImplemented()
        }

    }

    /**
     * Converts each raw entry into FuncBean(icon, title, type as a string); status and the
     * remaining fields keep their defaults.
     */
    private fun showFuncList() {
        // 初始化需要的功能列表
        val newFuncList = arrayListOf<FuncBean>()
        for (item in funcList) {
            newFuncList.add(
                FuncBean(
                    item.get("icon") as String,
                    item.get("title") as String,
                    (item.get("type") as Int).toString()
                )
            )
        }
        // The first seven entries are shown, so funcList needs at least seven items or subList
        // throws.
        circleMenuView.currentList = newFuncList.subList(0, 7) // 当前默认展示的菜单
        // Holds the full list, while currentList holds only the first seven entries.
        circleMenuView.funcList = newFuncList // 初始化点击事件集合
    }

     /**
      * Uses the same reflective lookup as the adapter; a frame name with no matching drawable
      * gives 0, which is then handed to Glide.
      */
     fun getResId(resName: String): Int {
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
