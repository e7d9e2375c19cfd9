/*
 * Shows a web page in an AgentWeb view and links it to native features. initView reads the "url"
 * extra and an optional "type" extra. It then builds the web view with a client that sends certain
 * payment links to outside apps, a chrome client that sends the page's file requests to a picture
 * picker, and a JsBridge exposed to page script. Picked images and scan results come back through
 * onActivityResult, which either answers the pending filePathCallback or calls the page's
 * scanResult function. Toolbar buttons, a popup menu and the lifecycle overrides all use agentWeb,
 * which is built only when the "url" extra is present.
 */
package com.cylazo.trip.activity

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import com.just.agentweb.AgentWeb
import com.just.agentweb.AgentWebUIControllerImplBase
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.cylazo.trip.R
import com.cylazo.trip.base.BaseActivity
import com.cylazo.trip.utils.AgentWebSetting
import app.web.JsBridge
import logging.Logger
import java.io.File

class MwebViewActivity : BaseActivity() {

    companion object {
        /** 扫码 请求码  */
        private var scanRequestCode = 1011
        /**
         * onActivityResult compares against this same value, and this getter exposes it without an
         * instance.
         */
        fun getScanRequestCode(): Int {
            return scanRequestCode
        }
    }

    /**
     * It is assigned only inside initView's "url" branch, and reading a lateinit before assignment
     * throws.
     */
    lateinit var agentWeb: AgentWeb

    //更多操作弹窗
    var popupMenu: PopupMenu? = null
    //文件上传
    var filePathCallback: ValueCallback<Array<Uri>>? = null

    //type 为 1 时加载的网页内容
    var intentUrl: String = ""

    //链接
    var currentUrl: String = ""

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {

        // Without a "url" extra the web setup is skipped entirely and only the button listeners
        // are attached.
        if (this.intent.extras != null && this.intent.extras!!["url"] != null) {
            var webType = 0


            if (this.intent.extras!!["type"] != null) {
                // The extra is cast to Int, so a "type" stored as another type throws
                // ClassCastException.
                webType = this.intent.extras!!["type"] as Int
            }

            // Example: with type 1 and url "<p>hi</p>", go() starts on the fixed address and
            // loadData then shows the HTML. With any other type, or no type, the url extra is
            // loaded directly.
            if (webType == 1) {
                currentUrl = "http://www.baidu.com"
                intentUrl = this.intent.extras!!["url"] as String
            } else {
                currentUrl = this.intent.extras!!["url"] as String

            }

            val mWebViewClient = object : WebViewClient() {

                /**
                 * 拦截网页地址，支付宝相关链接交由外部应用打开。
                 */
                override fun shouldOverrideUrlLoading(
                    webView: WebView,
                    url: String
                ): Boolean {
                    Logger.debug(url)
                    // A url containing the first marker goes to openIntentUrl on every SDK. Above
                    // API 23, a url containing both "platformapi" and "startapp" does too, and
                    // everything else falls to the default handling.
                    when {
                        url.contains("qr.alipay") -> {
                            openIntentUrl(url)
                        }
                        Build.VERSION.SDK_INT > Build.VERSION_CODES.M -> {

                            if (url.contains("platformapi") && url.contains("startapp")) {
                                openIntentUrl(url)
                            } else {
                                return super.shouldOverrideUrlLoading(webView, url)
                            }

                        }
                        else -> return super.shouldOverrideUrlLoading(webView, url)
                    }

                    // Returning true reports the url as handled, so the WebView does not load it
                    // itself.
                    return true
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    println("=============$url")
                    if (isFinishing) return

                }

            }

            // The view fills ll_view (-1 is MATCH_PARENT), takes the shared settings and both
            // clients, and go() starts loading currentUrl.
            agentWeb = AgentWeb.with(this)
                .setAgentWebParent(
                    findViewById<LinearLayout>(R.id.ll_view),
                    LinearLayout
                        .LayoutParams(-1, -1)
                )
                .useDefaultIndicator()
                .setAgentWebWebSettings(AgentWebSetting.getInstance().getAgentWebSettings())
                .setWebChromeClient(object : WebChromeClient() {

                    override fun onReceivedTitle(view: WebView?, title: String?) {
                        super.onReceivedTitle(view, title)
                        // The toolbar title follows each title the page reports.
                        findViewById<TextView>(R.id.toolbar_title).text = title



                    }

                    // 针对5.0以上。定义并且调用上传文件的方法
                    override fun onShowFileChooser(
                        webView: WebView?,
                        filePathCallback: ValueCallback<Array<Uri>>?,
                        fileChooserParams: FileChooserParams?
                    ): Boolean {
                        // Returning true keeps the page's chooser open until onActivityResult
                        // calls onReceiveValue.
                        this@MwebViewActivity.filePathCallback = filePathCallback
                        openPictureSelector()
                        return true
                    }
                }).setWebViewClient(mWebViewClient)
                .setAgentWebUIController(AgentWebUIControllerImplBase.build())
                .createAgentWeb().ready()
                .go(currentUrl)

            agentWeb.clearWebCache()

            // type 为 1 时直接加载传入的网页内容
            if (webType == 1) {
                // This replaces the page that go(currentUrl) began loading with the HTML text from
                // the extra.
                agentWeb.urlLoader.loadData(intentUrl, "text/html", "utf-8")
            }

            // 设置网媒适应大小
            val webSettings = agentWeb.webCreator.webView.settings
            // The page is zoomed out to fit the screen width when it first loads.
            webSettings.loadWithOverviewMode = true

            // js调用android
            agentWeb.jsInterfaceHolder
                .addJavaObject(
                    "android", JsBridge(
                        agentWeb,
                        this
                    )
                )

        }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            // back() returns false when there is no history to go back to, and in that case the
            // activity closes.
            if (!agentWeb.back()) {
                finish()
            }
        }

