/*
 * Collects a phone number, checks it locally and passes it to CheckVerificationActivity with
 * request code 1011, then closes itself when that screen reports RESULT_OK. initView wires the
 * listeners and focuses the phone field with the soft keyboard forced visible. The text watcher
 * keeps the clear button visible only while the field has text. The GPS dialog's single button
 * opens the system GPS settings.
 */
package com.cylazo.trip.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import app.config.ApiEndpoints
import com.cylazo.trip.R
import com.cylazo.trip.base.BaseActivity
import com.cylazo.trip.utils.GpsUtils
import com.cylazo.trip.utils.isPhoneNumber
import launcher.ActivityLauncher

class LoginActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun initView() {

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        initTitleBar(toolbar, true, "")
        // 获取输入框焦点并弹出软键盘
        focusAndShowKeyboard(this, findViewById(R.id.edit_phone))


        // Clearing the text fires the watcher below with empty input, which hides this same
        // button.
        findViewById<ImageView>(R.id.longinA_cancelphone_img).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                val phoneEt: EditText = findViewById(R.id.edit_phone)
                phoneEt.setText(null)
            }

        })
        //监听手机号输入
        findViewById<EditText>(R.id.edit_phone).addTextChangedListener(object : TextWatcher {
            // Visibility follows the current length: empty text hides the clear button, and
            // anything else, including a null sequence, shows it.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                // 输入为空时隐藏清除按钮
                if (s != null && s.length == 0) {
                    val cancelPhoneIv: ImageView = findViewById(R.id.longinA_cancelphone_img)
                    cancelPhoneIv.visibility = View.GONE
                } else {
                    val cancelPhoneIv: ImageView = findViewById(R.id.longinA_cancelphone_img)
                    cancelPhoneIv.visibility = View.VISIBLE
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        //下一步
        findViewById<TextView>(R.id.tv_next).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val phoneED: EditText = findViewById(R.id.edit_phone)
                val phone = phoneED.text.toString()
                // An empty field gets its own message before the format check, so the two errors
                // stay distinct.
                if (phone.length == 0) {
                    val toast = Toast.makeText(this@LoginActivity, "请输入手机号码", Toast.LENGTH_SHORT)
                    toast.show()
                    return
                }

                if (phone.isPhoneNumber()) {
                    // Request code 1011 must match the check in onActivityResult, otherwise this
                    // screen stays open after verification.
                    ActivityLauncher.startForResult(this@LoginActivity, CheckVerificationActivity::class.java, 1011, arrayOf<Pair<String, Any?>>("phone" to phone))

                } else {
                    val toast = Toast.makeText(this@LoginActivity, "请输入正确的手机号码", Toast.LENGTH_SHORT)
                    toast.show()
                }

            }

        })

        //用户协议
        findViewById<TextView>(R.id.tv_user_protocol).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                ActivityLauncher.start(this@LoginActivity, MwebViewActivity::class.java, arrayOf<Pair<String, Any?>>("url" to ApiEndpoints.userProtocolUrl))
            }

        })

    }

    // 获取输入框焦点并弹出软键盘
    fun focusAndShowKeyboard(activity: Activity, editText: EditText) {
        // 请求输入框获取焦点
        editText.isFocusable = true
        // Both focus flags are set before requestFocus, because a view that cannot take focus
        // ignores the request.
        editText.isFocusableInTouchMode = true
        editText.requestFocus()

        // 设置为键盘可见
        activity.window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        )
    }

    //开启定位服务的提示
    fun showGpsDialog() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setMessage("GPS定位服务没有打开,为了提供更好的用车服务请手动打开")
        builder.setTitle("")
        // The negative button is the only one, and its click opens the GPS settings through
        // GpsUtils.
        builder.setNegativeButton("", object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                GpsUtils.openGpsSettings(this@LoginActivity)
            }
        })
        builder.create().show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any other request code, or a cancelled result, keeps this screen open.
        if (requestCode == 1011 && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

}
