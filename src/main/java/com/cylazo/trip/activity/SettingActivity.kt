/*
 * Settings screen that shows the app version and image cache size and wires rows to about, cache
 * clearing, logout, upgrade check and the privacy-policy web page. Logout clears the in-memory
 * user and deposit flag, wipes cached user data, opens login and finishes this screen. It also
 * handles TypeHolder EventBus events at priority 2, consuming each one and showing EventTipDialog
 * when the type is 1.
 */
package com.cylazo.trip.activity

import android.annotation.SuppressLint
import android.view.View
import com.tencent.bugly.beta.Beta
import com.cylazo.trip.App
import com.cylazo.trip.R
import com.cylazo.trip.depositFlag
import com.cylazo.trip.base.BaseActivity
import com.cylazo.trip.utils.ImageCacheManager
import com.cylazo.trip.utils.LoadingDialogUtils
import com.cylazo.trip.utils.getAppVersionName
import com.cylazo.trip.widget.EventTipDialog
import app.config.ApiEndpoints
import app.events.TypeHolder
import kotlinx.android.synthetic.main.activity_setting.*
import launcher.ActivityLauncher
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SettingActivity : BaseActivity() {
    @SuppressLint("SetTextI18n")
    override fun initView() {
        initTitleBar(toolbar, true, "设置")
        tv_about.setOnClickListener {
            ActivityLauncher.start(this, AboutActivity::class.java)
        }
        tv_version.text = "v${getAppVersionName(this)}"
        tv_cache_size.text = ImageCacheManager.getInstance().formattedCacheSize
        rl_clear_cache.setOnClickListener {
            ImageCacheManager.getInstance().clearImageCache()
            // The label is set to a fixed zero instead of reading formattedCacheSize again after
            // clearing.
            tv_cache_size.text = "0.0M"
        }
        tv_login_out.setOnClickListener {
            // Session state is cleared before LoginActivity starts, and finish() closes this
            // settings screen.
            App.userInfo = null
            depositFlag = false
            LoadingDialogUtils.clearUserCache(this)
            ActivityLauncher.start(this, LoginActivity::class.java)
            finish()
        }
        rl_update.setOnClickListener(CheckUpdateClickListener)
        tv_legal_provisions.setOnClickListener {
            ActivityLauncher.start(this, MwebViewActivity::class.java,
                    "url" to ApiEndpoints.privacyPolicyUrl)
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    /**
     * A singleton object with no state, so it keeps no reference to the activity.
     */
    private object CheckUpdateClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            Beta.checkUpgrade()
        }
    }

    /**
     * 接受EventBus
     */
    @Subscribe(priority = 2, threadMode = ThreadMode.POSTING)
    fun onMessageEvent(event: TypeHolder) {
        // Cancelling is only allowed with ThreadMode.POSTING; it stops lower-priority subscribers
        // from getting this event, whatever its type.
        EventBus.getDefault().cancelEventDelivery(event)
        if (event.type == 1) {
            EventTipDialog.show(this)
        }
    }

}
