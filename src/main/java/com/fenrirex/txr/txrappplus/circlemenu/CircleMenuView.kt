/*
 * Arranges six item views in a ring around a center view, turns the ring with a finger drag and a
 * slowing fling, and flips between pages of a longer item list. Callers set currentList (entry 0
 * for the center, entries 1 to 6 for the ring), funcList and any bitmaps, then call initMenu.
 * initMenu adds the item views before the center, so children 0 to 5 are the ring.
 * dispatchTouchEvent turns finger moves into changes of mStartAngle followed by requestLayout.
 * onMeasure rebinds icons and names from currentList, and onLayout places the items 60° apart from
 * mStartAngle. A full turn of accumulated drag starts a two-half rotationY flip that swaps
 * currentList to the next or previous seven entries of funcList.
 */
package com.fenrirex.txr.txrappplus.circlemenu

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import android.os.Handler
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.fenrirex.txr.txrappplus.R

import java.util.LinkedHashMap

import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.min
import kotlin.math.sin

/**
 * The view measures itself with ViewGroup's default rules, but the ring is always laid out inside
 * a square of mDiameter anchored at the view's top-left corner.
 */
class CircleMenuView(
    context: Context, attrs: AttributeSet?
) : ViewGroup(context, attrs) {
    private var mAdapter: CircleMenuAdapter? = null
    private var mDiameter = 0
    private var mCurrentVelocity = 0.0
    private var mOnMenuItemClickListener: OnMenuItemClickListener? = null
    /**
     * Holds two kinds of value. Under SOUND_MOVE it keeps the sample ID loaded by initAudio. Under
     * 0 it keeps the stream ID of the sound last started, which ACTION_DOWN uses to stop that
     * sound when a fling is cut short.
     */
    private val soundID: MutableMap<Int, Int> = LinkedHashMap()
    private var mSoundPool: SoundPool? = null

    /**
     * Angle in degrees of the first ring item. 0 is to the right, and positive angles turn
     * clockwise on screen because y grows downward, so -90 puts the first item straight above the
     * center.
     */
    private var mStartAngle = -90.0
    private var mLastStartAngle = -90.0
    /**
     * Time of ACTION_DOWN; ACTION_UP divides the sweep by the time since then to get degrees per
     * second.
     */
    private var mDownTime: Long = 0

    /**
     * Extra inset of the items from the ring edge, used by onLayout; onMeasure keeps it at 0.
     */
    private var mPadding = 0f
    private var mLastX = 0f
    private var mLastY = 0f
    /**
     * True while an AutoFlingRunnable is still turning the ring. A new press cancels the fling,
     * and a release does not start a second one while this is set.
     */
    private var isFling = false
    private var mFlingRunnable: AutoFlingRunnable? = null
    /**
     * Set once a drag passes NOCLICK_VALUE degrees and cleared on release; onLayout applies the
     * angle-based scale only while it is set.
     */
    private var isMove = false

    /**
     * Ring angle at which the move sound last played; the sound plays again once the ring has
     * turned more than 30° from it.
     */
    private var mStartAnglePlay = 0.0
    /**
     * Full item list, cut into pages of seven by startAnimation.
     */
    lateinit var funcList: List<FuncBean>
    /**
     * The slice on screen: entry 0 feeds the center and entries 1 to 6 the ring, so it needs at
     * least seven entries whenever initMenu, onMeasure or onLayout runs.
     */
    lateinit var currentList: List<FuncBean>

    private var isShowItemBg = true


    /**
     * 记录滑动总角度
     */
    private var mTmpAngle = 0f
    private var mTmpAngleTemp = 0f

    /**
     * Page index into funcList; startAnimation keeps it between 0 and 2.
     */
    private var currentPage = 0
    /**
     * While set, drag rotation and new flips are blocked; it is cleared by delayed Handler posts.
     */
    private var isAnimating = false
    /**
     * Left/top and right/bottom edges of the square center view, written by onLayout and read by
     * the hit test in dispatchTouchEvent.
     */
    private var cl = 0
    private var cr = 0
    var bgRing: Bitmap? = null
    var bgCenter: Bitmap? = null
    var bgItem: Bitmap? = null

    var currentPath = 0

    /**
     * Receives the accumulated drag angle on each move, and +1 or -1 on release according to the
     * sign of that angle.
     */
    var moveAction: ((Float) -> Unit)? = null
    /**
     * Receives ±180 on a page flip, along with a callback that sets currentList to the new page
     * and lays the view out again.
     */
    var rotationAction:((Float,()->Unit)->Unit)? = null
    fun setMoveListener(moveAction: (Float) -> Unit) {
        this.moveAction = moveAction
    }
    fun setMyRotation(rotationAction:(Float,()->Unit)->Unit) {
        this.rotationAction = rotationAction
    }
    /**
     * 滑动速度追踪
     */
    private var velocityTracker: VelocityTracker? = null
    /**
     * The center and ring images inside the inflated center layout, kept so reload can apply new
     * bitmaps to them.
     */
    private var iv_center: ImageView? = null
    private var iv_ring: ImageView? = null

    /**
     * 中心菜单的尺寸比例
     */
    private val radioCenterDimen: Float

    /**
     * 中心菜单
     */
    private var centerView: View? = null
    /**
     * Set when a drag over the center sweeps past NOCLICK_VALUE. While it is set, onLayout does
     * nothing and the next ACTION_UP is intercepted, so the center does not see a click; each
     * ACTION_DOWN clears it.
     */
    private var isCenterMove = false
    /**
     * Start of the long-press window. It is reset on each press and on every move that has passed
     * NOCLICK_VALUE, so a steady drag never reaches the 300 ms check.
     */
    var longClickDownTime: Long = 0
    /**
     * Whether the current press began inside the center view.
     */
    var longClickCenter = false
    var hehe = true

    /**
     * The adapter and the center view are created only on the first call, but a new SoundPool is
     * built on every call. The center is added after buildMenuItems so that child indexes 0 to 5
     * match adapter positions, which onLayout and the touch code rely on.
     */
    fun initMenu() {
        initAudio()
        if (mAdapter == null) {
            mAdapter = CircleMenuAdapter(currentList.subList(1, 7)).apply {
                bgItemImage = bgItem
            }
            buildMenuItems()
        }
        if (centerView == null) {
            centerView = LayoutInflater.from(context)
                .inflate(R.layout.circle_menu_item_center, null, false)
            iv_center = centerView?.findViewById(R.id.bg_center)
            iv_ring = centerView?.findViewById(R.id.bg_ring)
            iv_center?.let {
                if (bgCenter != null) {
                    Glide.with(rootView).load(bgCenter)
                        .into(it)
                }
            }
            iv_ring?.let {
                if (bgRing != null) {
                    Glide.with(rootView).load(bgRing)
                        .into(it)
                }
            }

            addView(centerView)
        }
    }

    /**
     * Applies the current bitmaps again to the adapter and to the center and ring images; image
     * views not yet created by initMenu are skipped.
     */
    fun reload() {
        mAdapter?.bgItemImage = bgItem
        mAdapter?.reload()

        iv_center?.let {
            if (bgCenter != null) {
                Glide.with(rootView).load(bgCenter)
                    .into(it)
            }
        }
        iv_ring?.let {
            if (bgRing != null) {
                Glide.with(rootView).load(bgRing)
                    .into(it)
            }
        }

    }

    /**
     * Skipped in the layout editor. API 21 and above use SoundPool.Builder and older versions use
     * the constructor; both allow five streams.
     */
    private fun initAudio() {
        if (!this.isInEditMode) {
            mSoundPool =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) SoundPool.Builder().setMaxStreams(
                    5
                ).build()
                else SoundPool(5, AudioManager.STREAM_MUSIC, 0)
            mSoundPool?.apply {
                // use closes the descriptor from openFd once load returns.
                soundID[SOUND_MOVE] = context.assets.openFd("a10.m4a").use { load(it, 1) }
            }
        }
    }

    /** Frees the SoundPool that initAudio made, once the view is done with. */
    fun releaseAudio() {
        mSoundPool?.release()
        mSoundPool = null
    }

    /**
     * Looks up a drawable by field name on R.drawable through reflection; a missing name or any
     * other failure logs and returns 0.
     */
    private fun getResId(resName: String): Int {
        return try {
            val field = R.drawable::class.java.getField(resName)
            // field[null] reads the static field, whose value is the resource ID.
            Integer.parseInt(field[null].toString())
        } catch (e: Exception) {
            Log.d("TAG", "faild to get resource ID !")
            0
        }
    }

    /**
     * Creates one view per adapter position, binds it to the icon and name of currentList entry i
     * + 1, and adds it as a child in position order.
     */
    private fun buildMenuItems() {
        var i = 0
        val itemCount: Int = mAdapter!!.count
        while (i < itemCount) {
            val view = mAdapter?.getView(i, View(context), this)
            val tv = view?.findViewById<View>(R.id.txt_item) as TextView
            val img = view.findViewById<ImageView>(R.id.img_item)

            currentList.subList(1, 7)[i].run {
                val resId = getResId(icon)
                if (!isInEditMode) {
                    Glide.with(context).load(resId).fitCenter().into(img)
                } else {
                    Glide.with(context).load(resId).fitCenter().into(img)
                }
                tv.text = name
            }

            addView(view)
            i++
        }
    }

    /**
     * Rotates the list in place by abs(count) positions, with one full pass of swaps per position.
     * A negative count moves each element one place toward the front per pass, a positive count
     * one place toward the back. For [a, b, c, d], count -1 gives [b, c, d, a] and count 1 gives
     * [d, a, b, c]; count 0 leaves the list unchanged.
     */
    private fun moveList(list: MutableList<FuncBean>, count: Int) {
        var i: Int
        var tmp: FuncBean
        var len: Int = abs(count)
        if (count < 0) {
            while (len > 0) {
                i = list.size - 1
                while (i > 0) {
                    tmp = list[list.size - 1]
                    list[list.size - 1] = list[i - 1]
                    list[i - 1] = tmp
                    --i
                }
                --len
            }
        } else {
            while (len > 0) {
                i = 0
                val size: Int = list.size
                while (i < size) {
                    tmp = list[0]
                    list[0] = list[i]
                    list[i] = tmp
                    ++i
                }
                --len
            }
        }
    }

    /**
     * The view's own size comes from the default ViewGroup measurement; measureChild then sets
     * mDiameter and measures each child.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        //测量子元素
        measureChild()
        //设置padding
        mPadding = 0f
    }

    private fun measureMyself(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val withMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        var size: Int
        val width: Int
        val height: Int
        if (withMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            //全屏
            size = min(widthSize, heightSize)
        } else {
            width = suggestedMinimumWidth + resources.getDimension(R.dimen.dp_275)
                .toInt()
            height = suggestedMinimumHeight + resources.getDimension(R.dimen.dp_275).toInt()
            size = min(width, height)

        }

        setMeasuredDimension(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * Also rebinds every child to currentList on each measure pass, which is how a page flip's
     * requestLayout shows new icons and names. Ring items are mDiameter × radioChildDimen tall;
     * for example, 825 px × 1/3 gives 275 px.
     */
    private fun measureChild() {
        // the ring box is mDiameter wide and tall; its center is at mDiameter / 2 on both axes
        mDiameter = resources.getDimension(R.dimen.dp_275)
            .toInt()

        //为了让中心按钮位于圆心，我们要对中心按钮和其他子按钮采取不同的测量规则

        //子元素的尺寸
        val childSize = (mDiameter * radioChildDimen).toInt()
        // the center and the ring items are all measured exactly dp_140 wide
        val childWidthSpec = MeasureSpec.makeMeasureSpec(resources.getDimension(R.dimen.dp_140).toInt(), MeasureSpec.EXACTLY)

        var i = 0
        while (i < childCount) {
            val child: View = this.getChildAt(i)

            if (child.visibility == GONE) {
                ++i
                continue
            }

            // Clicks on the center report the type of entry 0 through itemClick; the center is
            // measured dp_136 tall.
            if (child === centerView) {
                var tv: TextView? = null
                var img: ImageView? = null
                centerView?.apply {
                    tv = findViewById(R.id.txt_item)
                    img = findViewById(R.id.img_item)
                }

                val (icon, name, type) = currentList.get(0)
                centerView?.setOnClickListener {
                    mOnMenuItemClickListener?.itemClick(centerView, type)
                }
                if (img != null) {
                    Glide.with(context).load(getResId(icon)).fitCenter().into(img)
                }
                tv?.text = name

                //中心按钮是特殊的，使用固定的尺寸测量
                val childMeasureSpec = MeasureSpec.makeMeasureSpec(
                    resources.getDimension(R.dimen.dp_136).toInt(), MeasureSpec.EXACTLY
                )
                child.measure(childWidthSpec, childMeasureSpec)
            } else {
                //测量其他子按钮, 按照我们想要的大小测量就好
                val tv = child.findViewById<TextView>(R.id.txt_item)
                val img = child.findViewById<ImageView>(R.id.img_item)

                if (i == 5 && currentList.size == 6) {
                    System.out.print(i)
                }

                // The click handler captures this index and reads the adapter's entry at it when
                // the click happens, not at bind time.
                val position = i
                currentList.subList(1, currentList.size)[i].run {
                    if (child.tag == type) {

                    }
                    child.tag = type
                    val img_bg = child.findViewById<ImageView>(R.id.img_bg)
                    img_bg?.setOnClickListener {
                        mOnMenuItemClickListener?.itemClick(
                            it,
                            mAdapter!!.mCircleMenuItems[position].type
                        )
                    }
                    tv?.text = name

                    img.setImageResource(getResId(icon))
                    // Ring items get childSize as height and, like the center, dp_140 as width.
                    val childMeasureSpec = MeasureSpec.makeMeasureSpec(childSize, MeasureSpec.EXACTLY)
                    child.measure(childWidthSpec, childMeasureSpec)
                }
            }
            ++i
        }
    }

    /**
     * Does nothing while isCenterMove is set, so children stay where they were. Otherwise it
     * points the adapter at entries 1 to 6 and places them 360 / 6 = 60° apart, starting at
     * mStartAngle.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (!isCenterMove) {

            val adapter = mAdapter ?: return

            adapter.mCircleMenuItems = currentList.subList(1, 7)
            mLastStartAngle = mStartAngle
            val childCount = adapter.count
            val childWidth = (radioChildDimen * mDiameter).toInt()
            //菜单之间间隔的角度
            val angleBetweenItems = (360f / adapter.count)
            // The six 60° steps add up to a full turn, so the next layout starts from the same
            // angle modulo 360.
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                if (child.visibility == GONE) continue
                // Kotlin's % keeps the sign, so the angle stays between -360 and 360 rather than 0
                // and 360.
                mStartAngle %= 360.0
                /**
                 * 根据当前的角度计算缩放比例
                 */
                val k = if ((abs(mStartAngle - 90) / 60 % 2).toInt() == 0) {
                    (60 - abs(mStartAngle - 90) % 60) / 300
                } else {
                    abs(mStartAngle - 90) % 60 / 300
                }
                // k follows a triangle wave in d = abs(angle - 90) with a 120° period, running
                // from 0 to 0.2, so p runs from 1.0 down to 0.8. At -90, d = 180 and d / 60 = 3 is
                // odd, so k = 0 and p = 1.0. At -60, d = 150 and the integer part 2 is even, so k
                // = 30 / 300 = 0.1 and p = 0.9. At -30, p = 0.8.
                val p = 0.8 + (0.2 - k)

                /**
                 * 根据当前的角度计算位置
                 */
                val tc = mDiameter / 2f - childWidth / 2 - mPadding

                // tc is the radius of the item centers. cos and sin place that center, and
                // subtracting half the item size gives the top-left corner. With mDiameter 825 and
                // childWidth 275, tc = 412.5 - 137 = 275.5, and at -90 xPos = 412 - 137 = 275.
                val xf = tc * cos(Math.toRadians(mStartAngle))
                var xPos = mDiameter / 2 + Math.round(xf - 0.5F * childWidth).toInt()

                val yf = tc * sin(Math.toRadians(mStartAngle))
                var yPos = mDiameter / 2 + Math.round(yf - 0.5F * childWidth).toInt()
                // The laid-out box extends 60 px past the item on each side, keeping its middle on
                // the ring point.
                child.layout(xPos - 60, yPos, xPos + childWidth + 60, yPos + childWidth)

                /**
                 * 取出子项的内容，缩放它
                 */

                val ll_child = child.findViewById<FrameLayout>(R.id.ll_child)
                // ll_child is made to fill the box just laid out so it can be scaled within it.
                ll_child.layout(0, 0, child.width, child.height)

                // Rotating by angle + 90 keeps each item's bottom toward the center, so the top
                // item at -90 gets rotation 0. The bottom-middle pivot makes scaling shrink the
                // item toward the center.
                child.rotation = (mStartAngle + 90).toFloat()
                ll_child.pivotY = (child.height).toFloat()
                ll_child.pivotX = (ll_child.width / 2F)
                if (isMove) {
                    ll_child.run {
                        scaleX = p.toFloat()
                        scaleY = p.toFloat()
                    }
                } else {
                    ll_child.scaleX = 1F
                    ll_child.scaleY = 1F
                }

                /**
                 * 设置中间圆的位置
                 */
                centerView?.run {
                    // The center view is placed as a square of its measured width, centered in the
                    // ring square.
                    cl = mDiameter / 2 - this.measuredWidth / 2
                    cr = cl + this.measuredWidth
                    this.layout(cl, cl, cr, cr)
                }


                //叠加角度
                mStartAngle += angleBetweenItems
            }
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // 当isCenterMove的时候，也就是有手指按在其他的菜单的时候，拦截这个事件，不让中心监听器处理
        return if (isCenterMove && ev.action == MotionEvent.ACTION_UP) {
            true
        } else super.onInterceptTouchEvent(ev)
    }

    /**
     * Screen y grows downward, so 1 is top right, 2 top left, 3 bottom left and 4 bottom right,
     * measured from (mDiameter / 2, mDiameter / 2).
     */
    private fun getQuadrant(x: Float, y: Float): Int {
        val tmpX = (x - mDiameter / 2).toInt()
        val tmpY = (y - mDiameter / 2).toInt()

        return if (tmpX >= 0) {
            if (tmpY >= 0) 4 else 1
        } else {
            if (tmpY >= 0) 3 else 2
        }
    }

    /**
     * Claims every event that reaches it, so the gesture keeps coming to this view after
     * ACTION_DOWN.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return true
    }


    /**
     * All gesture handling runs here before normal dispatch; an early return of true keeps that
     * event from the children.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        //让父控件不要处理，不然在滑动的时候，父控件可能会认为你要滚动
        parent.requestDisallowInterceptTouchEvent(true)
        // A touch counts as in the center only when it lies more than 10 px inside each edge of
        // the center square from the last layout; with no center view it never does.
        val x = event.x
        val y = event.y
        //如果是触摸在了中心按钮上，则不进行滑动事件处理
        val isInCenter: Boolean =
            centerView?.let { (cl + 10) <= x.toInt() && x.toInt() < (cr - 10) && (cl + 10) < y && y < (cr - 10) }
                                ?: false


        Log.e("eventaction",event.action.toString())
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                longClickCenter = isInCenter
                longClickDownTime = System.currentTimeMillis()
                velocityTracker = VelocityTracker.obtain()
                isCenterMove = false
                mLastX = x
                mLastY = y
                mDownTime = System.currentTimeMillis()
                mTmpAngle = 0f
                mTmpAngleTemp = 0f

                isMove = false

                // A press during a fling stops the fling and the last move sound. Outside the
                // center the press is consumed, so no item click starts from it.
                if (isFling) {
                    removeCallbacks(mFlingRunnable)
                    soundID[0]?.apply {
                        mSoundPool?.stop(this)
                    }
                    isFling = false
                    //这一步很关键，不然的话，就会出现点击中间按钮的时候，不能够消耗点击事件
                    if (!isInCenter) return true
                }
            }

            MotionEvent.ACTION_MOVE -> {
                // Once more than 300 ms have passed since longClickDownTime, the move is consumed
                // without turning the ring. Dragging from the center outward fades every item's
                // img_bg in over 1000 ms, dragging from an item into the center fades them out,
                // and isAnimating is held for that second.
                if (System.currentTimeMillis() - longClickDownTime > 300) {
                    if (longClickCenter && !isInCenter) {
                        //当前是中间的按钮并且是长按事件
                        for (i in 0 until (mAdapter?.count ?: 0)) {
                            val child = getChildAt(i)
                            child.findViewById<ImageView>(
                                R.id.img_bg
                            ).animate().alpha(1f).setDuration(1000).setListener(null)
                        }
                        isAnimating = true
                        Handler().postDelayed({
                            isAnimating = false
                        }, 1000)
                    } else if (!longClickCenter && isInCenter) {
                        //当前是边上的按钮并且是长按事件
                        for (i in 0 until (mAdapter?.count ?: 0)) {
                            val child = getChildAt(i)
                            child.findViewById<ImageView>(
                                R.id.img_bg
                            ).animate().alpha(0f).setDuration(1000).setListener(null)
                        }
                        isAnimating = true
                        Handler().postDelayed({
                            isAnimating = false
                        }, 1000)
                    }
                    // Nothing before this point resets longClickDownTime, so every remaining move
                    // of the gesture ends here.
                    return true
                }
                // During a fade or flip the move is returned unhandled.
                if (isAnimating) return false

                // start and end are the previous and current finger angles around the ring center,
                // from atan2 in the range -180 to 180 degrees.
                var start: Float = Math.toDegrees(
                    atan2(
                        (mLastY - mDiameter / 2f).toDouble(),
                        (mLastX - mDiameter / 2f).toDouble()
                    )
                ).toFloat()
                var end: Float = Math.toDegrees(
                    atan2(
                        (y - mDiameter / 2f).toDouble(),
                        (x - mDiameter / 2f).toDouble()
                    )
                ).toFloat()

                var anglePerMove = 0
                if (getQuadrant(mLastX, mLastY) == 3 && getQuadrant(x, y) == 2)
                //从第三象限移到第二象限时，atan2 的角度跨过了 ±180，需要补偿一圈
                {
                    anglePerMove = 1
                } else if (getQuadrant(mLastX, mLastY) == 2 && getQuadrant(x, y) == 3) {
                    //同第一个条件
                    anglePerMove = -1
                }
                // From 179° to -179° (quadrant 3 to 2), the raw difference of -358 plus 360 gives
                // +2; the reverse move gives 358 - 360 = -2.
                mTmpAngle += (end - start) + 360 * anglePerMove
                mTmpAngleTemp += (end - start) + 360 * anglePerMove

                // Only drags outside the center turn the ring. mStartAngle changes on every move,
                // but a layout is requested only after the sweep passes NOCLICK_VALUE, so the
                // first few degrees appear as one jump.
                if (!isInCenter) {
                    //得到角度变化
                    mStartAngle += end - start + 360.0 * anglePerMove


                    //当前的滑动速度
                    velocityTracker!!.run { addMovement(event); computeCurrentVelocity(1000) }
                    // Finger speed in px per second, combined from both axes; ACTION_UP uses it to
                    // decide on a fling.
                    mCurrentVelocity = hypot(
                        velocityTracker!!.xVelocity.toDouble(),
                        velocityTracker!!.yVelocity.toDouble()
                    )

                    //当滑动的跨度超过一定的角度的时候，我们开始滑动
                    if (abs(mTmpAngle) > NOCLICK_VALUE) {
                        // Refreshing this keeps a steady drag out of the long-press branch.
                        longClickDownTime = System.currentTimeMillis()
                        isMove = true
                        // Plays the move sound each time the ring has turned more than 30° since
                        // the last one and stores the stream ID under key 0 so a later press can
                        // stop it; 0 is stored if there is no pool.
                        if (abs(mStartAnglePlay - mStartAngle) > 30) {
                            mStartAnglePlay = mStartAngle
                            soundID[SOUND_MOVE]?.apply {
                                soundID[0] = mSoundPool?.play(this, 1f, 1f, 0, 0, 1f) ?: 0

                            }
                        }

                        //重新布局
                        requestLayout()
                    }
                    isCenterMove = false

                    Log.e("mTemp", mTmpAngle.toString())
                    // Passes the sweep accumulated over this gesture, not the last step.
                    moveAction?.invoke(mTmpAngle)

                    // A full accumulated turn flips the page: past +360 goes forward, past -360
                    // goes back. isAnimating is cleared 2100 ms later, after both 1000 ms flip
                    // halves.
                    if (mTmpAngle > 360) {
                        startAnimation(this, 180f)
                        Handler().postDelayed({
                            isAnimating = false
                        }, 2100)
                        mTmpAngleTemp = 0F
                    }
                    if (mTmpAngle < -360) {
                        startAnimation(this, -180f)
                        Handler().postDelayed({
                            isAnimating = false
                        }, 2100)
                        mTmpAngleTemp = 0F
                    }


                } else {
                    //当触摸到了中心按钮的时候，滑动角度超过了一定角度，则禁止监听中心按钮的触摸事件
                    if (abs(mTmpAngle) > NOCLICK_VALUE) {
                        longClickDownTime = System.currentTimeMillis()
                        isCenterMove = true
                    }
                    requestLayout()
                }

                mLastX = x
                mLastY = y
            }
            MotionEvent.ACTION_UP -> {
                /**
                 * 滑动的时候也要更改
                 */

                isMove = false
                // Clearing isMove and laying out again returns every item to scale 1.
                requestLayout()

                // Recycles the tracker obtained on ACTION_DOWN.
                velocityTracker!!.recycle()

                // A sweep of exactly 0 reports -1.
                if (mTmpAngle > 0) {
                    moveAction?.invoke(1F)
                } else {
                    moveAction?.invoke(-1F)
                }
                //计算，每秒移动多少度
                var anglePerSecond: Float = mTmpAngle * 1000 / (System.currentTimeMillis() - mDownTime)

                // The average over the whole press, capped at ±900: a 300° sweep in 200 ms gives
                // 1500, which is cut to 900.
                if (abs(anglePerSecond) > 900f) {
                    val sign = (anglePerSecond / abs(anglePerSecond)).toInt()
                    anglePerSecond = (sign * 900).toFloat()
                }


                //判断是否抬手后还需要自动滚动
                if (mCurrentVelocity > 50 && !isFling) {
                    // A fling starts only when the last measured finger speed was above 50 px/s
                    // and no fling is running. Its starting speed is the capped average in
                    // degrees, not the finger speed.
                    mFlingRunnable = AutoFlingRunnable(anglePerSecond)
                    post(mFlingRunnable)

                }
                //如果当前旋转角度超过3,屏蔽点击
                //所以说，在旋转的时候，点击事件是被中间那个消耗了，但是角度小于3，点击事件是在当前的条目中被消耗
                if (abs(mTmpAngle) > NOCLICK_VALUE || isAnimating) return true
            }
        }

        // Events not consumed above go through normal dispatch, which is how taps reach the items
        // and the center.
        return super.dispatchTouchEvent(event)
    }

    /**
     * Turns the ring by anglePerSecond / 30 degrees every 30 ms and divides the speed by 1.1 at
     * each step. From 900 it runs 40 steps, about 1.2 s, turning about 323° in all (30 + 27.3 +
     * 24.8 + …).
     */
    private inner class AutoFlingRunnable(private var anglePerSecond:Float) : Runnable {

        override fun run() {
            // toInt truncates, so 19.9 already counts as below 20. Stopping resets every item's
            // scale to 1 and posts nothing further.
            if (abs(anglePerSecond).toInt() < 20) {
                isFling = false
                //恢复子view的系数
                for (i in 0 until (mAdapter?.count ?: 0)) {
                    val child = getChildAt(i)
                    if (child.visibility == GONE) continue
                    val ll_child = child.findViewById<FrameLayout>(R.id.ll_child)
                    ll_child.pivotY = (child.height).toFloat()
                    ll_child.pivotX = (ll_child.width / 2F)
                    ll_child.run {
                        scaleX = 1F
                        scaleY = 1F
                    }
                }
                return
            }
            isFling = true

            // 不断改变mStartAngle，让其滚动，/30为了避免滚动太快
            mStartAngle += (anglePerSecond / 30).toDouble()
            // 逐渐减小这个值
            anglePerSecond /= 1.1f
            // Posting itself again keeps the loop going; removeCallbacks on the next press ends
            // it.
            postDelayed(this, 30)
            // 重新布局
            requestLayout()
        }
    }

    fun setOnMenuItemClickListener(onMenuItemClickListener: OnMenuItemClickListener?) {
        mOnMenuItemClickListener = onMenuItemClickListener
    }

    /**
     * itemClick receives the clicked view and the FuncBean type of the center or ring item.
     */
    interface OnMenuItemClickListener {
        fun itemClick(view: View?, type: String?)
        fun centerClick(view: View?, type: String?)
    }

    /**
     * 修改中心的View
     */
    fun setCenterView(v: View?) {
        // Only stores the reference and does not add the view as a child. initMenu skips inflating
        // its own center when this is already set.
        centerView = v
    }

    /**
     * radioChildDimen and radioPadding live in the companion, so all instances share them, and
     * each construction overwrites them.
     */
    companion object {
        /**
         * Sweep in degrees beyond which a gesture counts as a drag rather than a tap.
         */
        private const val NOCLICK_VALUE = 3
        private const val SOUND_MOVE = 1//移动音效
        private var radioChildDimen = 0f
        private var radioPadding = 0f
    }

    /**
     * Flips the page with two 1000 ms rotationY halves. It does nothing while a flip is running,
     * or when the flip would go past page 0 or 2. It resets mTmpAngle so the next flip needs
     * another full turn.
     */
    private fun startAnimation(llyt_item: View, degrees: Float) {
        if (isAnimating) {
            return
        }
        val firstFrom: Float
        val firstTo: Float
        val secondFrom: Float
        val secondTo: Float
        if (degrees < 0f) {
            // A backward flip turns 0→90, swaps content while the view is edge-on, then turns
            // 270→360; a forward flip mirrors this with 360→270 and then 90→0.
            if (currentPage == 0) return
            isAnimating = true
            isMove = false
            mTmpAngle = 0F
            currentPage--
            firstFrom = 0F
            firstTo = 90F
            secondFrom = 270F
            secondTo = 360F
        } else {
            if (currentPage == 2) return
            isAnimating = true
            isMove = false
            mTmpAngle = 0F
            currentPage++
            firstFrom = 360F
            firstTo = 270F
            secondFrom = 90F
            secondTo = 0F
        }

        //改变透视点
        val scale = llyt_item.resources.displayMetrics.density
        // A large camera distance, scaled by screen density, keeps the Y rotation from showing
        // strong perspective.
        val cameraDistance:Float = 16000 * scale


        llyt_item.cameraDistance = cameraDistance
        val oa1 = ObjectAnimator.ofFloat(llyt_item, "rotationY", firstFrom, firstTo).setDuration(1000)


        // 第一个动画结束后
        oa1.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)

                // 设置要显示的功能列表
                val count = if(7*currentPage + 7 > funcList.size)funcList.size else 7*currentPage + 7
                currentList = funcList.subList(7*currentPage, count)
                requestLayout()
            }
        })

        //这个是第二个动画
        val oa2 = ObjectAnimator.ofFloat(llyt_item, "rotationY", secondFrom, secondTo).setDuration(1000)


        // The set's interpolator applies to both halves, so each half eases in and out.
        val set = AnimatorSet()
        //执行两个动画
        set.interpolator = AccelerateDecelerateInterpolator()
        set.playSequentially(oa1, oa2)
        set.start()
        // The caller gets the flip direction and a callback that shows the new page.
        rotationAction?.invoke(degrees){
            currentList = funcList.subList(7*currentPage, 7*currentPage+7)
            requestLayout()

        }


        //中间的内容的渐显渐隐动画

        centerView?.animate()?.alpha(0f)?.setDuration(1000)?.setListener(object:AnimatorListenerAdapter(){
            // The center fades out over the first second and back in over the second, matching the
            // two flip halves.
            override fun onAnimationEnd(animation: Animator?) {
                centerView?.animate()?.alpha(1f)?.setDuration(1000)?.setListener(null)
            }
        })
    }

    /**
     * Shorter side of the default display in pixels.
     */
    private fun getDefaultWidth(): Int {
        val wm = context
            .getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val outMetrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(outMetrics)
        return min(outMetrics.widthPixels, outMetrics.heightPixels)
    }

    /**
     * Reads the CircleMenu attributes with defaults of 1/3, 1/3 and 1/12, recycles the TypedArray,
     * and sets all padding to zero.
     */
    init {
        val array: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleMenu)
        radioChildDimen = array.getFloat(R.styleable.CircleMenu_radioChildDimen, 1 / 3f)
        radioCenterDimen = array.getFloat(R.styleable.CircleMenu_radioCenterDimen, 1 / 3f)
        radioPadding = array.getFloat(R.styleable.CircleMenu_radioPadding, 1 / 12f)
        array.recycle()
        setPadding(0, 0, 0, 0)

    }
}
