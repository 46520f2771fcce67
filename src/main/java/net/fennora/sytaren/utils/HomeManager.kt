/*
 * Process-wide singleton that pushes the clock time, formatted as HH:mm, and the battery state to
 * its registered listeners. init creates the time format, starts a timer aligned to the minute and
 * registers a battery receiver. That receiver caches the charging flag and level, then sends them
 * to every listener. destroy stops the timer and unregisters the receiver with the same context.
 * registerHomeListener formats the time through timeFormat!!, so init must have run before any
 * listener is registered.
 */
package net.fennora.sytaren.utils

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

class HomeManager {

    interface HomeListener {
        fun showTime(time: String)
        fun showBattery(isCharging: Boolean, batteryLevel: Int)
    }

    private var timeFormat: SimpleDateFormat? = null
    private var timerDisposable:Disposable? = null

    private var batteryReceiver: MyBatteryReceiver?= null
    /**
     * The last battery state is cached so it can be replayed to new listeners. It stays false/0
     * until the first broadcast arrives.
     */
    private var isCharging = false
    private var batteryLevel = 0
    private val tag = "HomeManager"
    /**
     * Each add, remove and contains call is synchronized on the list.
     */
    private val listeners: MutableList<HomeListener> = Collections.synchronizedList(
        ArrayList()
    )

    @SuppressLint("SimpleDateFormat")
    fun init(context: Context?){
        timeFormat = SimpleDateFormat("HH:mm")
        startTimer()

        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current state
        // right after it registers.
        val intentFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        batteryReceiver = MyBatteryReceiver { charging, level ->
            isCharging = charging
            batteryLevel = level
            for (listener in listeners) {
                listener.showBattery(charging, level)
            }
        }
        // The overload that takes a flags argument exists from API 26 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context?.registerReceiver(
                batteryReceiver, intentFilter, Context.RECEIVER_EXPORTED
            )
        } else {
            context?.registerReceiver(batteryReceiver, intentFilter)
        }
    }

    fun destroy(context: Context?){
        timerDisposable?.let {
            if (!it.isDisposed){
                it.dispose()
            }
            timerDisposable = null
        }

        // runCatching swallows any exception from unregisterReceiver. In that case the field is
        // not cleared, because the null assignment follows the call.
        synchronized(this){
            kotlin.runCatching {
                L.d(tag,"unRegisterBatteryStatus")
                batteryReceiver?.let {
                    context?.unregisterReceiver(it)
                    batteryReceiver = null
                }
            }
        }
    }

    fun startTimer(){
        // Disposes any running timer first, so repeated calls never leave two timers emitting.
        timerDisposable?.let {
            if (!it.isDisposed){
                it.dispose()
            }
            timerDisposable = null
        }
        // 每分钟开始输出当前时间
        val now = Calendar.getInstance(Locale.CHINA)
        now.time = Date()
        // The first tick comes at the next minute boundary. At 10:15:42 the second is 42, so the
        // first emission is 18 s later at 10:16:00, then one every 60 s. At second 0 the delay is
        // a full 60 s.
        val second = now[Calendar.SECOND]
        val schedulersNewThread = Schedulers.newThread()
        timerDisposable = Observable.interval((60 - second).toLong(), 60, TimeUnit.SECONDS, schedulersNewThread)
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn {
                null
            }.subscribe {
                for (listener in listeners) {
                    listener.showTime(timeFormat!!.format(Date()))
                }
            }
    }

    fun registerHomeListener(homeListener: HomeListener) {
        // A listener that is already present is not added twice.
        if (!listeners.contains(homeListener)) {
            listeners.add(homeListener)
        }
        // The current time and battery state are replayed to every listener, not only the new one.
        for (listener in listeners) {
            listener.showTime(timeFormat!!.format(Date()))
            listener.showBattery(isCharging, batteryLevel)
        }
    }

    fun unRegisterHomeListener(homeListener: HomeListener) {
        if (listeners.contains(homeListener)) {
            listeners.remove(homeListener)
        }
    }

    class MyBatteryReceiver(private val action: (isCharge: Boolean, batteryLeve: Int) -> Unit) :
        BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            // The level becomes a percentage of scale. Level 45 with scale 50 gives 90, and a
            // scale of 0 gives 0, which avoids dividing by zero.
            val level = intent?.getIntExtra("level", 0)
            val scale = intent?.getIntExtra("scale", 0)
            val batteryLeve = if (scale == 0) {
                0
            } else {
                (level!! * 1.0f / scale!! * 100).toInt()
            }
            val status = intent.getIntExtra(
                BatteryManager.EXTRA_STATUS,
                BatteryManager.BATTERY_STATUS_UNKNOWN
            )
            // FULL reports charging with 100 whatever the level. Any other status, such as
            // UNKNOWN, calls nothing, so the cached state is unchanged.
            when (status) {
                BatteryManager.BATTERY_STATUS_CHARGING -> action(
                    true,
                    batteryLeve
                )
                BatteryManager.BATTERY_STATUS_DISCHARGING, BatteryManager.BATTERY_STATUS_NOT_CHARGING -> action(
                    false,
                    batteryLeve
                )
                BatteryManager.BATTERY_STATUS_FULL -> action(true, 100)
            }
        }
    }

    companion object {
        @Volatile
        private var instance: HomeManager? = null

        fun getInstance(): HomeManager {
            if (instance == null) {
                synchronized(HomeManager::class.java) {
                    if (instance == null) instance = HomeManager()
                }
            }
            return instance!!
        }

    }
}
