/*
 * Unlocks a vehicle over Bluetooth LE while a timer drives a progress bar. initView reads the
 * riding order and checks Bluetooth support and state, then either asks the user to turn Bluetooth
 * on or calls startUnlock directly. startUnlock starts the timer, which posts message 273 to the
 * main-thread handler, then scans, connects to each matching device and writes one encrypted
 * command. A successful write opens RidingInActivity with the order and closes this screen. The
 * end of the scan, a failed connection or a failed write posts 274, which stops the timer and
 * shows a retry message with a back button.
 */
package com.cylazo.trip.activity

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.Toast
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.callback.BleScanCallback
import com.clj.fastble.callback.BleWriteCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.clj.fastble.scan.BleScanRuleConfig
import com.cylazo.trip.R
import com.cylazo.trip.base.BaseActivity
import com.cylazo.trip.model.RidingOrder
import com.cylazo.trip.utils.ByteArrayConverter
import com.cylazo.trip.utils.CipherUtils
import kotlinx.android.synthetic.main.activity_bleunlock_loading.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import java.util.Timer
import java.util.TimerTask

class BLEUnlockLoadingActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_bleunlock_loading
    }

    private val tag = "BLEUnlockLoadingActivit"

    private val serviceUuid = "0783B03E-8535-B5A0-7140-A304D2495CB7"
    private val characteristicUuid = "0783B03E-8535-B5A0-7140-A304D2495CBA"

    /**
     * Percentage from 0 to 100; the timer thread and the write callback write it, and the handler
     * reads it.
     */
    @JvmField var progress = 0
    var timer = Timer()
    var ridingOrder: RidingOrder? = null
    /**
     * Runs every 100 ms once scheduled, so 100 ticks take about 10 s, the same as the scan
     * timeout; the run after progress reaches 100 cancels the timer.
     */
    val progressTask = object : TimerTask() {
        override fun run() {
            if (progress < 100) {
                progress++
                handler.sendEmptyMessage(273)
            } else {
                timer.cancel()
            }
        }

    }

    /**
     * A Handler built without an explicit Looper binds to the thread that constructs the activity,
     * the main thread, so the timer thread's updates reach the views through it.
     */
    val handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            when (msg?.what) {
                // 273 copies progress into the bar and the label; for example, progress 42 shows
                // 开锁中42%.
                273 -> {
                    ble_progress_unlock.progress = progress
                    ble_tv_unlock.text = "开锁中$progress%"
                }
                274 -> {
                    timer.cancel()
                    // Drops queued progress updates so that a late 273 cannot overwrite the
                    // failure text.
                    removeMessages(273)
                    ble_tv_unlock.text = "开锁失败,请重试"
                    ble_btn_back.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun initView() {
        super.initView()
        initTitleBar(toolbar, false)
        // carInfo is optional; when it is absent, ridingOrder stays null and is passed on as null
        // to RidingInActivity.
        if (intent.extras != null) {
            if (intent.extras.get("carInfo") != null) {
                ridingOrder = intent.extras.get("carInfo") as RidingOrder
            }
        }
        // The manager is initialised with the application context before the support and enable
        // checks below use it.
        BleManager.getInstance().init(application)
        if (!BleManager.getInstance().isSupportBle()) {
            Toast.makeText(this, "设备不支持蓝牙", Toast.LENGTH_SHORT).show()
        } else if (!BleManager.getInstance().isBlueEnable()) {
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            // Request code 1 is matched in onActivityResult, which starts the unlock only if the
            // user turned Bluetooth on.
            startActivityForResult(enableBtIntent, 1)
        } else {
            startUnlock()
        }
        ble_btn_back.setOnClickListener(View.OnClickListener {
            finish()
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the progress task so that it no longer posts to the handler after the screen is
        // gone.
        timer.cancel()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                startUnlock()
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(this, "开锁功能需要定位权限辅助,请前往设置授权蓝牙权限", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun startUnlock() {
        //1.设置定时器
        timer.schedule(progressTask, 0, 100)
        // Allows up to 5 reconnects, 100 ms apart, and a 5 s limit for each BLE operation.
        BleManager.getInstance().enableLog(false).setReConnectCount(5, 100L).setOperateTimeout(5000)
        //2.设置扫描规则
        val bleScanRuleConfig = BleScanRuleConfig.Builder()
                .setDeviceName(true, "xbcx-test")
                .setAutoConnect(true)
                .setScanTimeOut(10000)
                .build()
        // Only devices whose name matches are reported; auto-connect is on, and the scan stops
        // after 10 s, which triggers onScanFinished.
        BleManager.getInstance().initScanRule(bleScanRuleConfig)
        BleManager.getInstance().scan(object : BleScanCallback() {
            override fun onScanning(device: BleDevice?) {
                Log.d(tag, "onScanning")
                // Each matching device reported during the scan gets its own connect attempt with
                // the same callbacks.
                BleManager.getInstance().connect(device, object : BleGattCallback() {
                    override fun onStartConnect() {
                        Log.d(tag, "开始连接指定蓝牙设备")
                    }

                    override fun onDisConnected(flag: Boolean, bleDevice: BleDevice?, gatt: BluetoothGatt?, status: Int) {
                        Log.d(tag, "断开连接 ")
                    }

                    override fun onConnectSuccess(bleDevice: BleDevice?, gatt: BluetoothGatt?, status: Int) {
                        Log.d(tag, "连接指定蓝牙成功 连接指定GATT成功 开始读写")
                        // The payload is the command int as big-endian bytes plus one zero
                        // parameter byte, encrypted with the key from CipherUtils.
                        val command = ByteArrayConverter.intToBytesBE(123)
                        val params = byteArrayOf(0)
                        val content = CipherUtils.Cipher.encrypt(CipherUtils.Cipher.getKey(), command, params)
                        BleManager.getInstance().write(bleDevice, serviceUuid, characteristicUuid, content,
                                object : BleWriteCallback() {
                                    override fun onWriteSuccess(current: Int, total: Int, data: ByteArray?) {
                                        Log.d(tag, " 写数据成功1")
                                        // The next screen is started and the link closed before
                                        // the bar is forced to 100 and this activity finishes.
                                        startActivity<RidingInActivity>("ridingOrder" to ridingOrder)
                                        BleManager.getInstance().disconnect(bleDevice)
                                        timer.cancel()
                                        progress = 100
                                        handler.sendEmptyMessage(273)
                                        finish()
                                    }

                                    override fun onWriteFailure(exception: BleException?) {
                                        // Disconnects first to release the device, then lets the
                                        // handler stop the timer and show the retry state.
                                        BleManager.getInstance().disconnect(bleDevice)
                                        handler.sendEmptyMessage(274)
                                        Log.d(tag, "写数据失败 原因:" + exception)
                                    }
                                })
                    }

                    // A failed connection is shown to the user the same way as a failed write,
                    // through 274.
                    override fun onConnectFail(bleDevice: BleDevice?, exception: BleException?) {
                        Log.d(tag, "连接指定蓝牙设备失败")
                        handler.sendEmptyMessage(274)
                    }
                })
            }

            override fun onScanStarted(started: Boolean) {

            }

            override fun onLeScan(device: BleDevice?) {
                super.onLeScan(device)
            }

            override fun onScanFinished(devices: MutableList<BleDevice>?) {
                Log.d(tag, "蓝牙扫描结束")
                // Posted every time the scan ends, including a timeout with no device found.
                handler.sendEmptyMessage(274)
            }
        }
        )
    }

    /**
     * 请求定位权限
     */
    private fun requestLocationPermission() {
        // Asks for fine location at runtime; granting it starts the unlock, and denying it shows a
        // dialog whose button closes the screen.
        com.yanzhenjie.permission.AndPermission.with(this)
                .runtime()
                .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                .onGranted(object : com.yanzhenjie.permission.Action<List<String>> {
                    override fun onAction(permissions: List<String>) {
                        startUnlock()
                    }
                })
                .onDenied(object : com.yanzhenjie.permission.Action<List<String>> {
                    override fun onAction(permissions: List<String>) {
                        alert {
                            title = "提示"
                            message = "开锁功能需要定位权限辅助,请前往设置授权蓝牙权限"
                            positiveButton("确定") {
                                it.dismiss()
                                finish()
                            }
                        }.show()
                    }

                })
                .start()
    }
}
