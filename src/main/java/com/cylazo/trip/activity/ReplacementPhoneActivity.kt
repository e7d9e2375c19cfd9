/*
 * Lets the user change the account's phone number in two steps: first request an SMS verification
 * code for the new number, then submit the current number, the new number and the code. Each click
 * handler checks the input fields, creates a callback, stores it in a field and passes it to a
 * TripApi call. The code callback starts the countdown view only when the result code is 0. The
 * submit callback, on code 0, clears the saved user info, opens the login screen and finishes this
 * activity. onDestroy detaches both callbacks from the activity.
 */
package com.cylazo.trip.activity

import android.content.Context
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import com.lzy.okgo.model.Response
import com.sylelin.library.base.HttpResult
import com.cylazo.trip.App
import com.cylazo.trip.R
import com.cylazo.trip.base.BaseActivity
import com.cylazo.trip.utils.JsonCallback
import com.cylazo.trip.utils.isPhoneNumber
import app.request2.TripApi
import launcher.ActivityLauncher
import kotlinx.android.synthetic.main.activity_replacement_phone.*

class ReplacementPhoneActivity : BaseActivity() {

    // These are fields so that onDestroy can reach the pending callbacks. Each click replaces the
    // earlier instance, so only the latest request of each kind is released.
    var submitCallback: JsonCallback<HttpResult<Any>>? = null
    var codeCallback: JsonCallback<HttpResult<Any>>? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_replacement_phone
    }

    override fun initView() {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        initTitleBar(toolbar, true, "更换手机号码")
        // The SMS code is requested for the number in the new-phone field, the same field that is
        // checked again on submit. An invalid number shows a toast, and no request is sent.
        view_count_down.setOnClickListener {
            val editPhone = findViewById<EditText>(R.id.edit_update_phone)
            val phone = editPhone.text.toString()
            if (!phone.isPhoneNumber()) {
                val toast = Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT)
                toast.show()
                return@setOnClickListener
            }
            codeCallback = CodeCallback(this, true)
            // The third argument, 5, is passed through unchanged to sendSmsCode.
            TripApi().sendSmsCode(this, phone, 5, codeCallback)
        }
        tv_submit.setOnClickListener {
            val editCurrPhone = findViewById<EditText>(R.id.edit_current_phone)
            val currPhone = editCurrPhone.text.toString()
            val editNewPhone = findViewById<EditText>(R.id.edit_update_phone)
            val newPhone = editNewPhone.text.toString()
            val editValidate = findViewById<EditText>(R.id.edit_vertification)
            val validate = editValidate.text.toString()
            // The checks run in this order and stop at the first failure, so an empty field is
            // reported before its format. For example, a 5-character code passes the empty check
            // and then fails the length check. When every check passes, no branch matches and
            // execution falls through to the request.
            when {
                currPhone.isEmpty() -> {
                    val toast = Toast.makeText(this, "请输入原手机号码", Toast.LENGTH_SHORT)
                    toast.show()
                    return@setOnClickListener
                }
                newPhone.isEmpty() -> {
                    val toast = Toast.makeText(this, "请输入需要更换的手机号码", Toast.LENGTH_SHORT)
                    toast.show()
                    return@setOnClickListener
                }
                !currPhone.isPhoneNumber() -> {
                    val toast = Toast.makeText(this, "请输入正确的原手机号码", Toast.LENGTH_SHORT)
                    toast.show()
                    return@setOnClickListener
                }
                !newPhone.isPhoneNumber() -> {
                    val toast = Toast.makeText(this, "请输入正确的需要更换的手机号码", Toast.LENGTH_SHORT)
                    toast.show()
                    return@setOnClickListener
                }
                validate.isEmpty() -> {
                    val toast = Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT)
                    toast.show()
                    return@setOnClickListener
                }
                validate.length != 6 -> {
                    val toast = Toast.makeText(this, "请输入6位数的验证码", Toast.LENGTH_SHORT)
                    toast.show()
                    return@setOnClickListener
                }
            }
            submitCallback = SubmitCallback(this, true)
            val tripApi: TripApi = TripApi()
            tripApi.changeAccount(this, currPhone, newPhone, validate, submitCallback)
        }
    }

    private inner class SubmitCallback(context: Context?, canShow: Boolean) : JsonCallback<HttpResult<Any>>(context, canShow) {
        override fun onSuccess(response: Response<HttpResult<Any>>?) {
            super.onSuccess(response)
            val result = response?.body()
            if (result != null) {
                // Only code 0 is handled. A null body or any other code leaves the screen as it
                // is, with no toast from this method.
                if (result.code == 0) {
                    val toast = Toast.makeText(this@ReplacementPhoneActivity, "修改成功", Toast.LENGTH_SHORT)
                    toast.show()
                    // The saved user info is cleared before the login screen starts, so the user
                    // stored before the change is not reused.
                    App.saveUserInfo(null)
                    ActivityLauncher.startActivity(this@ReplacementPhoneActivity, LoginActivity::class.java, arrayOf())
                    finish()
                }
            }
        }
    }

    private inner class CodeCallback(context: Context?, canShow: Boolean) : JsonCallback<HttpResult<Any>>(context, canShow) {
        override fun onSuccess(response: Response<HttpResult<Any>>?) {
            super.onSuccess(response)
            val result: HttpResult<Any>? = response?.body()
            // A null body is treated as a failure, the same as a nonzero code.
            if (result == null || result.code != 0) {
                val toast = Toast.makeText(this@ReplacementPhoneActivity, "获取验证码失败", Toast.LENGTH_SHORT)
                toast.show()
            } else {
                // The countdown is tied to a send the server confirmed, not to the tap itself.
                view_count_down.startCountdown()
                val toast = Toast.makeText(this@ReplacementPhoneActivity, "获取验证码成功", Toast.LENGTH_SHORT)
                toast.show()
            }
        }
    }

    override fun onDestroy() {
        view_count_down.onFinishTemporaryDetach()
        super.onDestroy()
        // Release the activity held by pending request callbacks
        if (submitCallback != null) {
            submitCallback?.setContext(null)
        }
        if (codeCallback != null) {
            codeCallback?.setContext(null)
        }
    }
}
