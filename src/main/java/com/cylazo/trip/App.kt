/*
 * Application class that starts process-wide services and holds the user, location and parameter
 * values that screens share through its companion. attachBaseContext installs multidex and Beta's
 * Tinker support before onCreate runs. onCreate then records instance, registers the upgrade
 * listener, and initializes logging, the app initializer and the other SDKs. An upgrade with a
 * non-null strategy posts a sticky TypeHolder(1), so a subscriber that registers later still
 * receives it.
 */
package com.cylazo.trip

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import androidx.multidex.MultiDex
import app.config.ApiEndpoints
import app.events.TypeHolder
import com.amap.api.location.AMapLocation
import com.sylelin.library.app.BaseApplication
import com.mob.MobSDK
import com.sobot.chat.SobotApi
import com.tencent.bugly.Bugly
import com.tencent.bugly.beta.Beta
import com.tencent.bugly.beta.UpgradeInfo
import com.tencent.bugly.beta.upgrade.UpgradeListener
import com.cylazo.trip.model.AppParam
import com.cylazo.trip.model.UserInfo
import com.cylazo.trip.utils.UserCache
import logging.Logger
import setup.AppInitializer
import kotlin.properties.Delegates
import org.greenrobot.eventbus.EventBus

@SuppressLint("Registered")
class App : BaseApplication() {
    companion object {
        var userInfo: UserInfo? = null
        var appParam: AppParam? = null
        var adcode: String? = null
        var mLocation: Location? = null
        var aMapLocation: AMapLocation? = null
        var instance: App by Delegates.notNull()
        /**
         * Sets the in-memory user and hands the same value to UserCache under userInfoKey. Passing
         * null clears the in-memory user. It reads instance, which Delegates.notNull rejects until
         * onCreate has set it.
         */
        fun saveUserInfo(user: UserInfo?) {
            userInfo = user
            UserCache.saveObject(instance, ApiEndpoints.userInfoKey, user)
        }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        appupdate()
        Logger.init()
        AppInitializer.initialize(this, "trip")
        Bugly.init(applicationContext, "YOUR_BUGLY_APP_ID", false)
        SobotApi.initSobotSDK(this, "YOUR_SOBOT_APP_KEY", "")
        MobSDK.init(this)
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
        Beta.installTinker()
    }

    private fun appupdate() {
        Beta.upgradeListener = UpgradeNotifier
    }

    private object UpgradeNotifier : UpgradeListener {
        override fun onUpgrade(ret: Int, strategy: UpgradeInfo?, isManualUpgrade: Boolean, isSilence: Boolean) {
            if (strategy != null) {
                Logger.log("有新版本")
                EventBus.getDefault().postSticky(TypeHolder(1))
            }
        }
    }
}
