/*
 * Tracks each activity in AppManager from onCreate until onDestroy, and fixes the order of setup
 * steps for subclasses.
 */
package com.sylelin.library.base

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import manager.AppManager

/**
 * Sets the content view from getLayoutId(), keeps the activity in AppManager's stack, then runs
 * the hooks in order: initStatusBar(), onCreate2(savedInstanceState) and initView().
 */
abstract class MyBaseActivity : AppCompatActivity() {
    abstract fun getLayoutId(): Int

    open fun initStatusBar() {}

    open fun onCreate2(savedInstanceState: Bundle?) {}

    open fun initView() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppManager.getInstance().addActivity(this)
        setContentView(getLayoutId())
        initStatusBar()
        // Runs after setContentView, so subclasses can look up their views here.
        onCreate2(savedInstanceState)
        initView()
    }

    /** Dark status-bar icons, for light screens. */
    fun setStatusBarDarkFont(dark: Boolean) {
        val flags = window.decorView.systemUiVisibility
        window.decorView.systemUiVisibility = if (dark) {
            // Sets or clears only the light-status-bar bit and keeps every other flag; the bit
            // takes effect from API 23.
            flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        AppManager.getInstance().removeActivity(this)
    }
}
