/*
 * Shows an unlock screen that animates a progress bar while asking the server to open the lock for
 * the RidingOrder passed in as carInfo. A Timer thread raises progress every 100 ms and posts
 * 0x111 messages, which the main-thread progressHandler draws. The server's reply code decides
 * what happens next. Code 0 opens RidingInActivity. Code 2 schedules a status poll 2 s later
 * through handler and retryRunnable, using the returned command id. Code -1 stops the ticks and
 * shows the failure text and the back button. onDestroy cancels the timer and any pending poll.
 */
package com.cylazo.trip.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import app.request2.TripApi
import com.lzy.okgo.model.Response
import com.sylelin.library.base.HttpResult
import com.cylazo.trip.R
import com.cylazo.trip.base.BaseActivity
import com.cylazo.trip.model.GetUserCmdBean
import com.cylazo.trip.model.RidingOrder
import com.cylazo.trip.utils.JsonCallback
import java.util.Timer
import java.util.TimerTask

class UnlockLodingActivity : BaseActivity() {
    var unlocking = false
    //进度信息
    @JvmField var progress = 0

    //定义一个计时器
    var timer = Timer()

    //订单信息
    var ridingOrder : RidingOrder? = null

    //任务
    val timerTask = object : TimerTask() {
        // Runs on the Timer's own thread every 100 ms, starting at once, so progress reaches 100
        // after 100 ticks, about 10 s. Views are updated through a message to progressHandler
        // rather than touched from this thread.
        override fun run() {
            if (progress < 100){
                progress += 1
                progressHandler.sendEmptyMessage(0x111)

            }else{
                // At 100 the task and the timer both stop, which ends the background thread. A
                // reply that cancels the timer earlier ends the ticks the same way.
                cancel()
                timer.cancel()
            }
        }
    }