        findViewById<ImageView>(R.id.iv_finish).setOnClickListener {
            finish()
        }

        findViewById<ImageView>(R.id.iv_more).setOnClickListener {
            showMorePopup(findViewById(R.id.iv_more))
        }
    }

    /**
     * The toolbar and the status bar are painted the same color.
     */
    private fun setToolbarColor(color: Int) {
        val toolbar = findViewById<Toolbar>(R.id.webView_toolbar)
        toolbar.setBackgroundColor(color)
        com.jaeger.library.StatusBarUtil.setColor(this, color, 0)
    }


    /**
     * 打开相册选择
     */
    fun openPictureSelector() {
        // The result arrives in onActivityResult under request code 188. Only one image can be
        // picked, so only index 0 is read there.
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .imageSpanCount(4)//显示多少列
            .maxSelectNum(1)// 最大图片选择张数 1
            .previewImage(true) //是否可预览图片 true
            .compress(false)// 是否压缩 false
            .openClickSound(true)//是否开启点击声音 true
            .withAspectRatio(1, 1) // 裁剪宽高比
            .enableCrop(false) //是否裁剪  false
            .isGif(false)// 是否显示GIF
            .forResult(188)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when {
            // Example: the user picks one image, so the result is RESULT_OK with data, and the
            // page receives a single file Uri.
            188 == requestCode && resultCode == RESULT_OK -> {

                if (data != null) {
                    val localMedia = PictureSelector.obtainMultipleResult(data)
                    Logger.info("选择的图片" + localMedia[0].compressPath)

                    // Uri.fromFile turns the picked image's path into a file Uri, wrapped in the
                    // array type that onShowFileChooser's callback expects.
                    filePathCallback?.onReceiveValue(arrayOf(Uri.fromFile(File(localMedia[0].path))))
                    filePathCallback = null // a page's file request takes one answer
                }
            }

            // The "result" string is passed to the page function scanResult. When data is null,
            // null is passed instead.
            requestCode == scanRequestCode && resultCode == RESULT_OK -> {
                Logger.info("扫码返回内容：" + data?.getStringExtra("result"))
                agentWeb.jsAccessEntrace
                    .quickCallJs(
                        "scanResult",
                        data?.getStringExtra("result")
                    )
            }

            else -> {
                // Any other outcome, such as a cancelled picker, answers a pending file request
                // with an empty array so the page's chooser completes. The safe call skips this
                // when nothing is pending.
                filePathCallback?.onReceiveValue(arrayOf())
                filePathCallback = null
            }
        }

    }



    private fun showMorePopup(v: View) {
        // The menu is inflated and wired only once and then reused.
        if (popupMenu == null) {
            popupMenu = PopupMenu(this, v)
            popupMenu?.inflate(R.menu.toolbar_menu)
            popupMenu?.setOnMenuItemClickListener(menuItemListener)
        }
        popupMenu?.show()

    }


    //菜单点击监听

    private val menuItemListener = PopupMenu.OnMenuItemClickListener { item ->

        when (item.itemId) {

            // This copies the web view's current url, not currentUrl, so it reflects any in-page
            // navigation.
            R.id.copy -> {// 复制链接
                if (agentWeb != null) {
                    copyToClipboard(
                        this@MwebViewActivity,
                        agentWeb.webCreator.webView.url
                    )
                }
                true

            }

            R.id.default_browser -> {// 在浏览器打开

                if (agentWeb != null) {
                    openInBrowser(agentWeb.webCreator.webView.url)
                }
                true
            }

            R.id.default_clean -> {  // 清除缓存


                clearCache()
                // The labelled return gives the same true as the other branches.
                return@OnMenuItemClickListener true
            }


            R.id.refresh -> {
                if (agentWeb != null) {
                    agentWeb.urlLoader.reload()
                }
                true
            }
            else -> false
        }

    }

    private fun copyToClipboard(context: Context, text: String) {
        val clipboard =
            context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip has no label, only the plain text.
        val data = ClipData.newPlainText(null, text)
        clipboard.setPrimaryClip(data)
    }

    private fun openInBrowser(url: String) {
        if (TextUtils.isEmpty(url) || url.startsWith("file://")) {

            val toast = Toast.makeText(this, "$url 该链接无法使用浏览器打开。", Toast.LENGTH_SHORT)
            toast.show()
            return
        }
        val intent = Intent()
        // The system chooses which installed app handles this view intent.
        intent.action = "android.intent.action.VIEW"
        intent.data = Uri.parse(url)
        startActivity(intent)
    }


    /**
     * The cache is cleared and the toast is shown only in the agentWeb branch.
     */
    private fun clearCache() {
        if (agentWeb != null) {
            agentWeb.clearWebCache()
            val toast = Toast.makeText(this, "已清理缓存", Toast.LENGTH_SHORT)
            toast.show()
        }
    }


    override fun onPause() {
        // Each lifecycle override forwards to AgentWeb's web lifecycle before calling the
        // superclass.
        agentWeb.webLifeCycle.onPause()
        super.onPause()

    }

    override fun onResume() {
        agentWeb.webLifeCycle.onResume()
        super.onResume()
    }

    override fun onDestroy() {
        agentWeb.webLifeCycle.onDestroy()
        super.onDestroy()
    }

    /**
     * 调用第三方app
     * @param url
     */
    private fun openIntentUrl(url: String) {
        try {
            // URI_INTENT_SCHEME parses intent: style urls into a full Intent. Adding BROWSABLE and
            // clearing the component limits the launch to apps that accept browsable links,
            // instead of any component the url names.
            val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.component = null
            startActivity(intent)
            // The web screen closes once the outside app has been launched.
            finish()
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, "请先安装支付宝后再支付", Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * This layout supplies ll_view, toolbar_title and the toolbar buttons that initView looks up.
     */
    override fun getLayoutId(): Int = R.layout.activity_web_view

}
