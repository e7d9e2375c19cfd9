/*
 * Shows the page at adData's activityurl in a full-size web view inside a dialog, with a close
 * button and a JavaScript bridge. onCreate attaches an AgentWeb to the layout's LinearLayout,
 * loads the URL, clears the web cache, widens the page to fit and registers the bridge. Both ways
 * of closing destroy the AgentWeb. The context passed in must be an AppCompatActivity, because it
 * is cast both to Activity and to AppCompatActivity.
 */
package com.cylazo.trip.widget

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import app.web.JsBridge
import com.just.agentweb.AgentWeb
import com.just.agentweb.AgentWebUIControllerImplBase
import com.cylazo.trip.R
import com.cylazo.trip.model.ADListBean
import com.cylazo.trip.utils.AgentWebSetting

/**
 * 广告弹窗
 */
class AdDialog(context: Context,themeResId:Int,adData:ADListBean) : Dialog(context,R.style.ADDialogTheme) {

    var hostContext: Context? = context
    var adData:ADListBean? = adData
    lateinit var mAgentWeb: AgentWeb

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.view_addialog_bg)
        Log.d("test111","url=" +"1"+adData?.activityurl)
        // Touches outside do not dismiss the dialog, so it ends only through the close button or
        // the back key, and both of these destroy the web view.
        this.setCanceledOnTouchOutside(false)
        // The back key cancels the dialog; its web view goes with it, as with the close button.
        this.setOnCancelListener { mAgentWeb.destroy() }

        val closeBtn: ImageView = findViewById(R.id.view_addialog_close_btn)
        closeBtn.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // mAgentWeb is assigned later in onCreate, but this listener only runs after
                // onCreate has finished, so the lateinit field is set by the time it is read.
                mAgentWeb.destroy()
                dismiss()
            }
        })
        val webViewClient = AdWebViewClient()

        // The cast throws ClassCastException when the dialog is built with a context that is not
        // an Activity, and the page starts loading as soon as go() is called.
        mAgentWeb = AgentWeb.with(hostContext as Activity)
            .setAgentWebParent(findViewById<LinearLayout>(R.id.view_addialog_ly), LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
            .useDefaultIndicator()
            .setWebViewClient(webViewClient)
            .setAgentWebWebSettings(AgentWebSetting.getInstance().getAgentWebSettings())
            .setAgentWebUIController(AgentWebUIControllerImplBase.build())
            .createAgentWeb().ready().go(adData?.activityurl)
        mAgentWeb.clearWebCache()
        mAgentWeb.webCreator.webView.settings.loadWithOverviewMode = true
        // Page scripts reach JsBridge under the name android, and the bridge gets both the
        // AgentWeb and the host activity.
        mAgentWeb.jsInterfaceHolder.addJavaObject("android", JsBridge(mAgentWeb,hostContext as AppCompatActivity))
    }

    class AdWebViewClient : WebViewClient() {

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
        }
    }
}
