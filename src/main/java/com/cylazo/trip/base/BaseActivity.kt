/*
 * Base class for the app's screens. It copies the signed-in UserInfo between App.userInfo and the
 * saved-instance Bundle. It registers with the default EventBus in onCreate, and in onDestroy it
 * unregisters and cancels OkGo requests tagged with the activity. While registered, a
 * MessageHolder event shows an alert, guarded by dialogShowing, that opens LoginActivity. The
 * helpers build a Toolbar title bar, set status bar window flags, clear the session and look up
 * views through a lazily built id-to-View cache, which initTitleBar also uses for tv_title.
 */
package com.cylazo.trip.base

import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.lzy.okgo.OkGo
import com.sylelin.library.base.MyBaseActivity
import com.cylazo.trip.App
import com.cylazo.trip.R
import com.cylazo.trip.activity.LoginActivity
import com.cylazo.trip.model.UserInfo
import com.cylazo.trip.utils.LoadingDialogUtils
import com.cylazo.trip.utils.loadDrawable

import app.config.ApiEndpoints

import app.events.MessageHolder

import manager.AppManager

import cache.DiskCache

import launcher.ActivityLauncher

import java.util.HashMap

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.alert

abstract class BaseActivity : MyBaseActivity() {
    /**
     * Created on the first findViewByIdCached call, it maps a view id to whatever findViewById
     * returned for it, including null.
     */
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Set true once onSessionExpired opens its alert, so later events show no second dialog while
     * it stays true.
     */
    var dialogShowing = false
    /**
     * Holds the alert that onSessionExpired opened.
     */
    var currentDialog: DialogInterface? = null

    /**
     * The right-hand text shows only when rightText is non-empty, and rl_right only when drawable
     * is non-null. The dot shows only when showDot is true; null counts as false.
     */
    fun initTitleBar(toolbar: Toolbar, isShowBack: Boolean = false, title: String = "", rightText: String = "", drawable: Drawable? = null, showDot: Boolean? = false) {
        // Clears the toolbar's built-in title, because the text is shown in tv_title instead.
        toolbar.title = ""
        // The lookup goes through the activity's view cache, so tv_title is found in the whole
        // layout rather than inside toolbar; if the view is absent, the cast throws.
        var tv_title = findViewByIdCached(R.id.tv_title) as TextView
        tv_title.text = title

        // Once the toolbar is the action bar, a tap on its navigation icon arrives in
        // onOptionsItemSelected as android.R.id.home.
        setSupportActionBar(toolbar)

        if (isShowBack) {
            toolbar.navigationIcon = loadDrawable(R.drawable.common_title_bar_back)
        }
        val tvRight = toolbar.findViewById<TextView>(R.id.tv_right)
        if (rightText.isNotEmpty()) {
            tvRight.text = rightText
            tvRight.visibility = View.VISIBLE
        } else {
            tvRight.visibility = View.GONE
        }
        val imgRight = toolbar.findViewById<ImageView>(R.id.img_right)

        val rlRight = toolbar.findViewById<RelativeLayout>(R.id.rl_right)

        // imgRight is only ever made visible here; with a null drawable only rl_right is hidden,
        // and imgRight keeps its earlier visibility.
        if (drawable != null) {
            imgRight.setImageDrawable(drawable)
            rlRight.visibility = View.VISIBLE
            imgRight.visibility = View.VISIBLE
        } else {
            rlRight.visibility = View.GONE
        }
        val view_dot = toolbar.findViewById<View>(R.id.view_dot)

        if (showDot != null && showDot) {
            view_dot.visibility = View.VISIBLE
        } else {
            view_dot.visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The UserInfo written by onSaveInstanceState is copied back into App.userInfo; a missing
        // or null entry leaves App.userInfo unchanged.
        if (savedInstanceState != null) {
            if (savedInstanceState.get(ApiEndpoints.userInfoKey) != null) {
                val userInfo = savedInstanceState.get(ApiEndpoints.userInfoKey) as UserInfo?
                if (userInfo != null) {
                    App.userInfo = userInfo
                }
            }
        }
        // Registration is undone in onDestroy, so events reach this activity only between onCreate
        // and onDestroy.
        EventBus.getDefault().register(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The entry is saved only while a user is set, so after logout a restore finds no key.
        if (App.userInfo != null) {
            outState.putSerializable(ApiEndpoints.userInfoKey, App.userInfo)
        }
    }

    /**
     * The home item calls onBackPressed, yet the item is still passed to the superclass, and its
     * result is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Runs on the main thread for every posted MessageHolder; each registered activity receives
     * the event and checks its own dialogShowing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSessionExpired(event: MessageHolder) {
        if (!dialogShowing) {
            LoadingDialogUtils.dismiss(this)
            dialogShowing = true
            currentDialog = alert {
                title = "系统提示"
                message = event.message
                positiveButton("确定") {
                    // The positive button starts LoginActivity with no extras and dismisses the
                    // dialog; this activity is not finished here.
                    ActivityLauncher.startActivity(this@BaseActivity, LoginActivity::class.java, arrayOf())
                    it.dismiss()
                }
            }.show()
        }
    }

    /**
     * Passing false does nothing; this method never shows the bar again.
     */
    fun hideActionBar(hide: Boolean) {
        if (hide) {
            if (supportActionBar != null) {
                supportActionBar?.hide()
            }
        }
    }

    /**
     * Clears translucent status and has the window paint a transparent status bar; passing false
     * restores no flags.
     */
    fun setStatusBarTransparent(transparent: Boolean) {
        if (transparent) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = resources.getColor(android.R.color.transparent)
        }
    }

    /**
     * Works like setStatusBarTransparent, but it makes the navigation bar translucent instead of
     * adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS.
     */
    fun setStatusBarDrawsBackground(drawsBackground: Boolean) {
        if (drawsBackground) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            window.statusBarColor = resources.getColor(android.R.color.transparent)
        }
    }

    fun setTranslucentStatusBar(translucent: Boolean) {
        if (translucent) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels only the pending OkGo requests whose tag is this activity.
        OkGo.getInstance().cancelTag(this)
        EventBus.getDefault().unregister(this)
    }

    fun resetAppState() {
        AppManager.getInstance().resetState()
    }

    /**
     * Clears the session in memory and the disk-cache entry under userInfoKey, then resets
     * AppManager state; it does not navigate anywhere.
     */
    fun logout() {
        App.userInfo = null
        DiskCache.get(App.instance).remove(ApiEndpoints.userInfoKey)
        resetAppState()
    }

    open fun clearViewCache() {
        if (null != viewCache) {
            viewCache!!.clear()
        }
    }

    /**
     * The first lookup of an id calls findViewById and stores the result. A stored null counts as
     * uncached, so the next call searches again. Entries are kept until clearViewCache runs.
     */
    open fun findViewByIdCached(id: Int): View? {
        if (null == viewCache) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (null == view) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }
}
