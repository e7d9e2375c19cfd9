/*
 * Builds one OnekeyShare in initView, filled from App.appParam with the share URL plus the user
 * query string. Each of the three share buttons sets its platform on that same object and shows
 * it. The right title action opens the explanation URL in a web view.
 */
package com.cylazo.trip.activity

import android.graphics.BitmapFactory
import app.config.ApiEndpoints
import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments
import com.cylazo.trip.App
import com.cylazo.trip.R
import com.cylazo.trip.base.BaseActivity
import com.cylazo.trip.utils.getUserQueryString
import launcher.ActivityLauncher
import kotlinx.android.synthetic.main.activity_invite_friends.*

class InviteFriendsActivity:BaseActivity() {
    var shareHandler: OnekeyShare? = null

    override fun initView() {
        initTitleBar(findViewById(R.id.toolbar),true,"邀请好友","说明")
        tv_wechat.setOnClickListener {
            share(Wechat.NAME)
        }
        tv_right.setOnClickListener {
            ActivityLauncher.start(this@InviteFriendsActivity,MwebViewActivity::class.java,"url" to ApiEndpoints.explainUrl)
        }
        tv_qq.setOnClickListener {
            share(QQ.NAME)
        }
        tv_wechat_moment.setOnClickListener {
            share(WechatMoments.NAME)
        }
        shareHandler = OnekeyShare()
        val param = App.appParam
        // Without appParam, the handler is still shown on tap but with no title, text or URLs.
        if (param!=null){
            shareHandler?.setTitle(param.sharetitle)
            shareHandler?.setTitleUrl(param.shareurl+ getUserQueryString())
            shareHandler?.setText(param.sharedesc)
            shareHandler?.setUrl(param.shareurl+ getUserQueryString())
            shareHandler?.setComment(param.sharedesc)
            shareHandler?.setSite("示例出行")
            shareHandler?.setSiteUrl(param.shareurl+ getUserQueryString())
        }
    }

    private fun share(platform: String?) {
        // A null platform leaves the previous one set, and because the handler is shared, each tap
        // overrides the last choice.
        platform?.let { shareHandler?.setPlatform(platform) }
        shareHandler?.disableSSOWhenAuthorize()
        // The launcher icon is decoded again on every share tap and used as the shared image.
        shareHandler?.setImageData(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
        shareHandler?.show(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_invite_friends
    }
}
