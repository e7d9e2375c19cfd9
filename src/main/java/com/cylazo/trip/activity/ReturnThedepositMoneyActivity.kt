/*
 * Shows the deposit refund screen: one button leaves, and the other submits a refund request with
 * -1 and empty strings as its arguments. The submit response decides the next step. Code 0 opens a
 * dialog whose progress action fetches the refund info and forwards to a progress or manual-refund
 * screen, while code 1 goes straight to the manual-refund screen. Each forward finishes this
 * activity.
 */
package com.cylazo.trip.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.request2.TripApi
import com.lzy.okgo.model.Response
import com.sylelin.library.base.HttpResult
import com.cylazo.trip.R
import com.cylazo.trip.base.BaseActivity
import com.cylazo.trip.model.ReturnDepositInfoBean
import com.cylazo.trip.utils.JsonCallback
import com.cylazo.trip.widget.ReturnDepositDialog
import launcher.ActivityLauncher

class ReturnThedepositMoneyActivity : BaseActivity() {

    /**
     * Holds the callback of the most recent submit tap so onDestroy can clear its context. Each
     * tap replaces it.
     */
    private var submitCallback: JsonCallback<HttpResult<String>>? = null

    override fun initView() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initTitleBar(toolbar, true, "退押金")
        findViewById<TextView>(R.id.tv_stay_behind).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // A new callback is built on each tap, with canShow set to true.
                submitCallback = SubmitCallback(this@ReturnThedepositMoneyActivity, true)
                TripApi().returnDeposit(this@ReturnThedepositMoneyActivity,
                    -1,"","","","","",submitCallback)
            }
        })
    }

	/**
	 * Called only from the success dialog's progress action. A returnstate of 5 sends the user to
	 * the manual refund screen; any other state opens the progress screen with the whole bean in
	 * the key_returndeposit extra. Either way this screen closes, while a nonzero code or null
	 * data leaves it open.
	 */
	private fun loadDepositInfo(){
		TripApi().getReturnDepositInfo(this@ReturnThedepositMoneyActivity,
			object : JsonCallback<HttpResult<ReturnDepositInfoBean>>(this){
			override fun onSuccess(response: Response<HttpResult<ReturnDepositInfoBean>>?) {
				super.onSuccess(response)
				if (response?.body() != null) {
					if (response.body().code == 0 && response.body().data != null) {
						val bean = response.body().data
						if(bean.returnstate == 5){
							ActivityLauncher.startActivity(
								this@ReturnThedepositMoneyActivity,
								ManualReturnDepositActivity::class.java, arrayOf())
							finish()
						}else {
							val intent = Intent(
								this@ReturnThedepositMoneyActivity,
								ReturnDepositProgressActivity::class.java
							)
							intent.putExtra("key_returndeposit", bean)
							this@ReturnThedepositMoneyActivity.startActivity(intent)
							this@ReturnThedepositMoneyActivity.finish()
						}
					}
				}
			}
		})
	}

    override fun onDestroy() {
        super.onDestroy()
        // Clears the context of the stored submit callback when the screen is destroyed.
        submitCallback?.setContext(null)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_return_deposit_money
    }

    private inner class SubmitCallback(context: Context, canShow: Boolean) :
        JsonCallback<HttpResult<String>>(context, canShow) {

        override fun onSuccess(response: Response<HttpResult<String>>?) {
            super.onSuccess(response)

            // Code 0 shows the result dialog, whose two actions either load the refund progress or
            // close this screen. A code other than 0 or 1 triggers nothing further here.
            if (response?.body() != null && response.body().code == 0) {
                val dialog = ReturnDepositDialog(this@ReturnThedepositMoneyActivity)
                dialog.listener = object : ReturnDepositDialog.ReturnDepositListener {
                    override fun onCheckProgress() {
                        loadDepositInfo()
                    }

                    override fun onFinish() {
                        finish()
                    }
                }
                dialog.show()
			}else if (response?.body() != null && response.body().code == 1) {
				//转人工退款申请
				ActivityLauncher.startActivity(this@ReturnThedepositMoneyActivity,
					ManualReturnDepositActivity::class.java, arrayOf())
				finish()
			}
        }
    }
}