    /**
     * Stops the ticks and the pending poll so no more progress messages or polls are posted once
     * the activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        timerTask.cancel()
        timer.cancel()
        handler.removeCallbacks(retryRunnable)
    }

    //开锁指令id
    private var commandId = ""
    /**
     * Created on the main thread during construction, so retryRunnable runs on that thread.
     */
    val handler : Handler = Handler()
    //再次查询开锁结果
    val retryRunnable = object : Runnable {
        // Reads commandId when it runs, so it polls with the id stored by the latest pending reply
        // from sendOpenLock.
        override fun run() {
            requestUnlock(commandId)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_unlock_loding
    }

    override fun initView() {
        var toolBar = findViewById<Toolbar>(R.id.toolbar)
        initTitleBar(toolBar,false)
        findViewById<Button>(R.id.btn_back).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
        //获取参数
        startUnlock()
    }

    /**
     * Schedules the ticks before checking the extras, so the bar animates even without a carInfo
     * extra; in that case no request is sent. With carInfo, the order is kept in ridingOrder so it
     * can be passed on to RidingInActivity.
     */
    @SuppressLint("HandlerLeak")
    private fun startUnlock() {
        timer.schedule(timerTask, 0, 100)
        if (intent.extras == null) {
            return
        }

        var carInfo = intent.extras.get("carInfo")
        if (carInfo == null) {
            return
        }

        ridingOrder = intent.extras.get("carInfo") as RidingOrder
        val api = TripApi()
        api.sendOpenLock(this, 0, ridingOrder?.orderno, object : JsonCallback<HttpResult<GetUserCmdBean>>(this) {
            override fun onSuccess(response: Response<HttpResult<GetUserCmdBean>>?) {
                super.onSuccess(response)
                response?.body()?.let {
                    // Reply codes: 0 means unlocked and moves to RidingInActivity with the order
                    // and key_fromunlock set to true. 2 means pending and stores the command id
                    // for a poll in 2 s. -1 means failed. Any other code only shows the back
                    // button, and the ticks keep running.
                    when (it.code) {
                        0 -> {
                            Toast.makeText(this@UnlockLodingActivity, "开锁成功", Toast.LENGTH_SHORT).show()
                            findViewById<ProgressBar>(R.id.progress_unlock).progress = 100
                            timer.cancel()

                            val intent = Intent(this@UnlockLodingActivity, RidingInActivity::class.java).apply {
                                putExtra("ridingOrder", ridingOrder)
                                putExtra("key_fromunlock", true)
                            }
                            startActivity(intent)
                            finish()
                        }
                        2 -> {
                            commandId = it.data.id
                            handler.postDelayed(retryRunnable, 2000)
                        }
                        -1 -> {
                            Toast.makeText(this@UnlockLodingActivity, "开锁失败", Toast.LENGTH_SHORT).show()
                            findViewById<TextView>(R.id.tv_unlock).text = "开锁失败"
                            findViewById<ProgressBar>(R.id.progress_unlock).progress = 100
                            findViewById<TextView>(R.id.tv_unlock).text = "开锁中${100}%"
                            findViewById<Button>(R.id.btn_back).visibility = View.VISIBLE
                        }
                        else -> {
                            findViewById<Button>(R.id.btn_back).visibility = View.VISIBLE
                        }
                    }
                }

                // For code -1 this runs after the when: it stops the ticks and drops queued 0x111
                // messages so none overwrite the result. It also leaves the label as 开锁失败 instead
                // of the 开锁中100% text set just above.
                if (response?.body()?.code == -1) {
                    timer.cancel()
                    progressHandler.removeMessages(0x111)
                    findViewById<TextView>(R.id.tv_unlock).text = "开锁失败"
                    findViewById<ProgressBar>(R.id.progress_unlock).progress = 100
                    findViewById<Button>(R.id.btn_back).visibility = View.VISIBLE
                }
            }
        })
    }

    /**
     * Polls the status of the given command id and reads the body only for its code. Codes are
     * handled like the open-lock reply, except that pending keeps the stored commandId.
     */
    private fun requestUnlock(id: String) {
        val api = TripApi()
        api.getUserCmd(this, id, object : JsonCallback<HttpResult<Any>>(this) {
            override fun onSuccess(response: Response<HttpResult<Any>>?) {
                super.onSuccess(response)
                response?.body()?.let {
                    when (it.code) {
                        0 -> {
                            Toast.makeText(this@UnlockLodingActivity, "开锁成功", Toast.LENGTH_SHORT).show()
                            findViewById<ProgressBar>(R.id.progress_unlock).progress = 100
                            timer.cancel()

                            val intent = Intent(this@UnlockLodingActivity, RidingInActivity::class.java).apply {
                                putExtra("ridingOrder", ridingOrder)
                                putExtra("key_fromunlock", true)
                            }
                            startActivity(intent)
                            finish()
                        }
                        2 -> {
                            // Each pending reply schedules one more poll with the same commandId,
                            // so polling repeats every 2 s until another code arrives or onDestroy
                            // removes the poll.
                            handler.postDelayed(retryRunnable, 2000)
                        }
                        -1 -> {
                            Toast.makeText(this@UnlockLodingActivity, "开锁失败", Toast.LENGTH_SHORT).show()
                            findViewById<TextView>(R.id.tv_unlock).text = "开锁失败"
                            findViewById<ProgressBar>(R.id.progress_unlock).progress = 100
                            findViewById<Button>(R.id.btn_back).visibility = View.VISIBLE
                        }
                        else -> {
                            findViewById<Button>(R.id.btn_back).visibility = View.VISIBLE
                        }
                    }
                }

                // Same cleanup as after the open-lock reply: with the timer and queued ticks
                // stopped, the failure text stays on screen.
                if (response?.body()?.code == -1) {
                    timer.cancel()
                    progressHandler.removeMessages(0x111)
                    findViewById<TextView>(R.id.tv_unlock).text = "开锁失败"
                    findViewById<ProgressBar>(R.id.progress_unlock).progress = 100
                    findViewById<Button>(R.id.btn_back).visibility = View.VISIBLE
                }
            }
        })
    }

    //0x111：刷新开锁进度
    @SuppressLint("HandlerLeak")
    val progressHandler = object : Handler() {
        // Runs on the main thread and reads progress when the message is handled, so it shows the
        // current value, not the value at send time. timerTask refers to this field; both are set
        // during construction, before initView schedules any tick.
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg?.what == 0x111) {
                findViewById<ProgressBar>(R.id.progress_unlock).progress = progress
                findViewById<TextView>(R.id.tv_unlock).text = "开锁中${progress}%"
            }
        }
    }

}
