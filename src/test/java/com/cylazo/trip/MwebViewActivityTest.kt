/*
 * Drives MwebViewActivity under Robolectric. The tests reach its WebView through the AgentWeb
 * webCreator and Robolectric's shadow, which report the last loaded URL, the reload count and the
 * last evaluated JavaScript. Each test starts from freshWorld and opens the page in one of two
 * ways: directly with a "url" extra, or by clicking through from SettingActivity. The tests then
 * exercise the toolbar title, the overflow PopupMenu, the WebChromeClient file chooser and the
 * JsBridge registered under "android". Picks for the file chooser are queued in
 * PictureSelector.selection before the chooser is asked, and time is advanced so the answer
 * reaches the callback.
 */
package com.cylazo.trip

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import app.config.ApiEndpoints.noticeUrl
import app.config.ApiEndpoints.privacyPolicyUrl
import app.config.ApiEndpoints.reportUrl
import app.web.JsBridge
import cn.bingoogolapple.qrcode.zxing.ZXingView
import com.cylazo.trip.activity.MwebViewActivity
import com.cylazo.trip.activity.QRCodeActivity
import com.cylazo.trip.activity.SettingActivity
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.sobot.chat.SobotApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast

@RunWith(RobolectricTestRunner::class)
class MwebViewActivityTest {
    @Before
    fun setUp() = freshWorld()

    /**
     * setup() runs the whole create, start and resume lifecycle, so the views and the WebView
     * exist before a test touches them.
     */
    private fun openWeb(url: String) = Robolectric.buildActivity(MwebViewActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), MwebViewActivity::class.java).putExtra("url", url)).setup().get()

    /**
     * page is the Robolectric shadow of the activity's WebView, and bridge is the object added to
     * it as "android". The cast fails if that interface is missing or has another type.
     */
    private val MwebViewActivity.page get() = shadowOf(agentWeb.webCreator.webView)
    private val MwebViewActivity.bridge get() = page.getJavascriptInterface("android") as JsBridge

    @Test
    fun opensTheLinkFromSettingsWithThePageTitle() {
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.tv_legal_provisions).performClick()
        // follow takes up the MwebViewActivity that the click started, and its WebView must have
        // loaded privacyPolicyUrl.
        val web = follow(settings, MwebViewActivity::class.java)
        assertEquals(privacyPolicyUrl, web.page.lastLoadedUrl)
        // The toolbar title comes from the page, not the intent. Calling onReceivedTitle directly
        // checks that the chrome client copies the title into toolbar_title.
        web.page.webChromeClient.onReceivedTitle(web.agentWeb.webCreator.webView, "隐私政策")
        assertEquals("隐私政策", web.findViewById<TextView>(R.id.toolbar_title).text)
    }

    @Test
    fun theMenuCopiesOpensInTheBrowserAndReloadsAndFileChoosingAnswersThePage() {
        val web = openWeb(reportUrl)
        web.findViewById<View>(R.id.iv_more).performClick()
        // popupMenu is set only after iv_more is clicked, hence the !!. Each item is then fired
        // with performIdentifierAction instead of touching the popup's views.
        val menu = web.popupMenu!!.menu
        menu.performIdentifierAction(R.id.copy, 0)
        assertEquals(reportUrl, web.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        menu.performIdentifierAction(R.id.default_browser, 0)
        val browser = shadowOf(web).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to Uri.parse(reportUrl), browser.action to browser.data)
        menu.performIdentifierAction(R.id.refresh, 0)
        // A count of exactly 1 shows that the refresh item reloads the current page once.
        assertEquals(1, web.page.reloadInvocations)

        // chosen receives whatever the chrome client hands to the ValueCallback. Null is passed
        // for both the WebView and the FileChooserParams, so the chooser path must not need
        // either.
        var chosen: Array<Uri>? = null
        PictureSelector.selection.add(LocalMedia("/sdcard/DCIM/bike.jpg", null, false))
        web.page.webChromeClient.onShowFileChooser(null, { chosen = it }, null)
        passTime(100)
        assertEquals(listOf(Uri.parse("file:///sdcard/DCIM/bike.jpg")), chosen!!.toList())
        web.page.webChromeClient.onShowFileChooser(null, { chosen = it }, null) // nothing picked
        passTime(100)
        // With nothing picked, the callback still gets an array, of size zero rather than null, so
        // the page is answered either way.
        assertEquals(0, chosen!!.size)
    }

    @Test
    fun theBridgeGivesTheUserToastsCallsChatsOpensAndClosesPages() {
        val user = loggedInRider()
        // lastChat is reset so that the later assertNotNull proves startSobotChat itself opened
        // the chat.
        SobotApi.lastChat = null
        val web = openWeb(reportUrl)
        // getUserId hands the page the uid of the rider logged in by loggedInRider.
        assertEquals(user.uid, web.bridge.getUserId())
        web.bridge.toast("已提交")
        assertEquals("已提交", getTextOfLatestToast())
        web.bridge.callPhone("4005550100")
        val dial = shadowOf(web).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL to Uri.parse("tel:4005550100"), dial.action to dial.data)
        web.bridge.startSobotChat()
        assertNotNull(SobotApi.lastChat)
        // The bridge's startActivity opens a second MwebViewActivity on the given URL, and
        // currentFinsh called on that new page finishes it.
        web.bridge.startActivity(noticeUrl)
        val notice = follow(web, MwebViewActivity::class.java)
        assertEquals(noticeUrl, notice.page.lastLoadedUrl)
        notice.bridge.currentFinsh()
        assertTrue(notice.isFinishing)
    }

    @Test
    fun aScanFromThePageComesBackToThePageOnceTheCameraIsAllowed() {
        val web = openWeb(reportUrl)
        // A file request is answered before the scan starts. The last assertion can then check
        // that the scan result does not answer it a second time.
        var fileAnswers = 0
        PictureSelector.selection.add(LocalMedia("/sdcard/DCIM/bike.jpg", null, false))
        web.page.webChromeClient.onShowFileChooser(null, { fileAnswers++ }, null)
        passTime(100)
        web.bridge.startScan()
        // Denying the camera shows the explanatory toast and starts nothing.
        grantAskedPermissions(web, grant = false)
        assertEquals("扫码功能需要获取拍照权限,请前往设置授权拍照权限", getTextOfLatestToast())
        assertNull(shadowOf(web).peekNextStartedActivity())
        web.bridge.startScan()
        grantAskedPermissions(web)
        // peek leaves the request queued, so follow can still build QRCodeActivity from it
        // afterwards.
        val asked = shadowOf(web).peekNextStartedActivityForResult()
        assertEquals(MwebViewActivity.getScanRequestCode(), asked.requestCode)
        val scan = follow(web, QRCodeActivity::class.java)
        passTime(300)
        // The decoded text is a URL that carries a bike id, and only that id reaches the page, as
        // the argument of scanResult.
        assertTrue(scan.findViewById<ZXingView>(R.id.mZXingView).feedDecodedResult("https://bikeshare.example/q?id=100001"))
        // The scanner's own result code and intent are handed back to the web activity, as if the
        // scanner had finished normally.
        shadowOf(web).receiveResult(asked.intent, shadowOf(scan).resultCode, shadowOf(scan).resultIntent)
        assertEquals("scanResult(\"100001\")", web.page.lastEvaluatedJavascript)
        shadowOf(web).receiveResult(asked.intent, Activity.RESULT_CANCELED, null) // a later scan, cancelled
        assertEquals(1, fileAnswers) // the page's answered file request is not answered again
    }
}
