package com.cylazo.trip

import android.content.Context
import android.os.Handler
import android.os.Message
import app.dialog.CommonDialog
import com.lzy.okgo.model.Response
import com.sylelin.library.base.HttpResult
import com.cylazo.trip.activity.RechargeActivity
import com.cylazo.trip.activity.ScanResultActivity
import com.cylazo.trip.base.BaseActivity
import com.cylazo.trip.model.RidingOrder
import com.cylazo.trip.utils.JsonCallback
import com.cylazo.trip.widget.NoBalanceDialog
import com.yanzhenjie.permission.Action
import launcher.ActivityLauncher

class MainActivity : BaseActivity() {

    /**
     * Code 0 opens the scan result with the order, and 704 or 705 offers a recharge. Any other
     * code, or a null body, does nothing here.
     */
    class RidingOrderCallback(context: Context, showDialog: Boolean, activity: MainActivity, extra: String?) : JsonCallback<HttpResult<RidingOrder>>(context, showDialog) {
        private val activity: MainActivity = activity
        private val extra: String? = extra
        override fun onSuccess(response: Response<HttpResult<RidingOrder>>?) {
            super.onSuccess(response)
            if (response?.body() != null && response.body().code == 0) {
                val ridingOrder: RidingOrder = response.body().data
                ActivityLauncher.startActivity(activity, ScanResultActivity::class.java,
                        "carInfo" to ridingOrder)
                return
            }
            if (response?.body() != null && (response.body().code == 704 || response.body().code == 705)) {
                // The response can arrive after the activity is gone, and showing a dialog on a
                // destroyed activity would fail.
                if (activity.isDestroyed) return
                val dialog = NoBalanceDialog(activity)
                dialog.setListener(object : NoBalanceDialog.NoBalanceListener {
                    override fun onConfirm() {
                        dialog.dismiss()
                        ActivityLauncher.startActivity(activity, RechargeActivity::class.java)
                    }

                    override fun onCancel() {
                        dialog.dismiss()

                    }
                })
                dialog.show()
                return
            }
        }

    }

    // 忽略权限申请
    private object IgnoreAction : Action<List<String?>?> {
        override fun onAction(data: List<String?>?) {}
    }

    class DismissCallback(private val dialog: CommonDialog) : CommonDialog.DialogListener {
        override fun onConfirm() {
            dialog.dismiss()
        }

        override fun onCancel() {}
    }

    /**
     * Handler() binds to the Looper of the constructing thread, so that thread must have one.
     */
    class MainHandler : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
        }
    }

}
