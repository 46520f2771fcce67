/*
 * A FrameLayout that turns raw touches into long-press, click, delete and add callbacks, and
 * decides whether its children see the touches at all. In normal mode an ACTION_DOWN starts a
 * one-second timer on a main-looper handler. If the timer fires before the finger lifts, runnable
 * marks the gesture as long-pressed and the rest of that gesture is withheld from the children. In
 * edit mode every event is consumed here and only ACTION_UP acts. It becomes an add tap, a
 * delete-corner tap or a plain tap, depending on isAddList and where the finger lifted.
 * downEventState carries the gesture phase between dispatchTouchEvent calls and the handler.
 */
package net.fennora.custom.home.base

import android.content.Context
import android.graphics.Point
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout

import net.fennora.custom.home.LogUtil
import kotlin.math.abs

class InterceptFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? =null): FrameLayout(context, attrs) {
    var isEditMode: Boolean =false
    var time: Long = 0
    /**
     * Delay in milliseconds between ACTION_DOWN and the long-press callback.
     */
    val timeIsLong: Int = 1000
    /**
     * 0 is idle or reset, 1 is down with the timer pending, 2 is long press fired and 3 is
     * released before the timer. Only 1 and 3 let normal-mode events reach the children.
     */
    var downEventState: Int =0
    var containerKey: String = ""
    var isAddList = false//是否是添加的按钮
    /**
     * Set on each edit-mode ACTION_DOWN and compared with the ACTION_UP position to tell an add
     * tap from a drag.
     */
    var starDownPoint = Point()
    var onDeleteClick :(view:InterceptFrameLayout)->Unit ={

    }
    var onLongClickListener:(view:InterceptFrameLayout)->Unit={

    }
    var  onClickListener : (view:InterceptFrameLayout)->Unit  ={

    }
    var  onClickAddListListener : (view:InterceptFrameLayout)->Unit  ={

    }

    /***
     * 处理长按事件
     */
    val mHandler:Handler = object : Handler(Looper.getMainLooper()){
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what ==100) {
                runnable.run()
            }
        }
    }
    var runnable:Runnable = Runnable(){
        Log.i("zmin","普通模式runnable 检测到长按->进入编辑模式")
        downEventState=2
        onLongClickListener.invoke(this@InterceptFrameLayout)
    }
    /**
     * Returning true claims the gesture even when no child consumes ACTION_DOWN, so later events
     * keep arriving here.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        //消费所有触摸事件
        return true
    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        LogUtil.i("zmin","dispatchTouchEvent: "+event?.action+"   isEditMode: "+isEditMode+"  isAddList:"+isAddList+"   downEventState:"+downEventState)

        if (isEditMode) {
            if (event?.action == MotionEvent.ACTION_DOWN){
                starDownPoint.x = event.x.toInt()
                starDownPoint.y = event.y.toInt()
            }
        }
        //如果是编辑模式，并且已经是长按了的状态，那么接下来抬起的时间就不会往下走了
        if (isEditMode&& downEventState==2){
            if (event?.action == MotionEvent.ACTION_UP) {
                downEventState=0
                return true
            }
        }
        if (isEditMode) {
            //编辑模式下处理点击，事件不再往下分发
            if (isAddList) {
                //如果是添加按钮，移动距离不超过阈值时视为点击
                if (event?.action == MotionEvent.ACTION_UP) {
                    val endPoint = Point()
                    endPoint.x =event.x.toInt()
                    endPoint.y = event.y.toInt()
                    // Example: down at (10,10) and up at (13,14) give sqrt(9+16) = 5, which counts
                    // as a tap if it is within the touch slop.
                    val dis = distance(starDownPoint, endPoint)
                    val mTouchSlop = ViewConfiguration.get(context).scaledTouchSlop
                    LogUtil.i(" zmin ","编辑模式  点击了待添加的控件  滑动距离  "+dis +"     边界 "+mTouchSlop)

                    if (dis <= mTouchSlop){
                        onClickAddListListener.invoke(this@InterceptFrameLayout)
                    }
                }
            }else{
                //如果是已有的App
                if (event?.action == MotionEvent.ACTION_UP) {
                    //如果点击的区域在X  控件宽度的0.8  到 1 之间  Y在控件高度的 0 到 0.2之间
                    // 那么点击此处 需要删除
                    if (event.x >= (width * 0.8)  && event.y <= (height * 0.2) ) {
                        LogUtil.i(" zmin ","编辑模式  点击了关闭")
                        onDeleteClick(this@InterceptFrameLayout)
                    }else{
                        LogUtil.i("zmin","编辑模式  短按")
                        onClickListener.invoke(this@InterceptFrameLayout)
                    }
                }
            }
            return true
        } else {
            //如果是其他状态，那么检测是否有长按触发
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    downEventState=1
                    mHandler.sendEmptyMessageDelayed(100, timeIsLong.toLong())
                }
                MotionEvent.ACTION_UP -> {
                    // Lifting before the timer sets state 3, so the check below still passes this
                    // ACTION_UP to the children as a normal click. After a long press the state
                    // stays 2 until the next ACTION_DOWN.
                    if (downEventState == 1) {
                        downEventState=3
                    }
                    mHandler.removeMessages(100)
                }
                MotionEvent.ACTION_CANCEL -> {
                    downEventState=0
                    mHandler.removeMessages(100)
                    return super.dispatchTouchEvent(event)
                }
            }

            // After a long press, state 2 makes ACTION_MOVE and ACTION_UP return true without
            // reaching the children.
            if (downEventState == 1 || downEventState == 3) {
                //按下或未触发长按时的抬起，事件照常分发给子控件
                LogUtil.i("zmin","dispatchTouchEvent 分发  "+downEventState)
                return super.dispatchTouchEvent(event)
            } else {
                //已经是长按之后的事件了，不再分发给子控件
                return  true
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        LogUtil.i("${this::class.java.simpleName}","onDetachedFromWindow")
        //此处移除消息，防止该View 已经移除后还触发runnable
        mHandler.removeCallbacksAndMessages(null)
    }

    /**

     * @param p1

     * @param p2

     * @return  两点间距离

     */
    fun distance(p1: Point, p2: Point): Int {

        val distanceX = abs(p2.x - p1.x)

        val distanceY = abs(p2.y - p1.y)
        // The squares use Int arithmetic, and the root is cut down to a whole number by toInt.
        return Math.sqrt((distanceX * distanceX + distanceY * distanceY).toDouble()).toInt()

    }

}
